// Stand-in for the host's CrowdService: searches the site's users.
package com.atlassian.crowd.embedded.api;

import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.crowd.search.query.entity.EntityQuery;

import java.util.ArrayList;
import java.util.List;

public class CrowdService {

    private final UserAccessor userAccessor;

    public CrowdService(UserAccessor userAccessor) {
        this.userAccessor = userAccessor;
    }

    /** The matching users sorted by name, as names when String is asked for, else as users. */
    public <T> Iterable<T> search(EntityQuery<T> query) {
        List<T> found = new ArrayList<>();
        if (!"USER".equals(query.getEntityDescriptor().getEntityType())) {
            return found;
        }
        for (ConfluenceUser user : userAccessor.getUsers()) {
            if (found.size() >= query.getMaxResults()) {
                break;
            }
            if (query.getSearchRestriction() == null || query.getSearchRestriction().matches(user)) {
                found.add(query.getReturnType().cast(query.getReturnType() == String.class ? user.getName() : user));
            }
        }
        return found;
    }
}
