// Stand-in for the host's UserManager: looks users up in the UserAccessor's store.
package com.atlassian.user;

import com.atlassian.confluence.user.UserAccessor;

public class UserManager {

    private final UserAccessor userAccessor;

    public UserManager(UserAccessor userAccessor) {
        this.userAccessor = userAccessor;
    }

    /** Null for an unknown name; a missing name cannot be looked up. */
    public User getUser(String name) throws EntityException {
        if (name == null || name.isBlank()) {
            throw new EntityException("No user name given");
        }
        return userAccessor.getUserByName(name);
    }
}
