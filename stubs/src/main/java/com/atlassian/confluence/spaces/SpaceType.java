// Stand-in for the host's SpaceType: global (team) spaces and personal spaces.
package com.atlassian.confluence.spaces;

public enum SpaceType {
    GLOBAL, PERSONAL;

    /** False for a missing space. */
    public static boolean isGlobal(Space space) {
        return space != null && space.getSpaceType() == GLOBAL;
    }
}
