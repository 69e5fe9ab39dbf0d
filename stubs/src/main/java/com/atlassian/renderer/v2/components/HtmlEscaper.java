// Stand-in for the host's HtmlEscaper: escapes &, <, >, " and ', optionally leaving existing entities alone.
package com.atlassian.renderer.v2.components;

import java.util.regex.Pattern;

public class HtmlEscaper {
    private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z][a-zA-Z0-9]*);");

    public static String escapeAll(String s, boolean preserveExistingEntities) {
        if (s == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':
                    boolean entity = preserveExistingEntities && ENTITY.matcher(s).region(i, s.length()).lookingAt();
                    out.append(entity ? "&" : "&amp;");
                    break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
