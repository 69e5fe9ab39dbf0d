// Stand-in for the host's AbstractSearchResult: one found content, as a search lists it.
package com.atlassian.confluence.search.v2;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.AbstractPage;

public abstract class AbstractSearchResult {

    private final ContentEntityObject content;

    protected AbstractSearchResult(ContentEntityObject content) {
        this.content = content;
    }

    public String getDisplayTitle() {
        return content.getTitle();
    }

    /** Null for content outside a space (user profiles). */
    public String getSpaceKey() {
        return content instanceof AbstractPage ? ((AbstractPage) content).getSpaceKey() : null;
    }
}
