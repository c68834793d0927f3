/*
 * Adapts a BuildInstructionsJavascriptInterface for a Crosswalk view. Each method carries the
 * Crosswalk JavascriptInterface annotation so page scripts can call it, and Keep so shrinking does
 * not remove it, then forwards the call unchanged to the wrapped object.
 */
package com.sybevan.kamigami2.utils.javascript.xwalk;

import android.support.annotation.Keep;

import com.sybevan.kamigami2.utils.javascript.BuildInstructionsJavascriptInterface;

import org.xwalk.core.JavascriptInterface;

/**
 * An Xwalk interface for rendering instructions on the build instructions webview
 */
public class XWalkBuildInstructionsJavascriptInterface implements BuildInstructionsJavascriptInterface {

    /**
     * The wrapped object does the real work; if it is null, every bridged call throws
     * NullPointerException.
     */
    private BuildInstructionsJavascriptInterface baseInterface;

    public XWalkBuildInstructionsJavascriptInterface(BuildInstructionsJavascriptInterface baseInterface) {
        this.baseInterface = baseInterface;
    }

    @Override
    @JavascriptInterface
    @Keep
    public void indexChanged(int index) {
        baseInterface.indexChanged(index);
    }

    @Override
    @JavascriptInterface
    @Keep
    public void exit() {
        baseInterface.exit();
    }

    @Override
    @JavascriptInterface
    @Keep
    public void reportError(String error) {
        baseInterface.reportError(error);
    }
}
