/*
 * Wraps a Crosswalk XWalkView behind the same WebViewManager operations as the stock manager.
 * Setup enables zoom and JavaScript and installs the UI and resource clients; after that, loads,
 * script evaluation and the nativeInterface bridge go straight to the view. Completion is reported
 * to the inherited loadedHandler from the resource client, so setupWebView must run first for
 * loads to be reported.
 */
package com.sybevan.kamigami2.utils.javascript.xwalk;

import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.ValueCallback;

import com.sybevan.kamigami2.utils.javascript.WebViewManager;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * A WebViewManager for the XWalk WebView.
 */

public class XWalkWebViewManager extends WebViewManager {
    private XWalkView webView;

    @SuppressWarnings("unused")
    private XWalkWebViewManager() {}

    public XWalkWebViewManager(@NonNull View webView) {
        super();
        // The cast throws ClassCastException if the given View is not an XWalkView.
        this.webView = (XWalkView)webView;
    }

    @Override
    public void setupWebView() {
        // configure the settings for the webview
        webView.setUIClient(new XWalkUIClient(webView));
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setResourceClient(new XWalkResourceClient(webView) {
            @Override
            public void onLoadFinished(XWalkView view, String url) {
                // The base client's own load-finished handling runs before the app's handler is
                // told.
                super.onLoadFinished(view, url);
                if (XWalkWebViewManager.this.loadedHandler != null) {
                    XWalkWebViewManager.this.loadedHandler.onLoadFinished(url);
                }
            }
        });
    }

    @Override
    public void setJavascriptInterface(Object interfaceObject) {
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
