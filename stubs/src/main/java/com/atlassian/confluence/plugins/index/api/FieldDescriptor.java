// Stand-in for Confluence's FieldDescriptor: one named index field and its value.
package com.atlassian.confluence.plugins.index.api;

public class FieldDescriptor {
    public enum Store { YES, NO }

    private final String name;
    private final String value;
    private final Store store;

    public FieldDescriptor(String name, String value, Store store) {
        this.name = name;
        this.value = value;
        this.store = store;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public Store getStore() {
        return store;
    }
}
