/*
 * Wraps an Android WebView so shared WebViewManager code can set it up, load pages, run scripts
 * and expose a Java object to page JavaScript. setupWebView has to run before loads can report
 * completion, because it installs the client that passes each finished page URL to the inherited
 * loadedHandler.
 */
package com.sybevan.kamigami2.utils.javascript.webview;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sybevan.kamigami2.utils.javascript.WebViewManager;

/**
 * A WebViewManager for the stock Android WebView.
 */
public class StockWebViewManager extends WebViewManager {
    private WebView webView;

    @SuppressWarnings("unused")
    private StockWebViewManager() {}

    public StockWebViewManager(@NonNull View webView) {
        super();
        // The cast throws ClassCastException if the given View is not a WebView.
        this.webView = (WebView)webView;
    }

    @Override
    public void setupWebView() {
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The handler is read each time a page finishes, so one set after setup still
                // hears about later loads; when it is null, finished pages go unreported.
                if (StockWebViewManager.this.loadedHandler != null) {
                    StockWebViewManager.this.loadedHandler.onLoadFinished(url);
                }
            }
        });
    }

    @Override
    @SuppressLint("JavascriptInterface")
    public void setJavascriptInterface(Object interfaceObject) {
        // Page scripts reach the object under the global name nativeInterface.
        webView.addJavascriptInterface(interfaceObject, "nativeInterface");
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void evaluateJavascript(String scriptSource, ValueCallback<String> resultCallback) {
        webView.evaluateJavascript(scriptSource, resultCallback);
    }

}
