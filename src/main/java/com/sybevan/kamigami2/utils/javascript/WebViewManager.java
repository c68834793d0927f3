package com.sybevan.kamigami2.utils.javascript;

import android.webkit.ValueCallback;

/**
 * Common base of the web view managers, so the screens drive the stock WebView and the XWalk
 * view the same way. Subclasses call loadedHandler when a page finishes loading.
 */
public abstract class WebViewManager {

    /**
     * Told the URL of each page that finishes loading.
     */
    public interface PageLoadedHandler {
        void onLoadFinished(String url);
    }

    /**
     * Null until setPageLoadedHandler is called.
     */
    protected PageLoadedHandler loadedHandler;

    public void setPageLoadedHandler(PageLoadedHandler loadedHandler) {
        this.loadedHandler = loadedHandler;
    }

    /**
     * WebInteractionProvider calls this once, before it returns the manager.
     */
    public abstract void setupWebView();

    public abstract void setJavascriptInterface(Object interfaceObject);

    public abstract void loadUrl(String url);

    /**
     * resultCallback may be null to drop the result, as the one-argument form does.
     */
    public abstract void evaluateJavascript(String scriptSource, ValueCallback<String> resultCallback);

    /**
     * Runs the script and drops its result.
     */
    public void evaluateJavascript(String scriptSource) {
        evaluateJavascript(scriptSource, null);
    }
}
