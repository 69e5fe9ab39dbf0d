// Stand-in for the host's LicenseManager: the stand-in host holds no product licence (no "CONF" licence).
package com.atlassian.license;

public class LicenseManager {
    private static final LicenseManager INSTANCE = new LicenseManager();

    public static LicenseManager getInstance() {
        return INSTANCE;
    }

    /** No product is licensed here, so there is no licence for any key. */
    public License getLicense(String productKey) {
        return null;
    }
}
