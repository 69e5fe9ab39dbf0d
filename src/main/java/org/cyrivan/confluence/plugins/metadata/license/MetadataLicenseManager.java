/*
 * Adds license-message rendering and development-mode detection to the license checks.
 */
package org.cyrivan.confluence.plugins.metadata.license;

public interface MetadataLicenseManager extends PluginLicenseAware {

  String getLicenseMessageHtml();
  boolean isDevelopmentMode();
}
