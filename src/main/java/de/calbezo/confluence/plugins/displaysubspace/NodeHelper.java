/*
 * Answers per-node questions for rendering: whether the user may see a node's space, and whether a
 * node or any of its descendants is the active space.
 */
package de.calbezo.confluence.plugins.displaysubspace;

import java.util.List;

public class NodeHelper {


    private final String activeSpace;
    private final List permittedSpaces;

    public NodeHelper(String activeSpace, List permittedSpaces) {
      this.activeSpace = activeSpace;
      this.permittedSpaces = permittedSpaces;
    }

    public boolean isVisible(TreeNode node){
        return permittedSpaces.contains(node.getSpace());
    }

    public boolean isActive(TreeNode node){
        return activeSpace!=null&&node.getSpace().getKey().equals(activeSpace);
    }

    /**
     * Searches depth-first through all descendants and stops at the first one whose key equals
     * activeSpace; it returns false when activeSpace is null.
     */
    public boolean hasChildInContext(TreeNode node){
        boolean result = false;
        for(TreeNode child : node.getChildren()){
            if(isActive(child)) {
                result = true;
            }else {
                result = hasChildInContext(child);
            }
            if(result)
              return true;
        }
        return false;
    }
}
