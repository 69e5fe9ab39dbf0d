// Stand-in for Confluence's GeneralUtil: i18n access and HTML/URL encoding helpers.
package com.atlassian.confluence.util;

import com.atlassian.confluence.util.i18n.I18NBean;
import com.atlassian.renderer.v2.components.HtmlEscaper;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class GeneralUtil {
    private static final I18NBean I18N = new I18NBean();

    public static I18NBean getI18n() {
        return I18N;
    }

    public static String htmlEncode(String s) {
        return s == null ? "" : HtmlEscaper.escapeAll(s, false);
    }

    public static String urlEncode(String s) {
        return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** "/x" -> "/x?", "/x?a=1" -> "/x?a=1&"; a URL already ending in ? or & is left as it is. */
    public static String appendAmpsandOrQuestionMark(String url) {
        if (url.endsWith("?") || url.endsWith("&")) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?");
    }
}
