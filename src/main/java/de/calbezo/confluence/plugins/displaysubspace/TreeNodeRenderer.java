/*
 * Renders TreeNode objects with a Velocity template, sharing one context map across calls. The
 * constructor fills the map with the user, the label and permission managers, the view permission
 * and a NodeHelper. It also puts itself under treeNodeRenderer, which makes it reachable from the
 * template. Each renderTreeNode call overwrites the node entry and lowers zindex.
 */
package de.calbezo.confluence.plugins.displaysubspace;

import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.util.velocity.VelocityUtils;

import de.calbezo.confluence.plugins.util.ComponentManager;

import java.util.List;
import java.util.Map;

/**
 * Takes a TreeNode as input and renders it to string using Velocity
 * 
 */
public class TreeNodeRenderer {

	// path of the velocity template file
	private final String velocityTemplatePath;

	/**
	 * The given map is used and changed directly rather than copied, so the caller sees the
	 * entries added here.
	 */
	private final Map<String, Object> contextMap;

	/**
	 * Lowered after each render, so the first node gets 10000 and the next 9999, giving earlier
	 * nodes the higher stacking order.
	 */
	private int zindex = 10000;

	public TreeNodeRenderer(Map<String, Object> context,
			final String velocityTemplatePath, final String currentSpace,
			final List permittedSpaces) {
		this.velocityTemplatePath = velocityTemplatePath;
		// A null context is replaced by the default macro Velocity context.
		if (context == null) {
			contextMap = MacroUtils.defaultVelocityContext();
		} else {
			contextMap = context;
		}

		contextMap.put("user", AuthenticatedUserThreadLocal.getUser());
		contextMap.put("treeNodeRenderer", this);
		contextMap.put("labelManager", ComponentManager.getLabelManager());
		contextMap.put("permissionManager", ComponentManager
				.getPermissionManager());
		contextMap.put("view", Permission.VIEW);

		contextMap.put("nodeHelper", new NodeHelper(currentSpace,
				permittedSpaces));
	}

	public String renderTreeNode(TreeNode node) {
		contextMap.put("node", node);
		contextMap.put("zindex", zindex--);
		// Render using the given template file
		return VelocityUtils.getRenderedTemplate(this.velocityTemplatePath,
				contextMap);
	}

}
