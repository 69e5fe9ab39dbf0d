/*
 * Exposes whether the plugin holds a usable license, and the license itself if present.
 */
package org.cyrivan.confluence.plugins.metadata.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

public interface PluginLicenseAware {

  boolean isLicensed();

  Option<PluginLicense> getLicense();
}
