// Stand-in for Crosswalk's org.xwalk.core.XWalkSettings, which no registry serves; only the members
// XWalkWebViewManager uses, handed on to the android.webkit.WebSettings of the XWalkView's WebView.
package org.xwalk.core;

import android.webkit.WebSettings;

public class XWalkSettings {
    private final WebSettings settings;

    XWalkSettings(WebSettings settings) {
        this.settings = settings;
    }

    public void setSupportZoom(boolean support) {
        settings.setSupportZoom(support);
    }

    public void setJavaScriptEnabled(boolean enabled) {
        settings.setJavaScriptEnabled(enabled);
    }
}
