// Stand-in for SAL's PluginSettings: values by key in a map shared by everyone using the same scope.
package com.atlassian.sal.api.pluginsettings;

import java.util.Map;

public class PluginSettings {
    private final Map<String, Object> values;

    PluginSettings(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String key) {
        return values.get(key);
    }

    /** Stores the value (null removes it) and returns the previous one. */
    public Object put(String key, Object value) {
        return value == null ? values.remove(key) : values.put(key, value);
    }
}
