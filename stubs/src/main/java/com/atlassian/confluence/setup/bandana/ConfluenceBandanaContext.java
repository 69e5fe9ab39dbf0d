// Stand-in for the host's ConfluenceBandanaContext: the scope of stored values, one space or (null) the whole site.
package com.atlassian.confluence.setup.bandana;

import com.atlassian.confluence.spaces.Space;

import java.util.Objects;

public class ConfluenceBandanaContext {

    private final String spaceKey;

    public ConfluenceBandanaContext(Space space) {
        this.spaceKey = space != null ? space.getKey() : null;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ConfluenceBandanaContext && Objects.equals(spaceKey, ((ConfluenceBandanaContext) other).spaceKey);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(spaceKey);
    }
}
