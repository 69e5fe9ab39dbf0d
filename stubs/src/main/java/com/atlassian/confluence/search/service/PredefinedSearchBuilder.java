// Stand-in for the host's PredefinedSearchBuilder: builds the site's standard searches.
package com.atlassian.confluence.search.service;

import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.Search;

public interface PredefinedSearchBuilder {

    ISearch buildRecentUpdateSearch(RecentUpdateQueryParameters recentUpdateQueryParameters, int startIndex, int numberOfResults);

    ISearch buildSiteSearch(SearchQueryParameters searchQueryParams, int startIndex, int pageSize);

    ISearch buildUsersSearch(String query, int maxResults);

    Search siteSearch(SearchQueryParameters searchQueryParams, int startIndex, int pageSize);

    Search usersSearch(String query, int maxResults);
}
