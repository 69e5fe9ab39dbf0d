// Stand-in for Confluence's LocaleManager: each user's chosen locale, else the site's default locale.
package com.atlassian.confluence.languages;

import com.atlassian.user.User;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocaleManager {
    private final Map<String, Locale> userLocales = new ConcurrentHashMap<>();

    public Locale getLocale(User user) {
        Locale locale = user != null ? userLocales.get(user.getName()) : null;
        return locale != null ? locale : Locale.getDefault();
    }

    public void setLocale(User user, Locale locale) {
        userLocales.put(user.getName(), locale);
    }
}
