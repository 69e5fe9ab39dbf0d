package de.calbezo.confluence.plugins.quicksearch;

import de.calbezo.confluence.plugins.displaysubspace.TreeNode;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 *
 * Provides functions for searching and filtering.
 */
public class QuickSearchUtil {

	/**
	 * Generates a list of all spacekeys contained in the subtree with the given {@link TreeNode}
	 */
	public static Collection<String> getSpacesFromTreeNode(TreeNode treeNode) {

		Set<String> resultSet = new HashSet<String>();

		// A null node yields an empty set instead of an error, so keys without a node add nothing.
		if (treeNode != null) {
			resultSet.add(treeNode.getSpace().getKey());
	
			for (TreeNode currNode: treeNode.getChildren()) {
				// Recurses once per tree level; the set merges any key reached more than once.
				resultSet.addAll(getSpacesFromTreeNode(currNode));
			}
		}
		return resultSet;
	}
}
