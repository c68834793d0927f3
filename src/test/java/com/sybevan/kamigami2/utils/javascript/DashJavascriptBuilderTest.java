/*
 * Checks the strings DashJavascriptBuilder.generateJavaScript builds: an optional object prefix,
 * the function name, and each argument written as a JavaScript literal. The cases cover no
 * arguments, numbers, single-quoted strings, an ordered map as an object literal, a String array
 * as an array literal, and a byte array sent as a quoted Base64 string.
 */
package com.sybevan.kamigami2.utils.javascript;

import static org.junit.Assert.assertEquals;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The scripts the web screens send: each argument kind the callers pass, written as a literal.
 */
@RunWith(RobolectricTestRunner.class)
public class DashJavascriptBuilderTest {

    @After
    public void tearDown() {
        ParseReset.reset();
    }

    @Test
    public void writesEachArgumentKindAsALiteral() {
        // A null object name gives a bare call with no leading dot.
        assertEquals("goBack()", DashJavascriptBuilder.generateJavaScript(null, "goBack"));
        assertEquals("apiWeb.actionStarted(2)", DashJavascriptBuilder.generateJavaScript("apiWeb", "actionStarted", 2));

        // LinkedHashMap keeps insertion order, which the expected object literal depends on.
        Map<String, String> texts = new LinkedHashMap<>();
        texts.put("title", "Build");
        // The value already holds a backslash before the quote and comes out unchanged, so the
        // builder does not escape string arguments itself.
        texts.put("next-button", "Robot\\'s next");
        assertEquals("init('android', {'title': 'Build', 'next-button': 'Robot\\'s next'}, 'en-US', 3)",
                DashJavascriptBuilder.generateJavaScript(null, "init", "android", texts, "en-US", 3));

        assertEquals("apiWeb.loadProgram(['forward', 'wait'])",
                DashJavascriptBuilder.generateJavaScript("apiWeb", "loadProgram", new Object[] {new String[] {"forward", "wait"}}));
        assertEquals("apiWeb.loadProgram([])",
                DashJavascriptBuilder.generateJavaScript("apiWeb", "loadProgram", new Object[] {new String[0]}));

        // The strings file goes as Base64, so its quotes and line breaks cannot end the literal.
        assertEquals("apiWeb.initialize('android', 'eyJhIjogIidcbiJ9Cg==')",
                DashJavascriptBuilder.generateJavaScript("apiWeb", "initialize", "android", "{\"a\": \"'\\n\"}\n".getBytes()));
    }
}
