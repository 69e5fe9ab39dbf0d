// Stand-in for the host's crowd Restriction builder: Restriction.on(property).containing(value).
package com.atlassian.crowd.search.builder;

import com.atlassian.crowd.search.query.entity.restriction.Property;
import com.atlassian.crowd.search.query.entity.restriction.PropertyRestriction;

public class Restriction<T> {

    private final Property<T> property;

    private Restriction(Property<T> property) {
        this.property = property;
    }

    public static <T> Restriction<T> on(Property<T> property) {
        return new Restriction<>(property);
    }

    /**
     * Crowd's builder also offers exactlyMatching, startingWith and other match modes.
     */
    public PropertyRestriction<T> containing(T value) {
        return new PropertyRestriction<>(property, value);
    }
}
