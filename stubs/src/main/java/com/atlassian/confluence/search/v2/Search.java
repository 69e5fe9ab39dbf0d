// Stand-in for the host's Search: words to find in title or body, limited to spaces and content types.
package com.atlassian.confluence.search.v2;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.AbstractPage;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class Search implements ISearch {

    private final String query;
    private final Set<String> spaceKeys;
    private final Set<String> contentTypes;
    private final boolean newestFirst;
    private final int startOffset;
    private final int limit;

    /** A null query finds all; null or empty space keys mean every space. */
    public Search(String query, Set<String> spaceKeys, Set<String> contentTypes, boolean newestFirst, int startOffset, int limit) {
        this.query = query;
        this.spaceKeys = spaceKeys != null ? new HashSet<>(spaceKeys) : new HashSet<>();
        this.contentTypes = contentTypes;
        this.newestFirst = newestFirst;
        this.startOffset = startOffset;
        this.limit = limit;
    }

    /** Every word of the query is in the title or the body, ignoring case. */
    public boolean matches(ContentEntityObject content) {
        if (!contentTypes.contains(content.getType())) {
            return false;
        }
        if (!spaceKeys.isEmpty() && !(content instanceof AbstractPage && spaceKeys.contains(((AbstractPage) content).getSpaceKey()))) {
            return false;
        }
        String text = (content.getTitle() + " " + content.getBodyAsString()).toLowerCase(Locale.ROOT);
        for (String word : query != null ? query.toLowerCase(Locale.ROOT).split("\\s+") : new String[0]) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    public boolean isNewestFirst() {
        return newestFirst;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getLimit() {
        return limit;
    }
}
