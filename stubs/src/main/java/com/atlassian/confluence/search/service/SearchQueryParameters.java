// Stand-in for the host's SearchQueryParameters: the words of a site search and the spaces to search in.
package com.atlassian.confluence.search.service;

import java.util.Set;

public class SearchQueryParameters {

    private final String query;
    private Set<String> spaceKeys;

    public SearchQueryParameters(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    /** Null or empty: every space. */
    public Set<String> getSpaceKeys() {
        return spaceKeys;
    }

    public void setSpaceKeys(Set<String> spaceKeys) {
        this.spaceKeys = spaceKeys;
    }
}
