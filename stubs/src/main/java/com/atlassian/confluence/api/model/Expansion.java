// Stand-in for the host's Expansion: a property of a search result to load along with it.
package com.atlassian.confluence.api.model;

public class Expansion {

    private final String propertyName;

    public Expansion(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
