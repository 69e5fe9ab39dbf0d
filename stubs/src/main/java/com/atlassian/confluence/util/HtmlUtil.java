// Stand-in for Confluence's HtmlUtil: HTML encoding of text (null gives "").
package com.atlassian.confluence.util;

public class HtmlUtil {
    public static String htmlEncode(String s) {
        return GeneralUtil.htmlEncode(s);
    }
}
