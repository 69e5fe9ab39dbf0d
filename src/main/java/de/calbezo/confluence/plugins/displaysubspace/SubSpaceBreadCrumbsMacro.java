/*
 * Builds the full tree of global spaces for the current user, finds the node of the current space
 * and renders that node's path as breadcrumbs. The space key comes from the currentSpace parameter
 * or, failing that, from the page being rendered; an empty string is returned when no node exists
 * for it.
 */
package de.calbezo.confluence.plugins.displaysubspace;

import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.spaces.SpaceType;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.RenderMode;
import com.atlassian.renderer.v2.macro.BaseMacro;
import com.atlassian.renderer.v2.macro.MacroException;
import com.atlassian.user.User;

import de.calbezo.confluence.plugins.util.ComponentManager;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class SubSpaceBreadCrumbsMacro extends BaseMacro {

    private final static  String PARAMETER_CURRENTSPACE = "currentSpace";

    @SuppressWarnings("unchecked")
    public String execute(Map parameters, String body, RenderContext renderContext)
            throws MacroException {
        
        Map<String,Object> velocityContext = MacroUtils.defaultVelocityContext();
        User user = AuthenticatedUserThreadLocal.getUser();

        // The spaces the current user may see; the builder stashes the rest.
        List permittedSpaces = ComponentManager.getSpaceManager().getPermittedSpaces(user);


        // The builder uses default settings, meaning unlimited depth and no parentSpace, so every
        // reachable global space is inserted, sorted by title.
        HierarchyBuilder hierarchyBuilder = new HierarchyBuilder(ComponentManager.getSpaceManager().getSpacesByType(SpaceType.GLOBAL), "title");
        hierarchyBuilder.init(permittedSpaces);

        String currentSpace = (String) parameters.get(PARAMETER_CURRENTSPACE);

        // An explicit parameter takes precedence; only page contexts with an entity can supply the
        // space.
        if (currentSpace == null && renderContext != null && renderContext instanceof PageContext) {
            if (((PageContext) renderContext).getEntity() != null) {
                long pageId = ((PageContext) renderContext).getEntity().getId();
                currentSpace = ComponentManager.getSpaceManager().getSpaceFromPageId(pageId);
            }
        }

        velocityContext.put(PARAMETER_CURRENTSPACE, currentSpace);

        // This is null when no key was found or when that space was not inserted, for example
        // because it could not be placed in the tree.
        TreeNode treeNode = hierarchyBuilder.getNodeFromKey(currentSpace);
        if(treeNode != null){
            Collection<TreeNode> path = treeNode.getPath();
            velocityContext.put("subspaceBreadcrumbs", path);
            return VelocityUtils.getRenderedTemplate("calbezo_plugins/subspace_breadcrumbs/breadcrumbs.vm",velocityContext);
        }
        return "";
    }

    /**
     * The macro declares no body, so nothing is rendered for one.
     */
    public RenderMode getBodyRenderMode() {
        return RenderMode.NO_RENDER;
    }

    public boolean hasBody() {
        return false;
    }

    public boolean isInline() {
        return false;
    }


}
