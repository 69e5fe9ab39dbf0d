// Stand-in for Confluence's I18NBean: texts from the "metadata-subspace" properties bundle; unknown keys come back as the key.
package com.atlassian.confluence.util.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class I18NBean {
    public static final String BUNDLE = "metadata-subspace";

    /** The text as written in the bundle, or the key itself. */
    public String getRawText(String key) {
        try {
            return ResourceBundle.getBundle(BUNDLE).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    public String getText(String key) {
        return getText(key, new Object[0]);
    }

    /** The text with {0}, {1}... filled in (MessageFormat). */
    public String getText(String key, Object[] args) {
        String raw = getRawText(key);
        try {
            return new MessageFormat(raw).format(args);
        } catch (IllegalArgumentException e) {
            return raw;
        }
    }
}
