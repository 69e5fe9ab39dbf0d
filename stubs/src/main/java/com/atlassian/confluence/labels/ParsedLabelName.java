// Stand-in for the host's ParsedLabelName: a label as the user wrote it, split into namespace and name.
package com.atlassian.confluence.labels;

public class ParsedLabelName {

    private final String name;
    private final Namespace namespace;
    private final String owner;

    public ParsedLabelName(String name, Namespace namespace, String owner) {
        this.name = name;
        this.namespace = namespace;
        this.owner = owner;
    }

    public String getName() {
        return name;
    }

    public Label toLabel() {
        return new Label(name, namespace, owner);
    }
}
