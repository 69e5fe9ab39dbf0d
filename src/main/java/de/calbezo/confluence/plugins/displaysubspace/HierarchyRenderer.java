/*
 * Renders a Velocity template after placing a TreeNodeRenderer in the caller's context map, so the
 * template can render individual nodes.
 */
package de.calbezo.confluence.plugins.displaysubspace;

import com.atlassian.confluence.util.velocity.VelocityUtils;

import java.util.List;
import java.util.Map;

public class HierarchyRenderer {
    private HierarchyRenderer() {
        
    }
    
    /**
     * The caller's map is modified, and the node renderer shares it.
     */
    public static String render(Map<String, Object> contextMap, String velocityTemplatePath, String velocityNodeTemplatePath, String currentSpace, List permittedSpaces) {
        contextMap.put("treeNodeRenderer", new TreeNodeRenderer(contextMap, velocityNodeTemplatePath, currentSpace, permittedSpaces));
        return VelocityUtils.getRenderedTemplate(velocityTemplatePath, contextMap);
    }
}
