// Stand-in for the host's crowd PropertyRestriction: users whose property holds a value.
package com.atlassian.crowd.search.query.entity.restriction;

import com.atlassian.confluence.user.ConfluenceUser;

public class PropertyRestriction<T> {

    private final Property<T> property;
    private final T value;

    public PropertyRestriction(Property<T> property, T value) {
        this.property = property;
        this.value = value;
    }

    /** Text properties contain the value, ignoring case; others equal it. */
    public boolean matches(ConfluenceUser user) {
        T actual = property.getValue(user);
        if (actual instanceof String && value instanceof String) {
            return ((String) actual).toLowerCase().contains(((String) value).toLowerCase());
        }
        return value.equals(actual);
    }
}
