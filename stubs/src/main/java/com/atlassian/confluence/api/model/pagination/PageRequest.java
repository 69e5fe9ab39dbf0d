// Stand-in for the host's PageRequest: which slice of the results to return.
package com.atlassian.confluence.api.model.pagination;

public interface PageRequest {

    int getStart();

    int getLimit();
}
