// Stand-in for the host's SearchResults: the requested slice of a search's results.
package com.atlassian.confluence.search.v2;

import java.util.Iterator;
import java.util.List;

public class SearchResults implements Iterable<AbstractSearchResult> {

    private final List<AbstractSearchResult> results;

    public SearchResults(List<AbstractSearchResult> results) {
        this.results = results;
    }

    public List<AbstractSearchResult> getAll() {
        return results;
    }

    public int size() {
        return results.size();
    }

    public Iterator<AbstractSearchResult> iterator() {
        return results.iterator();
    }
}
