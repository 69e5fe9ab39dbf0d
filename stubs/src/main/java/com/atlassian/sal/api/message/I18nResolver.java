// Stand-in for SAL's I18nResolver: texts from the "metadata-subspace" bundle; unknown keys come back as the key.
package com.atlassian.sal.api.message;

import com.atlassian.confluence.util.i18n.I18NBean;

import java.io.Serializable;

public class I18nResolver {
    private final I18NBean bean = new I18NBean();

    public String getRawText(String key) {
        return bean.getRawText(key);
    }

    public String getText(String key) {
        return bean.getText(key);
    }

    public String getText(String key, Serializable... args) {
        return bean.getText(key, args);
    }
}
