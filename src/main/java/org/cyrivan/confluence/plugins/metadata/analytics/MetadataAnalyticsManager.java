/*
 * Base analytics manager for the metadata app: it keeps the host library's default behavior and
 * adds one stat per macro, each counting the pages that use that macro. The stat fields are
 * returned as lazy processors, so page counts are queried only when something executes them, such
 * as a resolve pass. Both concrete managers inherit this list, so a field added here is reported
 * whichever license is active.
 */
package org.cyrivan.confluence.plugins.metadata.analytics;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.core.ConfluenceSidManager;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.status.service.SystemInformationService;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.comalatech.confluence.analytics.DefaultAnalyticsManager;
import com.comalatech.confluence.analytics.StatField;

public abstract class MetadataAnalyticsManager extends DefaultAnalyticsManager {

    /**
     * Each name is the map key for one macro's page count; renaming one changes the key under
     * which that count is reported.
     */
    public static final String STAT_ACTIVE_METADATA = "metadataMacroTotal";
    public static final String STAT_ACTIVE_METADATA_LIST = "metadataListMacroTotal";
    public static final String STAT_ACTIVE_METADATA_FROM = "metadataFromMacroTotal";
    public static final String STAT_ACTIVE_METADATA_REPORT = "metadataReportMacroTotal";
    public static final String STAT_ACTIVE_METADATA_CALCULATE = "metadataCalculateMacroTotal";
    public static final String STAT_ACTIVE_METADATA_MATCHES = "metadataMatchesMacroTotal";
    public static final String STAT_ACTIVE_METADATA_TABLE = "metadataTableMacroTotal";
    public static final String STAT_ACTIVE_METADATA_VALUES = "metadataValuesMacroTotal";
    /**
     * The space group's names do not always follow the macro name: SPACE_REPORT counts
     * "spaces-report", SPACE_PARENT counts "parent-space" and SPACE_USER counts "users-space".
     */
    public static final String STAT_ACTIVE_METADATA_SPACE = "metadataSpaceMacroTotal";
    public static final String STAT_ACTIVE_METADATA_SPACE_LIST = "metadataSpaceListMacroTotal";
    public static final String STAT_ACTIVE_METADATA_SPACE_FROM = "metadataSpaceFromMacroTotal";
    public static final String STAT_ACTIVE_METADATA_SPACE_REPORT = "metadataSpaceReportMacroTotal";
    public static final String STAT_ACTIVE_METADATA_SPACE_PARENT = "metadataSpaceParentMacroTotal";
    public static final String STAT_ACTIVE_METADATA_SPACE_HIERARCHY = "metadataSpaceHierarchyMacroTotal";
    public static final String STAT_ACTIVE_METADATA_SPACE_BREADCRUMBS = "metadataSpaceBreadcrumbsMacroTotal";
    public static final String STAT_ACTIVE_METADATA_SPACE_USER = "metadataSpaceUserMacroTotal";
    /**
     * These three count the user, blog post and attachment report macros; the exact macro names
     * are in getExtendedStatFields.
     */
    public static final String STAT_ACTIVE_METADATA_USER_REPORT = "metadataUserReportMacroTotal";
    public static final String STAT_ACTIVE_METADATA_BLOG_REPORT = "metadataBlogReportMacroTotal";
    public static final String STAT_ACTIVE_METADATA_ATTACHMENT_REPORT = "metadataAttachmentReportMacroTotal";

    /**
     * Only forwards the host services to DefaultAnalyticsManager; being abstract, this class is
     * instantiated through subclasses such as ExtendedAnalyticsManager and
     * EvaluationAnalyticsManager.
     */
    public MetadataAnalyticsManager(@ComponentImport BandanaManager bandanaManager,
                                    @ComponentImport ConfluenceSidManager confluenceSidManager,
                                    @ComponentImport SystemInformationService systemInformationService,
                                    @ComponentImport PluginAccessor pluginAccessor,
                                    @ComponentImport PluginLicenseManager pluginLicenseManager,
                                    @ComponentImport SearchManager searchManager) {
        super(bandanaManager, confluenceSidManager, systemInformationService, pluginAccessor, pluginLicenseManager, searchManager);
    }

    /**
     * Overrides the parent's hook for extra stats with nineteen fields, one per macro name; a new
     * macro needs both a constant above and a StatField here before its count is reported.
     */
    @Override
    protected StatField[] getExtendedStatFields() {
        // Each lambda calls countPagesWithMacro on this instance only when its processor runs, so
        // building the array issues no query and executing every field issues nineteen; a
        // misspelled macro name raises no error and just counts pages using that misspelled name.
        return new StatField[] {
                // counts of pages using each macro

                new StatField(STAT_ACTIVE_METADATA, () -> countPagesWithMacro("metadata")),
                new StatField(STAT_ACTIVE_METADATA_LIST, () -> countPagesWithMacro("metadata-list")),
                new StatField(STAT_ACTIVE_METADATA_FROM, () -> countPagesWithMacro("metadata-from")),
                new StatField(STAT_ACTIVE_METADATA_REPORT, () -> countPagesWithMacro("metadata-report")),
                new StatField(STAT_ACTIVE_METADATA_CALCULATE, () -> countPagesWithMacro("metadata-calculate")),
                new StatField(STAT_ACTIVE_METADATA_MATCHES, () -> countPagesWithMacro("metadata-matches")),
                new StatField(STAT_ACTIVE_METADATA_TABLE, () -> countPagesWithMacro("metadata-table")),
                new StatField(STAT_ACTIVE_METADATA_VALUES, () -> countPagesWithMacro("metadata-values")),

                new StatField(STAT_ACTIVE_METADATA_SPACE, () -> countPagesWithMacro("space-metadata")),
                new StatField(STAT_ACTIVE_METADATA_SPACE_LIST, () -> countPagesWithMacro("space-metadata-list")),
                new StatField(STAT_ACTIVE_METADATA_SPACE_FROM, () -> countPagesWithMacro("space-metadata-from")),
                new StatField(STAT_ACTIVE_METADATA_SPACE_REPORT, () -> countPagesWithMacro("spaces-report")),
                new StatField(STAT_ACTIVE_METADATA_SPACE_PARENT, () -> countPagesWithMacro("parent-space")),
                new StatField(STAT_ACTIVE_METADATA_SPACE_HIERARCHY, () -> countPagesWithMacro("space-hierarchy")),
                new StatField(STAT_ACTIVE_METADATA_SPACE_BREADCRUMBS, () -> countPagesWithMacro("space-breadcrumbs")),
                new StatField(STAT_ACTIVE_METADATA_SPACE_USER, () -> countPagesWithMacro("users-space")),

                new StatField(STAT_ACTIVE_METADATA_USER_REPORT, () -> countPagesWithMacro("users-report")),
                new StatField(STAT_ACTIVE_METADATA_BLOG_REPORT, () -> countPagesWithMacro("blog-posts-report")),
                new StatField(STAT_ACTIVE_METADATA_ATTACHMENT_REPORT, () -> countPagesWithMacro("attachments-report"))
        };
    }
}
