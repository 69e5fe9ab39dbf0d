/*
 * Turns a flat list of spaces into a tree of TreeNodes by attaching each space under the node of
 * the parent space that CreateSubSpaceUtils reports for it. The depth, parentSpace and showRoot
 * setters must be called before init, which reads them while it consumes the list in repeated
 * passes. Spaces the user may not see are stashed and inserted only when a visible descendant
 * needs them as an anchor. Inserted nodes are cached by space key, so getHierarchy and
 * getNodeFromKey give results only after init.
 */
package de.calbezo.confluence.plugins.displaysubspace;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceType;

import de.calbezo.confluence.plugins.createsubspace.CreateSubSpaceUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class HierarchyBuilder {

    /**
     * Maps a space key to its inserted node; a space counts as placed only once it is here.
     */
    private final HashMap<String, TreeNode> treeNodeCache;
    private final SpaceHierarchy spaceHierarchy;
    private final TreeNodeComparator comparator;
    /**
     * Holds spaces missing from the permitted list, by key, so that a permitted descendant can
     * pull them into the tree.
     */
    private final Map<String, Space> temporarySaved = new HashMap<String, Space>();

    /**
     * Deepest node level that is kept; -1 means no limit.
     */
    private int hierarchyDepth;
    private Space parentSpace;
    private boolean showRoot;

    private final List<Space> spaces;
    private List<Space> permittedSpaces;

    private final static Logger LOG = Logger.getLogger(HierarchyBuilder.class);

    /**
     * Use the HierarchyBuilder to build a SpaceHierarchy. with the method init
     * @param spaces the spaces to iterate over
     * @param sort the sort criterion passed to the TreeNodeComparator
     */
    public HierarchyBuilder(List<Space> spaces, String sort) {
        this.treeNodeCache = new HashMap<String, TreeNode>();
        this.comparator = new TreeNodeComparator(sort);
        this.spaceHierarchy = new SpaceHierarchy(comparator);

        // With -1 and null, the whole tree is built at unlimited depth unless the setters change
        // these values before init.
        this.setHierarchyDepth(-1);
        this.setParentSpace(null);

        // The list itself is kept, and buildHierarchy removes entries from it.
        this.spaces = spaces;
    }

    /**
     *  Builds the SpaceHierarchy. With this init you can access a TreeNode hierarchy
     *  with the getHierarchy method
     *
     * @param permittedSpaces the spaces the current user is permitted to see
     */
    public void init(List permittedSpaces) {
        this.permittedSpaces = permittedSpaces;
        buildHierarchy(spaces);
    }

    private void buildHierarchy(List<Space> spaces) {
        // Several passes are needed because a child can come before its parent: with [child,
        // parent], the first pass inserts the parent and leaves the child, and the second pass
        // inserts the child.
        while (!spaces.isEmpty()) {
            int spacesSize = spaces.size();
            for (Iterator<Space> iterator = spaces.iterator(); iterator.hasNext();) {
                Space space = iterator.next();
                // insert runs first; the cycle and global-parent checks only decide whether a
                // space that could not be placed is dropped rather than retried.
                if (insert(space) || hasCyclicReference(space) || !parentIsGlobalSpace(space)){
                    iterator.remove();
                }
            }
            // If a pass removed nothing, the remaining spaces can never be placed, so the loop
            // logs them and ends instead of spinning.
            if (spaces.size() == spacesSize){
                String spaceNames ="";
                for (Iterator<Space> iterator2 = spaces.iterator();  iterator2.hasNext();) {
                    Space space = iterator2.next();
                    spaceNames = spaceNames.concat(space.getName());
                    if(iterator2.hasNext()){
                        spaceNames = spaceNames.concat(", ");
                    }
                }
                LOG.debug("Unable to add space \"" + spaceNames + "\" in space hierarchy.");
                break;
            }
        }

    }

    public Collection<TreeNode> getHierarchy() {
        return spaceHierarchy.getHierarchy();
    }

    private boolean insert(Space space){

        Space parent = CreateSubSpaceUtils.getParentSpace(space);

        // A hidden space reports success so that the pass drops it; it waits in the stash.
        boolean permitted = permittedSpaces.contains(space);
        if(!permitted) {
            temporarySaved.put(space.getKey(), space);
            return true;
        }

        // A stashed parent is inserted now, together with its stashed ancestors, so that this
        // visible child has a cached node to go under.
        if(parent != null && temporarySaved.get(parent.getKey()) != null){
            reIntegrateTemps(parent);
        }

        boolean inserted = true;
        // A top-level space is added only when no parentSpace is set, or when it is parentSpace
        // itself and showRoot is on; otherwise inserted stays true and the space is dropped.
        if(parent == null) {
            if(parentSpace == null || parentSpace != null && parentSpace == space && showRoot)
                inserted = insertSpace(space);
        }else {
            // The space goes under a cached parent; otherwise, with a parentSpace set, the root
            // space (showRoot) or its direct children (no showRoot) become top-level nodes, and
            // anything else returns false and is retried in the next pass.
            if( treeNodeCache.containsKey(parent.getKey())) {
                inserted = insertSpace(space, treeNodeCache.get(parent.getKey()));
            }else if(parentSpace != null&&( space.getId() == parentSpace.getId() && showRoot
                    || parent.getId() == parentSpace.getId()&& !showRoot)){
                inserted = insertSpace(space);
            }else{
                inserted = false;
            }
        }
        return inserted;
    }

    private void reIntegrateTemps(Space parent){

        Space parentOfParent = CreateSubSpaceUtils.getParentSpace(parent);

        // Ancestors are handled first so that each stashed space finds its own parent already
        // cached.
        if(parentOfParent != null && temporarySaved.get(parentOfParent.getKey()) != null){
            reIntegrateTemps(parentOfParent);
        }
        // Leaves the stash only when inserted; while its own parent is not in the cache it stays,
        // so a later pass can insert it.
        if(parentOfParent == null){
            insertSpace(temporarySaved.remove(parent.getKey()));
        }else if( treeNodeCache.containsKey(parentOfParent.getKey())) {
            insertSpace(temporarySaved.remove(parent.getKey()), treeNodeCache.get(parentOfParent.getKey()));
        }
    }

    private boolean hasCyclicReference(Space space){
        boolean check = CreateSubSpaceUtils.hasCyclicReference(CreateSubSpaceUtils.getParentSpace(space), space);
        if(check)
            LOG.warn("The space \"" + space.getName() + "\" has a cycle reference and will be removed.");
        return check;
    }

    private boolean parentIsGlobalSpace(Space space) {
        boolean check = SpaceType.isGlobal(CreateSubSpaceUtils.getParentSpace(space));
        if(!check)
            LOG.debug("The space \"" + space.getName() + "\" references to a non global space.");
        return check;
    }

    private boolean insertSpace(Space space,TreeNode parent){
        TreeNode node = new TreeNode(space, comparator, parent);
        int nodeLevel = node.getNodeLevel();
        // A node below the depth limit is skipped but reported as inserted, so it leaves the
        // pending list and is never cached, and its descendants then find no cached parent.
        if(hierarchyDepth>-1 && nodeLevel > hierarchyDepth)
            return true;
        treeNodeCache.put(space.getKey(), node);
        spaceHierarchy.insertNode(node, parent);
        return true;
    }


    private boolean insertSpace(Space space){
        return insertSpace(space, null);
    }

    //****************************************************
    //****************** Getter and Setter ***************
    //****************************************************

    public Space getParentSpace() {
        return parentSpace;
    }

    public int getHierarchyDepth() {
        return hierarchyDepth;
    }

    public void setHierarchyDepth(int hierarchyDepth) {
        this.hierarchyDepth = hierarchyDepth;
    }

    public void setParentSpace(Space parentSpace) {
        this.parentSpace = parentSpace;
    }

    public void setShowRoot(boolean withRoot) {
        showRoot = withRoot;
    }

    public boolean isShowRoot(){
        return showRoot;
    }

    /**
     * Returns null for any space that init did not insert.
     */
    public TreeNode getNodeFromKey(String currentSpace) {
        return treeNodeCache.get(currentSpace);
    }
 }
