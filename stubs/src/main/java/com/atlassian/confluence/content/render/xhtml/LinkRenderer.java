// Stand-in for Confluence's LinkRenderer: an <a href> to a page's URL path showing its escaped title.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.components.HtmlEscaper;

public class LinkRenderer {
    public String render(AbstractPage page, ConversionContext context) throws XhtmlException {
        if (page == null || page.getUrlPath() == null) {
            throw new XhtmlException("No page to link to");
        }
        RenderContext renderContext = context != null ? context.getRenderContext() : null;
        String siteRoot = renderContext != null && renderContext.getSiteRoot() != null ? renderContext.getSiteRoot() : "";
        return "<a href=\"" + HtmlEscaper.escapeAll(siteRoot + page.getUrlPath(), false) + "\">"
                + HtmlEscaper.escapeAll(page.getTitle(), false) + "</a>";
    }
}
