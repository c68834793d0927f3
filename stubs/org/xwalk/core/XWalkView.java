// Stand-in for Crosswalk's org.xwalk.core.XWalkView, which no registry serves; only the members
// XWalkWebViewManager uses. It holds an android.webkit.WebView and hands every call on to it.
package org.xwalk.core;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class XWalkView extends FrameLayout {
    private final WebView webView;
    private final XWalkSettings settings;

    public XWalkView(Context context) {
        this(context, null);
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        settings = new XWalkSettings(webView.getSettings());
    }

    public XWalkSettings getSettings() {
        return settings;
    }

    public void setUIClient(XWalkUIClient client) {
        // The stand-in's UI client adds nothing, so there is nothing to hand on.
    }

    /**
     * The client hears of each finished page load through the WebView's client.
     */
    public void setResourceClient(final XWalkResourceClient client) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                client.onLoadFinished(XWalkView.this, url);
            }
        });
    }

    /**
     * Note: the WebView only exposes methods marked with android.webkit.JavascriptInterface.
     */
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * WebView has this only from API 19, so older devices fail here.
     */
    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        webView.evaluateJavascript(script, callback);
    }
}
