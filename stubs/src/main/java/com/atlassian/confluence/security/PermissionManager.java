// Stand-in for the host's PermissionManager: site admins, space grants and page view restrictions in memory.
package com.atlassian.confluence.security;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceDescription;
import com.atlassian.confluence.user.PersonalInformation;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Anonymous access is off: a null user may do nothing. A site admin may do everything. In a
 * space, its creator and the users granted ADMINISTER may do everything; VIEW and EDIT are open
 * to every user until granted to some, then only to those (EDIT also needs VIEW). A restricted
 * page is viewable only by its listed users and the space's admins.
 */
public class PermissionManager {

    public static final Object TARGET_APPLICATION = "application";

    private final Set<String> siteAdmins = new HashSet<>();
    private final Map<String, Set<String>> spaceGrants = new HashMap<>();
    private final Map<Long, Set<String>> pageViewers = new HashMap<>();

    public void addSiteAdmin(User user) {
        siteAdmins.add(user.getName());
    }

    public void grant(Permission permission, Space space, User user) {
        spaceGrants.computeIfAbsent(permission + ":" + space.getKey(), key -> new HashSet<>()).add(user.getName());
    }

    public void restrictPageView(AbstractPage page, User user) {
        pageViewers.computeIfAbsent(page.getId(), id -> new HashSet<>()).add(user.getName());
    }

    /** A null target (a page that does not exist) gives no permission. */
    public boolean hasPermission(User user, Permission permission, Object target) {
        if (target == null) {
            return false;
        }
        if (user == null) {
            return false;
        }
        if (siteAdmins.contains(user.getName())) {
            return true;
        }
        if (target == TARGET_APPLICATION) {
            return permission == Permission.VIEW;
        }
        if (target instanceof Space) {
            return hasSpacePermission(user, permission, (Space) target);
        }
        if (target instanceof SpaceDescription) {
            return hasSpacePermission(user, permission, ((SpaceDescription) target).getSpace());
        }
        if (target instanceof AbstractPage) {
            AbstractPage page = (AbstractPage) target;
            Set<String> viewers = pageViewers.get(page.getId());
            if (viewers != null && !viewers.contains(user.getName())
                    && !hasSpacePermission(user, Permission.ADMINISTER, page.getSpace())) {
                return false;
            }
            return hasSpacePermission(user, permission, page.getSpace());
        }
        if (target instanceof PersonalInformation) {
            return permission == Permission.VIEW || ((PersonalInformation) target).getUser().getName().equals(user.getName());
        }
        return false;
    }

    private boolean hasSpacePermission(User user, Permission permission, Space space) {
        String name = user.getName();
        boolean admin = space.getCreator() != null && space.getCreator().getName().equals(name)
                || granted(Permission.ADMINISTER, space, name);
        if (admin || permission == Permission.ADMINISTER) {
            return admin;
        }
        boolean view = granted(Permission.VIEW, space, name);
        return permission == Permission.VIEW ? view : view && granted(Permission.EDIT, space, name);
    }

    /** True when the permission is granted to no one in the space (open) or to this user. */
    private boolean granted(Permission permission, Space space, String name) {
        Set<String> users = spaceGrants.get(permission + ":" + space.getKey());
        return permission != Permission.ADMINISTER && users == null || users != null && users.contains(name);
    }

    /** Signed-in users may create spaces; in a space, creating content needs EDIT there. */
    public boolean hasCreatePermission(User user, Object container, Class<?> typeToCreate) {
        if (container instanceof Space) {
            return hasPermission(user, Permission.EDIT, container);
        }
        return user != null && container == TARGET_APPLICATION && typeToCreate == Space.class;
    }

    /** A new list of the entities the user has the permission on. */
    public <T> List<T> getPermittedEntities(User user, Permission permission, List<T> entities) {
        List<T> permitted = new ArrayList<>();
        for (T entity : entities) {
            if (hasPermission(user, permission, entity)) {
                permitted.add(entity);
            }
        }
        return permitted;
    }
}
