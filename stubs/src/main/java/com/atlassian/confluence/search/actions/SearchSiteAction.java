// Stand-in for Confluence's SearchSiteAction: runs the site search for a query (optionally in one space) and keeps the results.
package com.atlassian.confluence.search.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.search.service.PredefinedSearchBuilder;
import com.atlassian.confluence.search.service.SearchQueryParameters;
import com.atlassian.confluence.search.v2.AbstractSearchResult;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.spaces.SpaceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SearchSiteAction extends ConfluenceActionSupport {
    public static final int PAGE_SIZE = 50;

    private PredefinedSearchBuilder predefinedSearchBuilder;
    private SearchManager searchManager;
    private SpaceManager spaceManager;
    private String queryString;
    private String spaceKey;
    private int startIndex;
    private List<AbstractSearchResult> results = new ArrayList<>();

    /** A space to search in must exist. */
    @Override
    public void validate() {
        super.validate();
        if (StringUtils.isNotBlank(spaceKey) && spaceManager.getSpace(spaceKey) == null) {
            addFieldError("spaceKey", "There is no space with this key.");
        }
    }

    /** With errors or without a query there is nothing to search: the form is shown again. */
    @Override
    public String execute() throws Exception {
        if (hasErrors() || StringUtils.isBlank(queryString)) {
            return INPUT;
        }
        SearchQueryParameters parameters = new SearchQueryParameters(queryString);
        if (StringUtils.isNotBlank(spaceKey)) {
            parameters.setSpaceKeys(new HashSet<>(Collections.singleton(spaceKey)));
        }
        results = searchManager.search(predefinedSearchBuilder.buildSiteSearch(parameters, startIndex, PAGE_SIZE)).getAll();
        return SUCCESS;
    }

    public List<AbstractSearchResult> getResults() {
        return results;
    }

    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public String getSpaceKey() {
        return spaceKey;
    }

    public void setSpaceKey(String spaceKey) {
        this.spaceKey = spaceKey;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setPredefinedSearchBuilder(PredefinedSearchBuilder predefinedSearchBuilder) {
        this.predefinedSearchBuilder = predefinedSearchBuilder;
    }

    public void setSearchManager(SearchManager searchManager) {
        this.searchManager = searchManager;
    }

    public void setSpaceManager(SpaceManager spaceManager) {
        this.spaceManager = spaceManager;
    }
}
