package com.sybevan.kamigami2.utils.javascript;

import android.util.Base64;

import java.util.Map;

/**
 * Writes a JavaScript call, such as apiWeb.actionStarted(2), whose arguments are JavaScript
 * literals.
 */
public class DashJavascriptBuilder {

    /**
     * @param objectOrNull the object that holds the function, or null for a global function
     * @param function the function to call
     * @param args Strings, ints, Maps (as objects), byte[] (as Base64 strings) and String[]
     *             (as arrays)
     */
    public static String generateJavaScript(String objectOrNull, String function, Object... args) {
        // For example, generateJavaScript("apiWeb", "actionStarted", 2) gives
        // apiWeb.actionStarted(2). With no args it gives apiWeb.actionStarted().
        StringBuilder script = new StringBuilder();
        if (objectOrNull != null) {
            script.append(objectOrNull).append('.');
        }
        script.append(function).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                script.append(", ");
            }
            appendLiteral(script, args[i]);
        }
        script.append(')');
        return script.toString();
    }

    /**
     * Array items and map values go through this method again, so the same rules apply at every
     * depth. A null argument matches no branch and is written as null. Booleans are written as
     * true or false.
     */
    private static void appendLiteral(StringBuilder script, Object arg) {
        if (arg instanceof String) {
            // Strings go between single quotes as they are; callers escape single quotes in them.
            script.append('\'').append((String) arg).append('\'');
        } else if (arg instanceof byte[]) {
            // Bytes go as a Base64 string, so any text (quotes, line breaks) reaches the page
            // unchanged; the page decodes it.
            script.append('\'').append(Base64.encodeToString((byte[]) arg, Base64.NO_WRAP)).append('\'');
        } else if (arg instanceof String[]) {
            String[] items = (String[]) arg;
            script.append('[');
            for (int i = 0; i < items.length; i++) {
                if (i > 0) {
                    script.append(", ");
                }
                appendLiteral(script, items[i]);
            }
            script.append(']');
        } else if (arg instanceof Map) {
            script.append('{');
            boolean first = true;
            // Entries are written in the map's own iteration order.
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) arg).entrySet()) {
                if (!first) {
                    script.append(", ");
                }
                first = false;
                // The key's toString() goes between single quotes, so a map with key a and value 1
                // is written as {'a': 1}.
                script.append('\'').append(entry.getKey()).append("': ");
                appendLiteral(script, entry.getValue());
            }
            script.append('}');
        } else {
            // Numbers
            script.append(String.valueOf(arg));
        }
    }
}
