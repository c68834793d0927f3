// Stand-in for Crosswalk's org.xwalk.core.XWalkUIClient, which no registry serves; only the
// constructor XWalkWebViewManager uses. It adds no behaviour of its own.
package org.xwalk.core;

public class XWalkUIClient {
    public XWalkUIClient(XWalkView view) {
    }
}
