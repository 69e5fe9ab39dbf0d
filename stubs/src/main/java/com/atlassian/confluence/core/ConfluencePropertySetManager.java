// Stand-in for the host's ConfluencePropertySetManager: one in-memory property set per content id.
package com.atlassian.confluence.core;

import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.module.propertyset.memory.MemoryPropertySet;

import java.util.HashMap;
import java.util.Map;

public class ConfluencePropertySetManager {

    /**
     * Held only in memory here; Confluence stores property sets in its database.
     */
    private final Map<Long, PropertySet> propertySets = new HashMap<>();

    public synchronized PropertySet getPropertySet(ContentEntityObject content) {
        return propertySets.computeIfAbsent(content.getId(), id -> {
            MemoryPropertySet propertySet = new MemoryPropertySet();
            propertySet.init(null, null);
            return propertySet;
        });
    }
}
