/*
 * Concrete manager that AnalyticsManagerFacade returns for non-evaluation licenses; it adds no
 * behavior of its own, so its stats, enabling and storage come entirely from
 * MetadataAnalyticsManager and its parent.
 */
package org.cyrivan.confluence.plugins.metadata.analytics;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.core.ConfluenceSidManager;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.status.service.SystemInformationService;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.upm.api.license.PluginLicenseManager;

import org.springframework.stereotype.Component;

@Component
public class ExtendedAnalyticsManager extends MetadataAnalyticsManager {

    /**
     * Forwards the six imported host services unchanged; this concrete class is what lets Spring
     * build a component out of the abstract metadata manager.
     */
    public ExtendedAnalyticsManager(@ComponentImport BandanaManager bandanaManager,
                                    @ComponentImport ConfluenceSidManager confluenceSidManager,
                                    @ComponentImport SystemInformationService systemInformationService,
                                    @ComponentImport PluginAccessor pluginAccessor,
                                    @ComponentImport PluginLicenseManager pluginLicenseManager,
                                    @ComponentImport SearchManager searchManager) {
        super(bandanaManager, confluenceSidManager, systemInformationService, pluginAccessor, pluginLicenseManager, searchManager);
    }


}
