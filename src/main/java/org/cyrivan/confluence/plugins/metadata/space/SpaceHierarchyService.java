/*
 * Builds SpaceDetails trees from the Parent metadata of spaces: buildParentHierarchy walks up from
 * one space to its root, and buildChildrenHierarchy inverts the parent links of a given list of
 * spaces to grow a tree downward from one key. Both keep a list of processed keys, so a loop in
 * the links ends the walk with a logged error rather than recursing forever. userSpaceDetails
 * persists between calls: once a parent walk passes a space flagged as the users space, later
 * personal spaces with no Parent hang under it.
 */
package org.cyrivan.confluence.plugins.metadata.space;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.cyrivan.confluence.utils.ContentService;

@Slf4j
public class SpaceHierarchyService {

    private final ContentService contentService;
    private final SpaceManager spaceManager;
    private SpaceDetails userSpaceDetails;

    public SpaceHierarchyService(ContentService contentService, SpaceManager spaceManager) {
        this.contentService = contentService;
        this.spaceManager = spaceManager;
    }

    public SpaceDetails buildParentHierarchy(String spaceKey) {
        return buildParentHierarchy(spaceKey, new ArrayList<>());
    }

    private SpaceDetails buildParentHierarchy(String spaceKey, List<String> processed) {
        Space space = spaceManager.getSpace(spaceKey);
        if (space == null) {
            // An unknown key ends the chain with all-null details.
            return new SpaceDetails(null, null, null);
        }

        SpaceDetails spaceDetails = new SpaceDetails(spaceKey, space.getName(), space.getUrlPath());

        Space parent = SpaceUtils.getParentSpace(contentService, space);
        String parentKey = null;

        // missing parent for personal space connects the space to the "Users Space" hierarhcy
        if (parent == null && space.isPersonal() && userSpaceDetails != null) {
            parentKey = userSpaceDetails.getSpaceKey();
        }
        if (parentKey == null && parent != null) {
            parentKey = parent.getKey();
        }

        // processed holds only explicit parent keys taken in this walk, not the start key. With
        // A's parent B and B's parent A, starting at A adds B, then A, and stops at the second A,
        // giving A, B, A.
        if (processed.contains(parentKey)) {
            log.error("Space " + parentKey + " is already in the hierarchy and won't be set as parent of " + spaceKey + "." +
                    " Review the hierarchy to prevent loops. This space hierarchy me be incomplete.");
            return spaceDetails;
        }

        if (parent != null) {
            processed.add(parentKey);
        }
        spaceDetails.setParent(buildParentHierarchy(parentKey, processed));

        // Runs after the parent chain is built, so it only affects later walks.
        if (SpaceUtils.isUsersSpace(contentService, space)) {
            userSpaceDetails = spaceDetails;
        }

        return spaceDetails;
    }

    public SpaceDetails buildChildrenHierarchy(String spaceKey, List<Space> spaces) {
        Map<String, String> parentsMap = new HashMap<>();
        // Maps each listed space that has a Parent to its parent key; spaces outside the list are
        // never children.
        spaces.stream().forEach(space -> {
            Space parent = SpaceUtils.getParentSpace(contentService, space);
            if (parent != null) {
                parentsMap.put(space.getKey(), parent.getKey());
            }
        });

        Map<String, List<String>> childrenMap = new HashMap<>();
        processChild(childrenMap, parentsMap, spaceKey);
        return buildChildrenHierarchy(spaceKey, childrenMap, new ArrayList<>());
    }

    private void processChild(Map<String, List<String>> childrenMap, Map<String, String> parentsMap, String spaceKey) {
        // Scans every entry of the parent map for each visited key.
        List<String> childrenKeys = findChildren(spaceKey, parentsMap);

        if (!childrenMap.containsKey(spaceKey)) { // this has 2 objectives:
            // 1.) prevent endless loop in case child.parentKey = child.key
            // 2.) skip processing a node again in case it appears as a child more that once
            childrenMap.put(spaceKey, childrenKeys);
            childrenKeys.stream().forEach(key -> processChild(childrenMap, parentsMap, key));
        }
    }

    private List<String> findChildren(String spaceKey, Map<String, String> parentsMap) {
        return parentsMap.entrySet().stream().
                filter(entry -> spaceKey.equals(entry.getValue())).
                map(Map.Entry::getKey).collect(Collectors.toList());
    }

    private SpaceDetails buildChildrenHierarchy(String spaceKey, Map<String, List<String>> childrenMap, List<String> processed) {
        SpaceDetails spaceDetails;

        // A key reached a second time yields null, which the caller skips, so each space appears
        // once.
        if (processed.contains(spaceKey)) {
            log.error("Space " + spaceKey + " is already in the hierarchy and won't be added again." +
                    " Review the hierarchy to prevent loops. This space hierarchy me be incomplete.");
            spaceDetails = null;
        } else {
            Space space = spaceManager.getSpace(spaceKey);
            if (space != null) {
                processed.add(spaceKey);

                spaceDetails = new SpaceDetails(spaceKey, space.getName(), space.getUrlPath());

                // processChild has stored a list for every key reachable from the root, so this
                // lookup is not null there.
                List<String> children = childrenMap.get(spaceKey);
                children.stream().forEach(child -> {
                    SpaceDetails childHierarchy = buildChildrenHierarchy(child, childrenMap, processed);
                    if (childHierarchy != null) {
                        spaceDetails.addChildren(childHierarchy);
                    }
                });
            } else {
                // A missing space still becomes a child entry, with all-null details.
                spaceDetails = new SpaceDetails(null, null, null);
            }
        }

        return spaceDetails;
    }

}
