package com.sybevan.kamigami2.utils.javascript;

/**
 * Calls the programming game page makes on window.nativeInterface.
 */
public interface GameJavascriptInterface {
    void reportError(String error);

    void showDialog(String dialogText);

    void runProgram(String[] blocks);

    void saveProgram(String[] blocks);

    void stopProgram();

    void clearProgram();

    /**
     * The arguments are an error's message, source file, line and column.
     */
    void onError(String msg, String file, int line, int col);
}
