// Stand-in for the host's Settings: the site's global settings.
package com.atlassian.confluence.setup.settings;

public class Settings {

    private String baseUrl;

    /** The site's address, without a trailing slash. */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
