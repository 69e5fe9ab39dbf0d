// Stand-in for extras' LicenseType: the kinds of product licence.
package com.atlassian.extras.api;

public enum LicenseType {
    ACADEMIC, COMMERCIAL, COMMUNITY, DEMONSTRATION, DEVELOPER, EVALUATION, NON_PROFIT, OPEN_SOURCE, PERSONAL, STARTER, TESTING
}
