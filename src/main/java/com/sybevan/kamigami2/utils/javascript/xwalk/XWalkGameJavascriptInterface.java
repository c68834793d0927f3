/*
 * Adapts a GameJavascriptInterface for a Crosswalk view, exposing each method to page scripts
 * through the Crosswalk JavascriptInterface annotation and keeping it through shrinking with Keep.
 * Every call goes unchanged to the wrapped object, so all behaviour lives there. This covers the
 * block arrays for running and saving and the error location from onError.
 */
package com.sybevan.kamigami2.utils.javascript.xwalk;

import android.support.annotation.Keep;

import com.sybevan.kamigami2.utils.javascript.GameJavascriptInterface;

import org.xwalk.core.JavascriptInterface;

public class XWalkGameJavascriptInterface implements GameJavascriptInterface {

    private GameJavascriptInterface baseInterface;

    public XWalkGameJavascriptInterface(GameJavascriptInterface baseInterface) {
        this.baseInterface = baseInterface;
    }

    @Override
    @JavascriptInterface
    @Keep
    public void reportError(String error) {
        baseInterface.reportError(error);
    }

    @Override
    @JavascriptInterface
    @Keep
    public void showDialog(String dialogText) {
        baseInterface.showDialog(dialogText);
    }

    @Override
    @JavascriptInterface
    @Keep
    public void runProgram(String[] blocks) {
        baseInterface.runProgram(blocks);
    }

    @Override
    @JavascriptInterface
    @Keep
    public void saveProgram(String[] blocks) {
        baseInterface.saveProgram(blocks);
    }

    @Override
    @JavascriptInterface
    @Keep
    public void stopProgram() {
        baseInterface.stopProgram();
    }

    @Override
    @JavascriptInterface
    @Keep
    public void clearProgram() {
        baseInterface.clearProgram();
    }

    @Override
    @JavascriptInterface
    @Keep
    public void onError(String msg, String file, int line, int col) {
        // Arguments pass through in the same order: message, file, line, column.
        baseInterface.onError(msg, file, line, col);
    }
}
