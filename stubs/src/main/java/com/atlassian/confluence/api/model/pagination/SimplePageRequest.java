// Stand-in for the host's SimplePageRequest: results from a start offset, at most limit of them.
package com.atlassian.confluence.api.model.pagination;

public class SimplePageRequest implements PageRequest {

    private final int start;
    private final int limit;

    public SimplePageRequest(int start, int limit) {
        this.start = start;
        this.limit = limit;
    }

    public int getStart() {
        return start;
    }

    public int getLimit() {
        return limit;
    }
}
