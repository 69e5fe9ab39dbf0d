// Stand-in for the host's default PredefinedSearchBuilder: site, recent-update and user searches.
package com.atlassian.confluence.search.service;

import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.Search;

import java.util.Set;

public class DefaultPredefinedSearchBuilder implements PredefinedSearchBuilder {

    private static final Set<String> PAGES_AND_BLOG_POSTS = Set.of("page", "blogpost");

    /** All pages and blog posts of the spaces, last modified first. */
    public ISearch buildRecentUpdateSearch(RecentUpdateQueryParameters recentUpdateQueryParameters, int startIndex, int numberOfResults) {
        return new Search(null, recentUpdateQueryParameters.getSpaceKeys(), PAGES_AND_BLOG_POSTS, true, startIndex, numberOfResults);
    }

    public ISearch buildSiteSearch(SearchQueryParameters searchQueryParams, int startIndex, int pageSize) {
        return siteSearch(searchQueryParams, startIndex, pageSize);
    }

    public ISearch buildUsersSearch(String query, int maxResults) {
        return usersSearch(query, maxResults);
    }

    /** Pages and blog posts of the spaces holding every word of the query. */
    public Search siteSearch(SearchQueryParameters searchQueryParams, int startIndex, int pageSize) {
        return new Search(searchQueryParams.getQuery(), searchQueryParams.getSpaceKeys(), PAGES_AND_BLOG_POSTS, false, startIndex, pageSize);
    }

    /** Profiles of active users whose full name holds every word of the query. */
    public Search usersSearch(String query, int maxResults) {
        return new Search(query, null, Set.of("userinfo"), false, 0, maxResults);
    }
}
