// Stand-in for the host's ContentEntityObject: content with a title, a wiki body and labels.
package com.atlassian.confluence.core;

import com.atlassian.confluence.labels.Label;

import java.util.ArrayList;
import java.util.List;

public abstract class ContentEntityObject extends ConfluenceEntityObject {

    private String title;
    private String body = "";
    private final List<Label> labels = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBodyAsString() {
        return body;
    }

    public void setBody(String body) {
        this.body = body == null ? "" : body;
    }

    /** The labels on this content; LabelManager.addLabel adds to this list. */
    public List<Label> getLabels() {
        return labels;
    }

    /** "page", "blogpost", "spacedescription" or "userinfo". */
    public abstract String getType();

    /** The address of the content below the site root. */
    public abstract String getUrlPath();
}
