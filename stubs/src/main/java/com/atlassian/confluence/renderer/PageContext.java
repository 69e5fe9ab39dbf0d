// Stand-in for Confluence's PageContext: the render context of one page (or other content) being rendered.
package com.atlassian.confluence.renderer;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.renderer.RenderContext;

public class PageContext extends RenderContext {
    private final ContentEntityObject entity;
    private final PageContext originalContext;

    public PageContext(ContentEntityObject entity) {
        this.entity = entity;
        this.originalContext = this;
    }

    /** A context for other content rendered from within parent (e.g. an included page). */
    public PageContext(ContentEntityObject entity, PageContext parent) {
        this.entity = entity;
        this.originalContext = parent.getOriginalContext();
        setRenderMode(parent.getRenderMode());
        setOutputType(parent.getOutputType());
        setSiteRoot(parent.getSiteRoot());
    }

    public ContentEntityObject getEntity() {
        return entity;
    }

    public PageContext getOriginalContext() {
        return originalContext;
    }

    public String getSpaceKey() {
        return entity instanceof AbstractPage ? ((AbstractPage) entity).getSpaceKey() : null;
    }
}
