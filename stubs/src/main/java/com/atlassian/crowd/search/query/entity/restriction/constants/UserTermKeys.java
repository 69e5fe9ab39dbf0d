// Stand-in for the host's crowd UserTermKeys: the user properties searches can restrict on.
package com.atlassian.crowd.search.query.entity.restriction.constants;

import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.crowd.search.query.entity.restriction.Property;

public class UserTermKeys {

    public static final Property<Boolean> ACTIVE = new Property<>(ConfluenceUser::isActive);
}
