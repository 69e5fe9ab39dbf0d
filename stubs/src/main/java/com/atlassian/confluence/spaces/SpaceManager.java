// Stand-in for the host's SpaceManager: spaces kept in memory by key, in creation order.
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class SpaceManager {

    private final Map<String, Space> spaces = new LinkedHashMap<>();
    private final PermissionManager permissionManager;
    private final PageManager pageManager;

    public SpaceManager(PermissionManager permissionManager, PageManager pageManager) {
        this.permissionManager = permissionManager;
        this.pageManager = pageManager;
    }

    /** A global space with its description and a home page titled "Name Home", created now; no name: the key. */
    public Space createSpace(String key, String name, String description, ConfluenceUser creator) {
        Space space = new Space();
        space.setKey(key);
        space.setName(name != null && !name.isBlank() ? name : key);
        space.setCreator(creator);
        space.setLastModifier(creator);
        SpaceDescription spaceDescription = new SpaceDescription(space);
        spaceDescription.setBody(description);
        spaceDescription.setCreator(creator);
        spaceDescription.setLastModifier(creator);
        space.setDescription(spaceDescription);
        spaces.put(key, space);
        space.setHomePage(pageManager.createPage(space, space.getName() + " Home", "", null, creator));
        return space;
    }

    /** The user's personal space, keyed "~" + user name and named after the user. */
    public Space createPersonalSpace(ConfluenceUser user) {
        Space space = createSpace("~" + user.getName(), user.getFullName(), "", user);
        space.setSpaceType(SpaceType.PERSONAL);
        return space;
    }

    public Space getSpace(String key) {
        return key == null ? null : spaces.get(key);
    }

    /** A new list, which the caller may change. */
    public List<Space> getSpacesByType(SpaceType type) {
        return select(space -> space.getSpaceType() == type);
    }

    /** The spaces of every type that the user may view. */
    public List<Space> getPermittedSpaces(User user) {
        return select(space -> permissionManager.hasPermission(user, Permission.VIEW, space));
    }

    public List<Space> getSpacesEditableByUser(User user) {
        return select(space -> permissionManager.hasPermission(user, Permission.EDIT, space));
    }

    public List<Space> getPermittedSpacesInSpaceGroup(User user, SpaceGroup group) {
        return select(space -> space.getSpaceGroup() == group && permissionManager.hasPermission(user, Permission.VIEW, space));
    }

    public Space getPersonalSpace(ConfluenceUser user) {
        return user == null ? null : getSpace("~" + user.getName());
    }

    /** The key of the space holding the page or blog post with this id, null when there is none. */
    public String getSpaceFromPageId(long pageId) {
        AbstractPage page = pageManager.getAbstractPage(pageId);
        return page != null ? page.getSpaceKey() : null;
    }

    /** Removes the space with its pages and blog posts. */
    public void removeSpace(Space space) {
        if (space != null) {
            spaces.remove(space.getKey());
            pageManager.removeContentInSpace(space);
        }
    }

    private List<Space> select(Predicate<Space> condition) {
        List<Space> selected = new ArrayList<>();
        for (Space space : spaces.values()) {
            if (condition.test(space)) {
                selected.add(space);
            }
        }
        return selected;
    }
}
