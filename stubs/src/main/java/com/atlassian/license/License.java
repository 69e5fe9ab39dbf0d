// Stand-in for the host's License: a product licence and its type.
package com.atlassian.license;

public interface License {
    LicenseType getLicenseType();
}
