/*
 * Checks how MacroUtils reads parameters, where a default applies only when the key is absent, and
 * how it renders errors, which escapes HTML and shows more detail when the parameters contain
 * debug=true.
 */
package org.cyrivan.confluence.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.atlassian.renderer.v2.macro.MacroException;
import java.util.Map;
import org.junit.jupiter.api.Test;

class MacroUtilsTest {
    /**
     * The debug=true entry here switches the error formats in the second test.
     */
    final Map<String, String> p = Map.of("n", "12", "bad", "12a", "t", "true", "T", "TRUE", "o", "horizontal", "debug", "true");

    @Test
    void parametersFallBackOnlyWhenAbsent() throws Exception {
        assertEquals("12", MacroUtils.getStringParameter(p, "n", "x"));
        assertEquals("x", MacroUtils.getStringParameter(p, "none", "x"));
        assertNull(MacroUtils.getStringParameter(p, "none", false));
        assertEquals("Required parameter \"0\" not provided", assertThrows(MacroException.class,
                () -> MacroUtils.getStringParameter(p, "0", true)).getMessage());
        assertEquals(12, MacroUtils.getIntParameter(p, "n", 5));
        assertEquals(5, MacroUtils.getIntParameter(p, "none", 5));
        assertNull(MacroUtils.getIntegerParameter(p, "none"));
        assertEquals("Non-integer value for parameter \"bad\": 12a", assertThrows(MacroException.class,
                () -> MacroUtils.getIntParameter(p, "bad", 5)).getMessage());
        assertTrue(MacroUtils.getBooleanParameter(p, "t"));
        // The check is case-sensitive: "TRUE" is present but is not "true", so the default is not
        // used and the result is false.
        assertFalse(MacroUtils.getBooleanParameter(p, "T", true));
        assertTrue(MacroUtils.getBooleanParameter(p, "none", true));
        // This form tests for the given word, so "true" counts as false when "horizontal" is
        // expected.
        assertTrue(MacroUtils.getBooleanParameter(p, "o", "horizontal", false));
        assertFalse(MacroUtils.getBooleanParameter(p, "t", "horizontal", true));
    }

    @Test
    void errorsAreEncodedAndDebugShowsMore() {
        // Without debug, the title goes in a span with the escaped message after it.
        assertEquals("<div class=\"error\"><span class=\"error\">Oops:</span> &lt;b&gt;bad&lt;/b&gt;</div>",
                MacroUtils.showRenderedExceptionString(Map.of(), "Oops", "<b>bad</b>"));
        assertEquals("<div class=\"error\"><span class=\"error\">Oops:</span> a &lt; b</div>",
                MacroUtils.showRenderedExceptionString(Map.of(), "Oops", new MacroException("a < b")));
        assertEquals("<div class=\"error\"><h3>Oops</h3>\n<pre>a &lt; b</pre></div>\n",
                MacroUtils.showRenderedExceptionString(p, "Oops", "a < b"));
        assertEquals("{warning:title=Oops}a &lt; b{warning}\n", MacroUtils.showUnrenderedExceptionString(Map.of(), "Oops", new MacroException("a < b")));
        // debug=yes does not turn on debug mode, and an exception without a message shows its
        // class name.
        assertEquals("{warning:title=Oops}java.lang.IllegalStateException{warning}\n",
                MacroUtils.showUnrenderedExceptionString(Map.of("debug", "yes"), "Oops", new IllegalStateException()));
        // In debug mode the full stack trace goes inside a noformat block.
        assertTrue(MacroUtils.showUnrenderedExceptionString(p, "Oops", new IllegalStateException("x")).startsWith(
                "{warning:title=Oops}{noformat}java.lang.IllegalStateException: x\n\tat "));
    }
}
