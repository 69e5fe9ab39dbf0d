// Stand-in for the host's AbstractPage: a page or blog post in a space.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.spaces.Space;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public abstract class AbstractPage extends ContentEntityObject {

    private Space space;

    public Space getSpace() {
        return space;
    }

    public void setSpace(Space space) {
        this.space = space;
    }

    public String getSpaceKey() {
        return space != null ? space.getKey() : null;
    }

    protected String getEncodedTitle() {
        return URLEncoder.encode(getTitle(), StandardCharsets.UTF_8);
    }
}
