// Stand-in for the host's RenderUtils: the HTML of an error block (title and message are already HTML).
package com.atlassian.renderer.v2;

public class RenderUtils {
    public static String blockError(String title, String message) {
        return "<div class=\"error\"><span class=\"error\">" + title + "</span> " + message + "</div>";
    }
}
