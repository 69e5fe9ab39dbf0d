// Stand-in for the host's ContentId: the id of a content, as the API hands it out.
package com.atlassian.confluence.api.model.content.id;

public class ContentId {

    private final long id;

    private ContentId(long id) {
        this.id = id;
    }

    public static ContentId of(long id) {
        return new ContentId(id);
    }

    public long asLong() {
        return id;
    }
}
