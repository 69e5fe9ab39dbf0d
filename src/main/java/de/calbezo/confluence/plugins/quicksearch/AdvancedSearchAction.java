/*
 * Runs the site search with an optional space filter: execute builds a space hierarchy from the
 * spaces the current user may see, then delegates to the inherited search. When subspaces are
 * requested or the top-level key resolves to a space, it first swaps in an
 * AdvancedSearchBuilderDelegator that wraps the builder injected through
 * setPredefinedSearchBuilder. The injected builder and space manager are kept in fields, so the
 * setters must run before execute.
 */
package de.calbezo.confluence.plugins.quicksearch;

import com.atlassian.confluence.search.actions.SearchSiteAction;
import com.atlassian.confluence.search.service.PredefinedSearchBuilder;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.user.User;

import de.calbezo.confluence.plugins.configuration.ConfigureHierarchyHelper;
import de.calbezo.confluence.plugins.displaysubspace.HierarchyBuilder;
import de.calbezo.confluence.plugins.displaysubspace.TreeNode;
import de.calbezo.confluence.plugins.util.ComponentManager;

import java.util.Collection;
import java.util.List;

/**
 *
 * Overrides {@link SearchSiteAction} to support filtering of spaces and to provide a displayable hierarchy 
 * to limit search spaces. 
 */
public class AdvancedSearchAction extends SearchSiteAction {
	
	private boolean includeSubspaces;
	
	private PredefinedSearchBuilder defaultPredefinedSearchBuilder;
	
	private Collection<TreeNode> hierarchy;
	
	private SpaceManager spaceManager;
	
	private String topLevelSpacekey;
	
	/**
	 * Executes the search. 
	 * If hierarchical search or a top level space is set, the default search builder will be replaced by a 
	 * builder that filters search spaces.
	 */
	@Override
	public String execute() throws Exception {
		
		// The hierarchy is rebuilt on every request from the spaces the authenticated user is
		// permitted to see.
		HierarchyBuilder hierarchyBuilder = ConfigureHierarchyHelper.getHierarchyBuilder();
		User user = AuthenticatedUserThreadLocal.getUser();
		List permittedSpaces = ComponentManager.getSpaceManager().getPermittedSpaces(user);
		
		// init must run before getHierarchy here and before the delegator looks up nodes with
		// getNodeFromKey.
		hierarchyBuilder.init(permittedSpaces);
		this.hierarchy = hierarchyBuilder.getHierarchy();
		
		// When the key resolves to no space, topLevelSpace is null and only includeSubspaces can
		// turn on the filtering builder.
		Space topLevelSpace = spaceManager.getSpace(topLevelSpacekey);
		if (includeSubspaces || topLevelSpace != null) {
			// Calls the superclass setter directly so defaultPredefinedSearchBuilder keeps the
			// injected builder and the delegator never wraps another delegator.
			super.setPredefinedSearchBuilder(new AdvancedSearchBuilderDelegator(defaultPredefinedSearchBuilder, hierarchyBuilder, topLevelSpace));
		}
		
		return super.execute();
	}
	
	@Override
	public void setPredefinedSearchBuilder(PredefinedSearchBuilder predefinedSearchBuilder) {
		// Remembers the injected builder as the delegate for a later filtering wrapper, while
		// still giving it to the superclass as the default.
		this.defaultPredefinedSearchBuilder = predefinedSearchBuilder;
		super.setPredefinedSearchBuilder(predefinedSearchBuilder);
	}
	
	public void setIncludeSubspaces(boolean includeSubspaces) {
		this.includeSubspaces = includeSubspaces;
	}

	public boolean isIncludeSubspaces() {
		return includeSubspaces;
	}
	
	public void setHierarchy(Collection<TreeNode> hierarchy) {
		this.hierarchy = hierarchy;
	}

	public Collection<TreeNode> getHierarchy() {
		return hierarchy;
	}

	@Override
	public void setSpaceManager(SpaceManager spaceManager) {
		super.setSpaceManager(spaceManager);
		// A local reference is kept because execute resolves topLevelSpacekey through it.
		this.spaceManager = spaceManager;
	}

	public SpaceManager getSpaceManager() {
		return spaceManager;
	}

	public void setTopLevelSpacekey(String topLevelSpacekey) {
		this.topLevelSpacekey = topLevelSpacekey;
	}

	public String getTopLevelSpacekey() {
		return topLevelSpacekey;
	}
}
