// Stand-in for SAL's PluginSettingsFactory: every global settings object reads and writes one shared in-memory map.
package com.atlassian.sal.api.pluginsettings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginSettingsFactory {
    private final Map<String, Object> global = new ConcurrentHashMap<>();

    public PluginSettings createGlobalSettings() {
        return new PluginSettings(global);
    }
}
