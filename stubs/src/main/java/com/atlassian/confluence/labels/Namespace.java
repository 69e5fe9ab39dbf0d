// Stand-in for the host's label Namespace: global labels, team labels ("team:") and personal labels ("my:").
package com.atlassian.confluence.labels;

public enum Namespace {
    GLOBAL("global"), TEAM("team"), PERSONAL("my");

    private final String prefix;

    Namespace(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }
}
