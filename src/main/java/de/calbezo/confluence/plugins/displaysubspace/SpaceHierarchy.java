package de.calbezo.confluence.plugins.displaysubspace;

import com.atlassian.confluence.spaces.Space;

import java.util.Collection;

public class SpaceHierarchy {

    private final TreeNode root;

    /**
     * Creates an empty hierarchy with a root node that holds an empty space.
     */
    public SpaceHierarchy(TreeNodeComparator comparator) {
        // The root is a placeholder and is never returned; only its children are.
        this.root = new TreeNode(new Space(), comparator);
    }


    /**
     * Inserts the TreeNode in the hierarchy, if a parent is given
     * under the parent Node else under the root node.
     */
    public void insertNode(TreeNode node, TreeNode parent) {
        // Null parent means a top-level node; duplicates are not checked.
        if(parent == null){
            root.getChildren().add(node);
        }else {
            parent.getChildren().add(node);
        }
    }

    /**
     * @return the top-level nodes of the hierarchy
     */
    public Collection<TreeNode> getHierarchy(){
        return root.getChildren();
    }
    public Collection<TreeNode> getHierarchy(TreeNode node){
        return node.getChildren();
    }
}
