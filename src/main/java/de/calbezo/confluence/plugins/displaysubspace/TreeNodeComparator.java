package de.calbezo.confluence.plugins.displaysubspace;

import java.util.Comparator;

import org.apache.commons.lang.StringUtils;

public class TreeNodeComparator implements Comparator<TreeNode>{
	public static final String TITLE = "title";
	public static final String CREATION = "creation";
	public static final String MODIFICATION = "modification";
	public static final String MIXED = "mixed";
	
	private final String sort;

	public TreeNodeComparator(final String sort) {
		this.sort=sort;
	}
	
	/**
	 * The sort value is matched case-insensitively. Null or unknown values sort by creation date.
	 */
	public int compare(TreeNode node1, TreeNode node2) {
		int cmp;
		if(StringUtils.equalsIgnoreCase(sort, MODIFICATION)){
			cmp = compareByModificationDate(node1, node2);
		}else if(StringUtils.equalsIgnoreCase(sort, TITLE)){
			cmp = compareByTitle(node1, node2);
		}else if(StringUtils.equalsIgnoreCase(sort, MIXED)){
			// Only node1's level is checked. Siblings in one child set share a parent, so they
			// share a level.
			if(node1.getNodeLevel() == 0){
				cmp = compareByModificationDate(node1, node2);
			}else{
				cmp = compareByTitle(node1, node2);
			}
		}else{
			cmp = compareByCreationDate(node1, node2);
		}
		
		/*
		 * If two nodes have the same sorting precedence but belong to different spaces, the first node is ranked after the second.
		 * This keeps tree nodes with same precedence in the tree, if these nodes are not identical.
		 * If both nodes belong to the same space, "0" is still the result, so the old node stays in the tree.
		 */
		
		if(cmp == 0 && !node1.getSpace().equals(node2.getSpace()))
		{
			// TreeMap compares the new node against existing ones, so a tied newcomer always lands
			// after the existing ties. Tied nodes therefore keep insertion order.
			cmp = 1;
		}
			
		return cmp;
	}

	private int compareByTitle(TreeNode node1, TreeNode node2) {
		return node1.getSpace().getName().compareToIgnoreCase(node2.getSpace().getName());
	}
	private int compareByCreationDate(TreeNode node1, TreeNode node2) {
		return node1.getSpace().getCreationDate().compareTo(node2.getSpace().getCreationDate());
	}
	private int compareByModificationDate(TreeNode node1, TreeNode node2) {
		return node1.getSpace().getLastModificationDate().compareTo(node2.getSpace().getLastModificationDate());
	}
}
