// Stand-in for Crosswalk's org.xwalk.core.XWalkResourceClient, which no registry serves; only the
// members XWalkWebViewManager uses. XWalkView calls onLoadFinished when its WebView finishes a page.
package org.xwalk.core;

public class XWalkResourceClient {
    public XWalkResourceClient(XWalkView view) {
    }

    public void onLoadFinished(XWalkView view, String url) {
    }
}
