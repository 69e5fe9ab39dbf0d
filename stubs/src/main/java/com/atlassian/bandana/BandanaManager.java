// Stand-in for the host's BandanaManager: values stored in memory by context and key.
package com.atlassian.bandana;

import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;

import java.util.HashMap;
import java.util.Map;

public class BandanaManager {

    private final Map<ConfluenceBandanaContext, Map<String, Object>> values = new HashMap<>();

    public synchronized void setValue(ConfluenceBandanaContext context, String key, Object value) {
        values.computeIfAbsent(context, c -> new HashMap<>()).put(key, value);
    }

    /** Null when nothing is stored. */
    public synchronized Object getValue(ConfluenceBandanaContext context, String key) {
        // Only this context is searched; Confluence's BandanaManager also checks parent contexts
        // when the key is not found.
        Map<String, Object> contextValues = values.get(context);
        return contextValues != null ? contextValues.get(key) : null;
    }

    public synchronized void removeValue(ConfluenceBandanaContext context, String key) {
        Map<String, Object> contextValues = values.get(context);
        if (contextValues != null) {
            contextValues.remove(key);
        }
    }
}
