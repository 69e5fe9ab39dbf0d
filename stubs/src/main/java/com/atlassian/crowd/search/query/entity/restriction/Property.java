// Stand-in for the host's crowd Property: a named value every user has.
package com.atlassian.crowd.search.query.entity.restriction;

import com.atlassian.confluence.user.ConfluenceUser;

import java.util.function.Function;

public class Property<T> {

    private final Function<ConfluenceUser, T> reader;

    public Property(Function<ConfluenceUser, T> reader) {
        this.reader = reader;
    }

    public T getValue(ConfluenceUser user) {
        return reader.apply(user);
    }
}
