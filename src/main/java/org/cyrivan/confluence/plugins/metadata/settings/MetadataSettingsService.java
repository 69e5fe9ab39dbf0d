package org.cyrivan.confluence.plugins.metadata.settings;

/**
 * Keys live in one global scope, not per space or user. A load returns whatever was last saved
 * under the same key.
 */
public interface MetadataSettingsService {

    /**
     * Saves global configuration settings
     */
    void saveGlobalConfig(String key, Object data);

    /**
     * Loads global configuration settings
     */
    Object loadGlobalConfig(String key);
}
