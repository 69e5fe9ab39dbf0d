// Stand-in for Confluence's ConfluenceInfo: dev mode from the "atlassian.dev.mode" system property; no licence, so no SEN.
package com.atlassian.confluence.status.service.systeminfo;

public class ConfluenceInfo {
    public boolean isDevMode() {
        return Boolean.getBoolean("atlassian.dev.mode");
    }

    /** The host's support entitlement number comes from its licence, and the stand-in host has none. */
    public String getSupportEntitlementNumber() {
        return null;
    }
}
