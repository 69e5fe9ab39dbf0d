// Stand-in for the host's SettingsManager: holds the site's one Settings object.
package com.atlassian.confluence.setup.settings;

public class SettingsManager {

    private final Settings globalSettings = new Settings();

    public Settings getGlobalSettings() {
        return globalSettings;
    }
}
