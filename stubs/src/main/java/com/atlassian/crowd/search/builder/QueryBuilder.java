// Stand-in for the host's crowd QueryBuilder: queryFor(type, entity).with(restriction).returningAtMost(n).
package com.atlassian.crowd.search.builder;

import com.atlassian.crowd.search.EntityDescriptor;
import com.atlassian.crowd.search.query.entity.EntityQuery;
import com.atlassian.crowd.search.query.entity.restriction.PropertyRestriction;

public class QueryBuilder<T> {

    private final Class<T> returnType;
    private final EntityDescriptor entityDescriptor;
    private PropertyRestriction<?> restriction;

    private QueryBuilder(Class<T> returnType, EntityDescriptor entityDescriptor) {
        this.returnType = returnType;
        this.entityDescriptor = entityDescriptor;
    }

    public static <T> QueryBuilder<T> queryFor(Class<T> returnType, EntityDescriptor entityDescriptor) {
        return new QueryBuilder<>(returnType, entityDescriptor);
    }

    /**
     * Changes and returns this same builder; Crowd's with returns a new partial query instead.
     */
    public QueryBuilder<T> with(PropertyRestriction<?> restriction) {
        this.restriction = restriction;
        return this;
    }

    public EntityQuery<T> returningAtMost(int maxResults) {
        return new EntityQuery<>(returnType, entityDescriptor, restriction, maxResults);
    }
}
