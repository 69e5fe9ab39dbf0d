// Stand-in for the host's crowd EntityQuery: what to look for, the restriction and the most results wanted.
package com.atlassian.crowd.search.query.entity;

import com.atlassian.crowd.search.EntityDescriptor;
import com.atlassian.crowd.search.query.entity.restriction.PropertyRestriction;

public class EntityQuery<T> {

    private final Class<T> returnType;
    private final EntityDescriptor entityDescriptor;
    private final PropertyRestriction<?> restriction;
    private final int maxResults;

    /** A null restriction matches every entity. */
    public EntityQuery(Class<T> returnType, EntityDescriptor entityDescriptor, PropertyRestriction<?> restriction, int maxResults) {
        this.returnType = returnType;
        this.entityDescriptor = entityDescriptor;
        this.restriction = restriction;
        this.maxResults = maxResults;
    }

    public Class<T> getReturnType() {
        return returnType;
    }

    public EntityDescriptor getEntityDescriptor() {
        return entityDescriptor;
    }

    public PropertyRestriction<?> getSearchRestriction() {
        return restriction;
    }

    public int getMaxResults() {
        return maxResults;
    }
}
