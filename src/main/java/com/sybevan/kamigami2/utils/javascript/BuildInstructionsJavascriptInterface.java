package com.sybevan.kamigami2.utils.javascript;

/**
 * Calls the build-instructions page makes on window.nativeInterface.
 */
public interface BuildInstructionsJavascriptInterface {
    void indexChanged(int index);

    void exit();

    void reportError(String error);
}
