// Stand-in for Confluence's radeox MacroUtils: the default Velocity context of a macro.
package com.atlassian.confluence.renderer.radeox.macros;

import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.spring.container.ContainerManager;

import java.util.HashMap;
import java.util.Map;

public class MacroUtils {
    /** A new map with "generalUtil"; "baseUrl" holds the site's base URL (no trailing slash) when the host has settings. */
    public static Map<String, Object> defaultVelocityContext() {
        Map<String, Object> context = new HashMap<>();
        context.put("generalUtil", new GeneralUtil());
        SettingsManager settingsManager = (SettingsManager) ContainerManager.getComponent("settingsManager");
        if (settingsManager != null && settingsManager.getGlobalSettings().getBaseUrl() != null) {
            context.put("baseUrl", settingsManager.getGlobalSettings().getBaseUrl().replaceAll("/+$", ""));
        }
        return context;
    }
}
