// Stand-in for the host's PersonalInformation: the profile content of one user.
package com.atlassian.confluence.user;

import com.atlassian.confluence.core.ContentEntityObject;

public class PersonalInformation extends ContentEntityObject {

    private final ConfluenceUser user;

    public PersonalInformation(ConfluenceUser user) {
        this.user = user;
        setCreator(user);
        setLastModifier(user);
    }

    public ConfluenceUser getUser() {
        return user;
    }

    @Override
    public String getTitle() {
        return user.getFullName();
    }

    @Override
    public String getType() {
        return "userinfo";
    }

    @Override
    public String getUrlPath() {
        return "/users/viewuserprofile.action?username=" + user.getName();
    }
}
