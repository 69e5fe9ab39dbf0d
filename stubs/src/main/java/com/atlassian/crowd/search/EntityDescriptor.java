// Stand-in for the host's crowd EntityDescriptor: which kind of entity a query looks for.
package com.atlassian.crowd.search;

public class EntityDescriptor {

    private static final EntityDescriptor USER = new EntityDescriptor("USER");

    private final String entityType;

    private EntityDescriptor(String entityType) {
        this.entityType = entityType;
    }

    public static EntityDescriptor user() {
        return USER;
    }

    public String getEntityType() {
        return entityType;
    }
}
