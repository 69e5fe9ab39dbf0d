/*
 * Reads and writes plugin-wide values by key through the SAL global plugin settings, asking the
 * factory for a fresh global settings object on every call, so the class keeps no state besides
 * the factory.
 */
package org.cyrivan.confluence.plugins.metadata.settings;

import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

import org.springframework.stereotype.Component;

/**
 * The default implementation of the settings service, uses plugin settings factory
 * to get/set the data.
 */
@Component
public class DefaultMetadataSettingsService implements MetadataSettingsService {

    private final PluginSettingsFactory pluginSettingsFactory;

    public DefaultMetadataSettingsService(@ComponentImport PluginSettingsFactory pluginSettingsFactory) {
        this.pluginSettingsFactory = pluginSettingsFactory;
    }

    @Override
    public void saveGlobalConfig(String key, Object data) {
        // Stores the value under the key in the global scope; nothing is cached here, so the next
        // load sees it.
        PluginSettings settings = pluginSettingsFactory.createGlobalSettings();
        settings.put(key, data);
    }

    @Override
    public Object loadGlobalConfig(String key) {
        PluginSettings settings = pluginSettingsFactory.createGlobalSettings();
        return settings.get(key);
    }
}
