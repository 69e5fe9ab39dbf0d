// Stand-in for the host's UserAccessor: the site's users, kept in memory by name.
package com.atlassian.confluence.user;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class UserAccessor {

    private final Map<String, ConfluenceUser> users = new TreeMap<>();

    public ConfluenceUser createUser(String name, String fullName, String email) {
        ConfluenceUser user = new ConfluenceUser(name, fullName, email);
        users.put(name, user);
        return user;
    }

    public ConfluenceUser getUserByName(String name) {
        return name == null ? null : users.get(name);
    }

    /** All users, sorted by name. */
    public List<ConfluenceUser> getUsers() {
        return new ArrayList<>(users.values());
    }
}
