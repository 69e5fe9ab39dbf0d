// Stand-in for the plugin system's PluginInformation: the <plugin-info> of a descriptor.
package com.atlassian.plugin;

public class PluginInformation {
    private final String version;

    public PluginInformation(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
