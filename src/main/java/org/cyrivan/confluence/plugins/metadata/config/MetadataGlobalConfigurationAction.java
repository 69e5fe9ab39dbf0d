/*
 * Lets a user view and change whether analytics are enabled, with save pushing the submitted flag
 * to the analytics manager.
 */
package org.cyrivan.confluence.plugins.metadata.config;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.xwork.ParameterSafe;
import com.comalatech.confluence.analytics.AnalyticsManager;

public class MetadataGlobalConfigurationAction extends ConfluenceActionSupport
{
    
    private final AnalyticsManager analyticsManager;
    private boolean editMode;
    /**
     * Holds only the submitted value; reads of the setting go to the manager.
     */
    private boolean statsEnabled;
    
    public MetadataGlobalConfigurationAction(AnalyticsManager analyticsManager)
    {
        this.analyticsManager = analyticsManager;
    }
    
    public String view()
    {
        return SUCCESS;
    }
    
    public String edit()
    {
        // Switches the page to its editable form until save.
        editMode = true;
        return SUCCESS;
    }
    
    public String save()
    {
        // If the request omits the flag, the field stays false and analytics are disabled.
        analyticsManager.setEnabled(statsEnabled);
        editMode = false;
        return SUCCESS;
    }
    
    public boolean isStatsEnabled()
    {
        // Reads the manager's current setting, not the submitted field.
        return analyticsManager.isEnabled();
    }

    @ParameterSafe
    public void setStatsEnabled(boolean statsEnabled)
    {
        this.statsEnabled = statsEnabled;
    }

    public boolean isEditMode()
    {
        return editMode;
    }
    
    public boolean showDisableAnalyticsToggleButton()
    {
        return analyticsManager.showDisableAnalyticsToggleButton();
    }
    
}
