package org.cyrivan.confluence.plugins.metadata.renderers;

import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.LinkRenderer;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.SubRenderer;

import org.cyrivan.confluence.plugins.metadata.model.MetadataValue;
import org.cyrivan.confluence.utils.ContentUtils;
import org.cyrivan.confluence.utils.MacroUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The main intent for this class is to render the single value. It has a page linking  capability built-in, you can use
 * this
 * logic when you write the other renderers.
 */
public class MetadataSingleValueRenderer {

    private final Log log = LogFactory.getLog(getClass());
    private final LinkRenderer linkRenderer;

    public MetadataSingleValueRenderer(LinkRenderer linkRenderer) {
        this.linkRenderer = linkRenderer;
    }

    /**
     * Render the single metadata value html.
     * (At least it uses this for HTML format, but could use for other formats if required)
     * performs any necessary substitution, and returns the resulting html.
     *
     * @param html           the html content to append to
     * @param renderContext  the context for the macro (basically the output destination)
     * @param linkColumn     the metadata column that should have a link to the content item. If
     *                       null is passed in a link will not be generated.
     * @param subRenderer    the subrenderer used for potentially rendering sub content e.g. wiki
     *                       links etc.
     * @param ceo            the entity object that is associated with the metadata value
     * @param page           the metadata page the value is located on
     * @param metadataColumn the metadata column the value was for
     * @param value          the metadata value to render
     * @return the processed metadata value html
     */
    public String renderSingleValue(
            StringBuilder html, RenderContext renderContext,
            String linkColumn,
            SubRenderer subRenderer, ConfluenceEntityObject ceo,
            AbstractPage page,
            String metadataColumn,
            MetadataValue value
    ) {
        // If rendering the link fails, this stays empty, so an empty cell is appended rather than
        // an exception being thrown.
        String valueString = "";
        // When a page to link is found, the cell holds only the rendered link and the metadata
        // value itself is not rendered.
        AbstractPage pageToLink = ContentUtils.getPageToLink(metadataColumn, page);

        //The value to render depended on whether we are linking to the page.
        if (pageToLink != null) {
            try {
                //render to new content
                valueString = linkRenderer.render(pageToLink, new DefaultConversionContext(renderContext));
            } catch (XhtmlException e) {
                // The failure is only logged and rendering carries on.
                log.warn("Error rendering link for page " + page.getSpace() + ":" + page.getTitle(), e);
            }
        } else {
            valueString = MacroUtils.renderValue(subRenderer, renderContext, ceo,
                    MetadataValue.getWikiSnippet(value));

            //now link if required (using new href tag)
            if (metadataColumn.equalsIgnoreCase(linkColumn) && page != null) {
                // This wraps the already rendered value html as it is.
                valueString =
                        "<a href='" + ContentUtils.getPageURL(renderContext, page) + "'>" + valueString + "</a>";
            }
        }

        //ok render the cell for the html
        html.append(valueString);

        //return the cell value
        return valueString;
    }
}
