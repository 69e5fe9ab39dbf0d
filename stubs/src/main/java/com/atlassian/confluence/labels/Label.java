// Stand-in for the host's Label: a name in a namespace; personal labels belong to their owner.
package com.atlassian.confluence.labels;

import java.util.Objects;

public class Label {

    private final String name;
    private final Namespace namespace;
    private final String owner;

    /** owner: the user name for a personal label, else null. */
    public Label(String name, Namespace namespace, String owner) {
        this.name = name;
        this.namespace = namespace;
        this.owner = namespace == Namespace.PERSONAL ? owner : null;
    }

    public String getName() {
        return name;
    }

    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Label)) {
            return false;
        }
        Label label = (Label) other;
        return name.equals(label.name) && namespace == label.namespace && Objects.equals(owner, label.owner);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, namespace, owner);
    }
}
