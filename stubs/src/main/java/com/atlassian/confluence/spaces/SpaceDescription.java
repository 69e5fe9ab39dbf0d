// Stand-in for the host's SpaceDescription: the content of a space, where its labels and properties live.
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.core.ContentEntityObject;

public class SpaceDescription extends ContentEntityObject {

    private final Space space;

    public SpaceDescription(Space space) {
        this.space = space;
    }

    public Space getSpace() {
        return space;
    }

    @Override
    public String getTitle() {
        return space.getName();
    }

    @Override
    public String getType() {
        return "spacedescription";
    }

    @Override
    public String getUrlPath() {
        return space.getUrlPath();
    }
}
