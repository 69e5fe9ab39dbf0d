// Stand-in for Confluence's TextFieldDescriptor: an index field whose value is analysed as text.
package com.atlassian.confluence.plugins.index.api;

public class TextFieldDescriptor extends FieldDescriptor {
    public TextFieldDescriptor(String name, String value, Store store) {
        super(name, value, store);
    }
}
