package com.sybevan.kamigami2.utils.javascript;

import android.os.Build;
import android.view.View;

import com.sybevan.kamigami2.utils.javascript.webview.StockWebViewManager;
import com.sybevan.kamigami2.utils.javascript.xwalk.XWalkBuildInstructionsJavascriptInterface;
import com.sybevan.kamigami2.utils.javascript.xwalk.XWalkGameJavascriptInterface;
import com.sybevan.kamigami2.utils.javascript.xwalk.XWalkWebViewManager;

/**
 * Picks the stock WebView or XWalk, and the matching manager and JavaScript interfaces.
 */
public class WebInteractionProvider {

    /**
     * The stock WebView is used where it has evaluateJavascript (KitKat and later).
     */
    public static boolean shouldUseStockWebView() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Wraps the layout's web view in its manager and sets the view up.
     */
    public static WebViewManager getSupportedWebViewManager(View webView) {
        WebViewManager webViewManager;
        if (shouldUseStockWebView()) {
            webViewManager = new StockWebViewManager(webView);
        } else {
            webViewManager = new XWalkWebViewManager(webView);
        }
        // Setup happens here, so every caller receives a manager that is already set up.
        webViewManager.setupWebView();
        return webViewManager;
    }

    /**
     * This choice must match getSupportedWebViewManager, since both use shouldUseStockWebView. On
     * the stock WebView the base interface is returned as it is; for XWalk it is wrapped.
     */
    public static BuildInstructionsJavascriptInterface getSupportedBuildInstructionsInterface(BuildInstructionsJavascriptInterface baseInterface) {
        if (shouldUseStockWebView()) {
            return baseInterface;
        }
        return new XWalkBuildInstructionsJavascriptInterface(baseInterface);
    }

    /**
     * Picked by the same check as the manager, so the interface always matches the view that
     * receives it.
     */
    public static GameJavascriptInterface getSupportedGameJavascriptInterface(GameJavascriptInterface baseInterface) {
        if (shouldUseStockWebView()) {
            return baseInterface;
        }
        return new XWalkGameJavascriptInterface(baseInterface);
    }
}
