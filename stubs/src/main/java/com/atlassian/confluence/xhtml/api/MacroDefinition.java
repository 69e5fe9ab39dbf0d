// Stand-in for Confluence's MacroDefinition: the macro whose output is being converted.
package com.atlassian.confluence.xhtml.api;

public class MacroDefinition {
    private final String name;

    public MacroDefinition(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
