// Stand-in for the host's Page: a page with its parent and child pages.
package com.atlassian.confluence.pages;

import java.util.ArrayList;
import java.util.List;

public class Page extends AbstractPage {

    private Page parent;
    private final List<Page> children = new ArrayList<>();

    public Page getParent() {
        return parent;
    }

    /** Moves the page under the given parent (null: a top-level page). */
    public void setParent(Page parent) {
        if (this.parent != null) {
            this.parent.children.remove(this);
        }
        this.parent = parent;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public List<Page> getChildren() {
        return new ArrayList<>(children);
    }

    /** From the top-level page down to the parent. */
    public List<Page> getAncestors() {
        List<Page> ancestors = parent != null ? parent.getAncestors() : new ArrayList<>();
        if (parent != null) {
            ancestors.add(parent);
        }
        return ancestors;
    }

    /** Children, each followed by its own descendants. */
    public List<Page> getDescendents() {
        List<Page> descendents = new ArrayList<>();
        for (Page child : children) {
            descendents.add(child);
            descendents.addAll(child.getDescendents());
        }
        return descendents;
    }

    @Override
    public String getType() {
        return "page";
    }

    @Override
    public String getUrlPath() {
        return "/display/" + getSpaceKey() + "/" + getEncodedTitle();
    }
}
