// Stand-in for the host's SpaceGroup: a named group that spaces may belong to.
package com.atlassian.confluence.spaces;

public class SpaceGroup {

    private final String key;
    private final String name;

    public SpaceGroup(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
