// Stand-in for the host's LicenseType: a licence type named as in extras' LicenseType.
package com.atlassian.license;

public class LicenseType {
    private final String newLicenseTypeName;

    public LicenseType(String newLicenseTypeName) {
        this.newLicenseTypeName = newLicenseTypeName;
    }

    public String getNewLicenseTypeName() {
        return newLicenseTypeName;
    }
}
