// Stand-in for the host's RecentUpdateQueryParameters: the spaces whose recent updates are wanted.
package com.atlassian.confluence.search.service;

import java.util.Set;

public class RecentUpdateQueryParameters {

    private final Set<String> spaceKeys;

    /** Null or empty: every space. */
    public RecentUpdateQueryParameters(Set<String> spaceKeys) {
        this.spaceKeys = spaceKeys;
    }

    public Set<String> getSpaceKeys() {
        return spaceKeys;
    }
}
