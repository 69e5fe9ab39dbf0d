/*
 * Base action for the plugin's configuration screens, holding a link list, a hierarchy builder and
 * a tree node renderer that pages read through getters. doDefault prepares the form by calling
 * setUp and loading the stored links; subclasses call setUp themselves before the builder or
 * renderer is used. setUp fetches the current user's permitted spaces and gives the same list to
 * both the builder and the renderer. success starts false and is set by subclasses after saving.
 */
package de.calbezo.confluence.plugins.configuration;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.user.User;

import de.calbezo.confluence.plugins.addlink.Link;
import de.calbezo.confluence.plugins.displaysubspace.HierarchyBuilder;
import de.calbezo.confluence.plugins.displaysubspace.TreeNodeRenderer;
import de.calbezo.confluence.plugins.util.ComponentManager;

import java.util.List;

public class ConfigurationAction extends ConfluenceActionSupport {

	/**
	 * Null until doDefault loads it or a subclass sets it; AddLinkAction builds the list from the
	 * request while it is null.
	 */
	private List<Link> links;

	private TreeNodeRenderer treeNodeRenderer;

	private HierarchyBuilder hierarchyBuilder;

	private boolean success = false;

	private static final long serialVersionUID = -7644737820456326906L;

	@Override
	public String doDefault() throws Exception {
		setUp();
		// An empty store yields an empty list rather than null.
		setLinks(StaticLinkHelper.loadLinks());
		return super.doDefault();
	}

	/**
	 * Each call replaces the builder and renderer with new instances for the user bound to the
	 * current thread.
	 */
	protected void setUp() {
		User user = AuthenticatedUserThreadLocal.getUser();
		List permittedSpaces = ComponentManager.getSpaceManager()
				.getPermittedSpaces(user);
		setHierarchyBuilder(ConfigureHierarchyHelper.getHierarchyBuilder());
		// The builder is initialised with the same permitted-spaces list the renderer receives
		// below.
		getHierarchyBuilder().init(permittedSpaces);
		treeNodeRenderer = new TreeNodeRenderer(
				null,
				"calbezo_plugins/createsubspace/manual_hierarchy/vm/treeNode.vm",
				null, permittedSpaces);
	}

	public TreeNodeRenderer getTreeNodeRenderer() {
		return treeNodeRenderer;
	}

	public void setTreeNodeRenderer(TreeNodeRenderer treeNodeRenderer) {
		this.treeNodeRenderer = treeNodeRenderer;
	}

	public List<Link> getLinks() {
		return links;
	}

	public void setLinks(List<Link> links) {
		this.links = links;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean val) {
		success = val;
	}

	public void setHierarchyBuilder(HierarchyBuilder hierarchyBuilder) {
		this.hierarchyBuilder = hierarchyBuilder;
	}

	public HierarchyBuilder getHierarchyBuilder() {
		return hierarchyBuilder;
	}

}
