// Stand-in for the host's ConfluenceUser: a site user that may be deactivated.
package com.atlassian.confluence.user;

import com.atlassian.user.User;

/**
 * Confluence declares ConfluenceUser as an interface, but this stub makes it a concrete class.
 */
public class ConfluenceUser implements User {

    private final String name;
    private final String fullName;
    private final String email;
    private boolean active = true;

    public ConfluenceUser(String name, String fullName, String email) {
        this.name = name;
        this.fullName = fullName;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }

    public String getEmail() {
        return email;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
