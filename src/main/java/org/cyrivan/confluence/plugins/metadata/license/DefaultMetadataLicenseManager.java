/*
 * Answers the plugin's licensing questions by delegating to the injected plugin license manager
 * and renders a licence notice through a Velocity template. Nothing is cached: each call reads the
 * current plugin license again. Development mode needs three checks to agree: Confluence running
 * in dev mode, a JVM system property, and a Confluence licence of developer or testing type.
 */
package org.cyrivan.confluence.plugins.metadata.license;

import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.status.service.SystemInformationService;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.license.License;
import com.atlassian.license.LicenseManager;
import com.atlassian.license.LicenseType;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class DefaultMetadataLicenseManager implements MetadataLicenseManager {

  private final I18nResolver i18nResolver;
  private final PluginLicenseManager licenseManager;
  protected final SystemInformationService systemInformationService;

  private static final String LICENSE_MSG_TEMPLATE = "templates/licenseMessage.vm";

  public DefaultMetadataLicenseManager(@ComponentImport I18nResolver i18nResolver,
      @ComponentImport PluginLicenseManager licenseManager,
      @ComponentImport SystemInformationService systemInformationService) {
    this.i18nResolver = i18nResolver;
    this.licenseManager = licenseManager;
    this.systemInformationService = systemInformationService;
  }

  @Override
  public Option<PluginLicense> getLicense() {
    return licenseManager.getLicense();
  }

  /**
   * @return True if a license is present and its error is not defined
   */
  @Override
  public boolean isLicensed() {
    if (licenseManager.getLicense().isDefined()) {
      PluginLicense pluginLicense = licenseManager.getLicense().get();
      return !pluginLicense.getError().isDefined();
    }
    return false;
  }

  @Override
  public String getLicenseMessageHtml() {
    // Starts from the default macro context and adds this manager, the resolver and the license
    // option, so the template can call isLicensed and look up messages itself.
    Map<String, Object> contextMap = MacroUtils.defaultVelocityContext();
    contextMap.put("licenseManager", this);
    contextMap.put("i18nResolver", i18nResolver);
    contextMap.put("license", getLicense());
    return VelocityUtils.getRenderedTemplate(LICENSE_MSG_TEMPLATE, contextMap);
  }

  @Override
  public boolean isDevelopmentMode() {
    boolean isConfluenceOnDevMode = systemInformationService.getConfluenceInfo().isDevMode();
    // An absent property parses as false, so development mode stays off unless the property is set
    // to true explicitly.
    boolean isComalatechDevMode = Boolean.parseBoolean(System.getProperty("comalatech.dev", "false"));

    // All three must hold, and because && short-circuits, the licence lookup runs only when the
    // first two are true.
    return isConfluenceOnDevMode && isComalatechDevMode && isConfluenceDevLicence();
  }

  private boolean isConfluenceDevLicence() {
    // Reads the global licence store for the product key CONF; a missing licence or licence type
    // yields false.
    License confluenceLicense = LicenseManager.getInstance().getLicense("CONF");
    if (confluenceLicense != null) {
      LicenseType licenseType = confluenceLicense.getLicenseType();
      if (licenseType != null) {
        // The legacy licence type is mapped to the newer enum by its name, and only DEVELOPER or
        // TESTING counts.
        com.atlassian.extras.api.LicenseType type = com.atlassian.extras.api.LicenseType.valueOf(licenseType.getNewLicenseTypeName());
        return com.atlassian.extras.api.LicenseType.DEVELOPER.equals(type) ||
            com.atlassian.extras.api.LicenseType.TESTING.equals(type);
      }
    }
    return false;
  }

}
