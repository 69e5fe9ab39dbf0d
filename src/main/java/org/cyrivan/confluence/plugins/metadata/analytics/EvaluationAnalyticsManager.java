/*
 * Evaluation-license variant of the metadata analytics manager: it is always enabled, hides the
 * disable toggle, and supplies timestamp, app, version and the two entitlement numbers as its
 * default stats. resolveAnalytics runs every stat field, requires five of them, signs a short
 * token built from the entitlement numbers and timestamp with the inherited encrypt, and saves the
 * whole map in Bandana under the inherited stats key.
 */
package org.cyrivan.confluence.plugins.metadata.analytics;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.core.ConfluenceSidManager;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.status.service.SystemInformationService;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.comalatech.confluence.analytics.StatField;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class EvaluationAnalyticsManager extends MetadataAnalyticsManager {

    private static final Logger log = LoggerFactory.getLogger(EvaluationAnalyticsManager.class);

    /**
     * Map keys for the app and host entitlement numbers; both are among the fields
     * resolveAnalytics requires, and both go into the signed token.
     */
    public static final String STAT_APP_SEN = "appSen";
    public static final String STAT_CONFLUENCE_SEN = "hostSen";

    public EvaluationAnalyticsManager(@ComponentImport BandanaManager bandanaManager,
                                      @ComponentImport ConfluenceSidManager confluenceSidManager,
                                      @ComponentImport SystemInformationService systemInformationService,
                                      @ComponentImport PluginAccessor pluginAccessor,
                                      @ComponentImport PluginLicenseManager pluginLicenseManager,
                                      @ComponentImport SearchManager searchManager) {
        super(bandanaManager, confluenceSidManager, systemInformationService, pluginAccessor, pluginLicenseManager, searchManager);
    }

    @Override
    public boolean showDisableAnalyticsToggleButton() {
        return false;
    }

    /**
     * Each value comes from a lambda that runs only when its processor executes, so the timestamp
     * is taken at resolve time, and app falls back to "---" when the plugin key is absent from
     * getFriendApps.
     */
    @Override
    protected StatField[] getDefaultStatFields() {
        return new StatField[] {
                new StatField("timestamp", () -> new Date().getTime()),
                new StatField("app", () -> getFriendApps().getOrDefault(pluginLicenseManager.getPluginKey(), "---")),
                new StatField("version", () ->
                        pluginAccessor.getPlugin(pluginLicenseManager.getPluginKey())
                                .getPluginInformation()
                                .getVersion()
                ),
                new StatField(STAT_APP_SEN, this::getAppSupportEntitlementNumber),
                new StatField(STAT_CONFLUENCE_SEN, this::getConfluenceSupportEntitlementNumber)
        };
    }


    /**
     * Returns true whatever setEnabled was given, so the disabled branch in resolveAnalytics can
     * only be reached through a subclass override.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void resolveAnalytics() {
        if (!isEnabled()) {
            log.debug("resolveAnalytics not running as it's disabled");
            return;
        }

        // Every processor from getStatFields runs here; a later field with the same name
        // overwrites the value of an earlier one.
        Map<String, Object> valuesMap = new HashMap<>();
        Arrays.stream(getStatFields())
                .forEach(f -> {
                    valuesMap.put(f.getName(), f.getProcessor().execute());
                });

        // Throws a RuntimeException before anything is stored if any of these five names is
        // missing from the computed fields.
        Arrays.asList(STAT_APP_SEN, STAT_CONFLUENCE_SEN, "timestamp", "app", "version")
                .forEach(field -> {
                    if (!valuesMap.containsKey(field)) {
                        throw new RuntimeException("No <" + field + "> field in provided statFields: it's mandatory");
                    }
                });

        // For example appSen "---", hostSen "---" and timestamp 1700000000000 give { "appSen" :
        // "---" , "hostSen" : "---" , "timestamp": "1700000000000" }, which is then passed to
        // encrypt.
        String token = "{ \"" + STAT_APP_SEN + "\" : \"" + valuesMap.get(STAT_APP_SEN) + "\" "+
                ", \"" + STAT_CONFLUENCE_SEN + "\" : \"" + valuesMap.get(STAT_CONFLUENCE_SEN) + "\" "+
                ", \"timestamp\": \""+ valuesMap.get("timestamp") +"\" }";
        String signature = encrypt(token);

        // The signature goes into the same map, replacing any computed field of that name, and the
        // whole map is written as the stats value for this Bandana context.
        valuesMap.put("comalatechToken", signature);
        bandanaManager.setValue(getBandanaContext(), BANDANA_STATS_KEY, valuesMap);

        log.debug("Recalculated stats: " + valuesMap);
    }

    /**
     * App Support Entitlement Number from its license. Used by analytics.
     *
     * @return App license number
     */
    protected String getAppSupportEntitlementNumber() {
        // Stays "---" when there is no license or the license carries no entitlement number.
        String appSEN = "---";
        if (pluginLicenseManager.getLicense().isDefined()) {
            appSEN = pluginLicenseManager.getLicense().get().getSupportEntitlementNumber().getOrElse("---");
        }
        return appSEN;
    }

    protected String getConfluenceSupportEntitlementNumber() {
        // Gives "---" when either the Confluence info or its entitlement number is null;
        // getConfluenceInfo is called twice.
        String hostSEN = "---";
        if (systemInformationService.getConfluenceInfo() != null) {
            hostSEN = systemInformationService.getConfluenceInfo().getSupportEntitlementNumber();
        }
        return hostSEN == null ? "---" : hostSEN;
    }
}
