// Stand-in for the host's FormatSettingsManager: the site's date format (a SimpleDateFormat pattern).
package com.atlassian.confluence.core;

public class FormatSettingsManager {

    private String dateFormat = "MMM dd, yyyy";

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }
}
