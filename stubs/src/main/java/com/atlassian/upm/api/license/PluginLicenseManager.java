// Stand-in for UPM's PluginLicenseManager: the licence server of this stand-in host, which has no licence for any plug-in.
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

public class PluginLicenseManager {
    private final String pluginKey;

    public PluginLicenseManager(String pluginKey) {
        this.pluginKey = pluginKey;
    }

    /** Always empty: no licence is installed, and none can be. */
    public Option<PluginLicense> getLicense() {
        return Option.none();
    }

    public String getPluginKey() {
        return pluginKey;
    }
}
