/*
 * Represents one space as a node of a parent-linked tree whose children are kept in a TreeSet
 * ordered by the given TreeNodeComparator. Level and path are computed on demand by walking the
 * parent links up to the root.
 */
package de.calbezo.confluence.plugins.displaysubspace;

import com.atlassian.confluence.spaces.Space;

import java.util.ArrayList;
import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

public class TreeNode
{

	private Space space;

	private Collection<TreeNode> children;

	private TreeNode parentNode;

	public TreeNode(Space space, TreeNodeComparator comparator)
	{
		this(space, comparator, null);
	}

	public TreeNode(Space space, TreeNodeComparator comparator, TreeNode parent)
	{
		this.space = space;

		// The comparator returns 0 only for nodes of the same space, so one space is never held
		// twice; with mixed sort it reads the node level, so a node's parent should be set before
		// the node is added.
		this.children = new TreeSet<TreeNode>(comparator);
		this.parentNode = parent;
	}

	public TreeNode getParentNode()
	{
		return parentNode;
	}

	public boolean hasParentNode()
	{
		return parentNode != null;
	}

	public void setParentNode(TreeNode node)
	{
		this.parentNode = node;
	}

	public Collection<TreeNode> getChildren()
	{
		return children;
	}

	public void setChildren(SortedSet<TreeNode> children)
	{
		this.children = children;
	}

	public void setSpace(Space space)
	{
		this.space = space;
	}

	public Space getSpace()
	{
		return space;
	}

	/**
	 * Recursive: a root is level 0, its child 1, a grandchild 2.
	 */
	public int getNodeLevel()
	{
		if (this.parentNode != null)
		{
			return this.parentNode.getNodeLevel() + 1;
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Returns the nodes root first, ending with this one; for a chain A, B, C, calling it on C
	 * gives [A, B, C].
	 */
	public Collection<TreeNode> getPath()
	{
		Collection<TreeNode> path = new ArrayList<TreeNode>();
		if (this.parentNode != null)
		{
			path = this.parentNode.getPath();
		}
		path.add(this);
		return path;
	}

	public String toString()
	{
		return this.space.getKey();
	}

}
