// Stand-in for the host's SpaceGroupManager: space groups kept in memory by key.
package com.atlassian.confluence.spaces;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SpaceGroupManager {

    private final Map<String, SpaceGroup> groups = new LinkedHashMap<>();

    public SpaceGroup createSpaceGroup(String key, String name) {
        SpaceGroup group = new SpaceGroup(key, name);
        groups.put(key, group);
        return group;
    }

    public SpaceGroup getSpaceGroup(String key) {
        return key == null ? null : groups.get(key);
    }

    public List<SpaceGroup> getSpaceGroups() {
        return new ArrayList<>(groups.values());
    }
}
