// Stand-in for the host's LabelParser: reads "name", "global:name", "team:name", "my:name" and "~owner:name".
package com.atlassian.confluence.labels;

import com.atlassian.user.User;

public class LabelParser {

    /** "my:" labels belong to the given user. Null for a blank text or an unknown prefix. */
    public static ParsedLabelName parse(String labelText, User user) {
        if (labelText == null || labelText.isBlank()) {
            return null;
        }
        String text = labelText.trim();
        int colon = text.indexOf(':');
        if (colon < 0) {
            return new ParsedLabelName(text, Namespace.GLOBAL, null);
        }
        String prefix = text.substring(0, colon);
        String name = text.substring(colon + 1);
        if (name.isEmpty()) {
            return null;
        }
        if (prefix.startsWith("~") && prefix.length() > 1) {
            return new ParsedLabelName(name, Namespace.PERSONAL, prefix.substring(1));
        }
        for (Namespace namespace : Namespace.values()) {
            if (namespace.getPrefix().equals(prefix)) {
                return new ParsedLabelName(name, namespace, user != null ? user.getName() : null);
            }
        }
        return null;
    }
}
