// Stand-in for the host's ISearch: which content a search finds, in which order, and which slice of it.
package com.atlassian.confluence.search.v2;

import com.atlassian.confluence.core.ContentEntityObject;

public interface ISearch {

    boolean matches(ContentEntityObject content);

    /** Last modified first, else in creation order. */
    boolean isNewestFirst();

    int getStartOffset();

    int getLimit();
}
