// Stand-in for the host's PageManager: pages and blog posts kept in memory by id.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class PageManager {

    private final Map<Long, AbstractPage> contents = new LinkedHashMap<>();

    /** A page in the space, under the parent page (null: top level), created now. */
    public Page createPage(Space space, String title, String body, Page parent, ConfluenceUser creator) {
        Page page = add(new Page(), space, title, body, creator);
        page.setParent(parent);
        return page;
    }

    public BlogPost createBlogPost(Space space, String title, String body, ConfluenceUser creator) {
        return add(new BlogPost(), space, title, body, creator);
    }

    private <T extends AbstractPage> T add(T page, Space space, String title, String body, ConfluenceUser creator) {
        page.setSpace(space);
        page.setTitle(title);
        page.setBody(body);
        page.setCreator(creator);
        page.setLastModifier(creator);
        contents.put(page.getId(), page);
        return page;
    }

    public Page getPage(String spaceKey, String title) {
        for (AbstractPage content : contents.values()) {
            if (content instanceof Page && Objects.equals(content.getSpaceKey(), spaceKey) && Objects.equals(content.getTitle(), title)) {
                return (Page) content;
            }
        }
        return null;
    }

    public Page getPage(long id) {
        AbstractPage content = contents.get(id);
        return content instanceof Page ? (Page) content : null;
    }

    public BlogPost getBlogPost(long id) {
        AbstractPage content = contents.get(id);
        return content instanceof BlogPost ? (BlogPost) content : null;
    }

    public AbstractPage getAbstractPage(long id) {
        return contents.get(id);
    }

    /** Every page and blog post, in creation order. */
    public List<AbstractPage> getAllContent() {
        return new ArrayList<>(contents.values());
    }

    public void removeContentInSpace(Space space) {
        contents.values().removeIf(content -> content.getSpace() == space);
    }
}
