/*
 * Wraps a PredefinedSearchBuilder so that site searches cover whole space subtrees; every other
 * method passes its arguments unchanged to the wrapped builder. buildSiteSearch looks up nodes in
 * the HierarchyBuilder given at construction, which must already be initialised. It collects the
 * key of each node and all its descendants through QuickSearchUtil, writes that set back into the
 * query parameters and then delegates.
 */
package de.calbezo.confluence.plugins.quicksearch;

import com.atlassian.confluence.search.service.PredefinedSearchBuilder;
import com.atlassian.confluence.search.service.RecentUpdateQueryParameters;
import com.atlassian.confluence.search.service.SearchQueryParameters;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.Search;
import com.atlassian.confluence.spaces.Space;

import de.calbezo.confluence.plugins.displaysubspace.HierarchyBuilder;
import de.calbezo.confluence.plugins.displaysubspace.TreeNode;

import java.util.HashSet;
import java.util.Set;

/**
 *
 * Builds search within subspaces.
 */
public class AdvancedSearchBuilderDelegator implements PredefinedSearchBuilder {
	
	private final PredefinedSearchBuilder delegateSearchBuilder;
	
	/**
	 * When null, the space keys requested in the query parameters are expanded instead.
	 */
	private final Space topLevelSpace;
	
	private final HierarchyBuilder hierarchyBuilder;
	
	public AdvancedSearchBuilderDelegator(PredefinedSearchBuilder defaultPredefinedSearchBuilder, HierarchyBuilder hierarchyBuilder, Space topLevelSpace) {
		this.delegateSearchBuilder = defaultPredefinedSearchBuilder;
		this.topLevelSpace = topLevelSpace;
		this.hierarchyBuilder = hierarchyBuilder;
	}

	/**
	 * Creates a {@link ISearch} using delegate {@link PredefinedSearchBuilder}
	 */
	public ISearch buildRecentUpdateSearch(RecentUpdateQueryParameters recentUpdateQueryParameters, int startIndex, int numberOfResults) {
		return delegateSearchBuilder.buildRecentUpdateSearch(recentUpdateQueryParameters, startIndex, numberOfResults);
	}

	/**
	 * Extends parameters with all spaces of the subtrees and creates a {@link ISearch} using delegate.
	 */
	public ISearch buildSiteSearch(SearchQueryParameters searchQueryParams, int startIndex, int pageSize) {
		
		// Example: if top-level space A has children B and C and C has child D, the set becomes
		// {A, B, C, D}; the set also drops duplicates from overlapping subtrees.
		Set<String> subspacesSpacekeys = new HashSet<String>();
		
		
		// A top-level space overrides the requested keys entirely; only its subtree is searched.
		if (topLevelSpace != null) {
			subspacesSpacekeys.addAll(QuickSearchUtil.getSpacesFromTreeNode(hierarchyBuilder.getNodeFromKey(topLevelSpace.getKey())));
		} else {
		
			Set<String> spaceKeys = searchQueryParams.getSpaceKeys();
			
			// With no requested keys the set stays empty; a lookup that yields a null node
			// contributes no keys, since QuickSearchUtil returns an empty set for null.
			if (spaceKeys != null) {
				for (String spaceKey : spaceKeys) {
					TreeNode curr = hierarchyBuilder.getNodeFromKey(spaceKey);
					subspacesSpacekeys.addAll(QuickSearchUtil.getSpacesFromTreeNode(curr));
				}
			}
		}
		// The caller's parameter object is changed in place, so the expanded keys replace the
		// requested ones for any later use of that object.
		searchQueryParams.setSpaceKeys(subspacesSpacekeys);
		return delegateSearchBuilder.buildSiteSearch(searchQueryParams, startIndex, pageSize);
	}

	/**
	 * Creates a {@link ISearch} using delegate {@link PredefinedSearchBuilder}
	 */
	public ISearch buildUsersSearch(String query, int maxResults) {
		return delegateSearchBuilder.buildUsersSearch(query, maxResults);
	}

	/**
	 * Creates a {@link Search} using delegate {@link PredefinedSearchBuilder}
	 */
	public Search siteSearch(SearchQueryParameters searchQueryParams, int startIndex, int pageSize) {
		// Unlike buildSiteSearch, passes the parameters on without expanding space keys.
		return delegateSearchBuilder.siteSearch(searchQueryParams, startIndex, pageSize);
	}

	/**
	 * Creates a {@link Search} using delegate {@link PredefinedSearchBuilder}
	 */
	public Search usersSearch(String query, int maxResults) {
		return delegateSearchBuilder.usersSearch(query, maxResults);
	}
}
