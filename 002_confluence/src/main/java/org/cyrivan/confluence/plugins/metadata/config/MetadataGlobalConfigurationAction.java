package org.cyrivan.confluence.plugins.metadata.config;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.xwork.ParameterSafe;

public class MetadataGlobalConfigurationAction extends ConfluenceActionSupport {

    private boolean editMode;

    private boolean statsEnabled;

    public String view() {
        return SUCCESS;
    }

    /**
     * Only edit switches the screen into edit mode; save and view leave it off.
     */
    public String edit() {
        editMode = true;
        return SUCCESS;
    }

    public String save() {
        editMode = false;
        return SUCCESS;
    }

    public boolean isStatsEnabled() {
        return false;
    }

    @ParameterSafe
    public void setStatsEnabled(boolean statsEnabled) {
        this.statsEnabled = statsEnabled;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean showDisableAnalyticsToggleButton() {
        return true;
    }

}
