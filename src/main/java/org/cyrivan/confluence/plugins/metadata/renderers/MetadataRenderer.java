package org.cyrivan.confluence.plugins.metadata.renderers;

import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.SpaceDescription;
import com.atlassian.confluence.user.PersonalInformation;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.macro.MacroException;
import com.atlassian.sal.api.message.I18nResolver;

import java.util.List;

import org.cyrivan.confluence.plugins.metadata.model.MetadataContent;

/**
 * The string constants below are the only values getEntityName returns.
 */
public interface MetadataRenderer {

    String ENTITY_PAGE = "Page";
    String ENTITY_BLOG_POST = "Blog Post";
    String ENTITY_SPACE = "Space";
    String ENTITY_USER = "User";
    String ENTITY_UNKNOWN = "Unknown";

    /**
     * Render the html for a list of Content Objects (pages, spaces etc). The rendering will include the provided
     * metadata columns.
     *
     * @param renderContext    the rendering context (used to convert CEO to urls)
     * @param metadataContent  a list of MetadataContent objects to render
     * @param startRank        the rank number to start from (used with the paged functionality)
     * @param metadataColumns  the set of columns to render
     * @param linkColumn       the column that should be linked to the page
     * @param defaultCellValue the default cell value if the value is null
     * @param i18nResolver     is required for some renderers e.g. table for the internationalized parts of
     *                         the
     *                         page e.g. the rank column header "#"
     * @return return the result html string
     * @throws MacroException if any error occurred during the rendering process
     */
    String render(RenderContext renderContext, List<MetadataContent> metadataContent, int startRank,
            String[] metadataColumns, String linkColumn, String defaultCellValue, I18nResolver i18nResolver)
            throws MacroException;

    /**
     * Whether this content is for a Confluence Page ceo.
     *
     * @param metadataContent   the Metadata content
     */
    default boolean isPageEntity(List<MetadataContent> metadataContent, String metadataColumnTypeName) {
        // Only the first element decides the type. The size check has to come first, because
        // getFirst throws on an empty list; an empty list gives false.
        return metadataContent.size() > 0 && metadataContent.getFirst().getEntity() instanceof Page;
    }

    /**
     * Whether this content is for a Confluence Blog Post ceo.
     *
     * @param metadataContent   the Metadata content
     */
    default boolean isBlogPostEntity(List<MetadataContent> metadataContent, String metadataColumnTypeName) {
        return metadataContent.size() > 0 && metadataContent.getFirst().getEntity() instanceof BlogPost;
    }

    /**
     * Whether this content is for a Confluence Space ceo.
     *
     * @param metadataContent   the Metadata content
     */
    default boolean isSpaceEntity(List<MetadataContent> metadataContent, String metadataColumnTypeName) {
        // A column type name of "Space" (any case) also counts, even for an empty list. A null
        // type name adds nothing, since equalsIgnoreCase(null) is false.
        return ((metadataContent.size() > 0) &&
                (metadataContent.getFirst().getEntity() instanceof SpaceDescription))
                || ENTITY_SPACE.equalsIgnoreCase(metadataColumnTypeName);
    }

    /**
     * Whether this content is for a Confluence User ceo.
     *
     * @param metadataContent   the Metadata content
     */
    default boolean isUserEntity(List<MetadataContent> metadataContent, String metadataColumnTypeName) {
        // As with spaces, a type name of "User" (any case) counts on its own, even for an empty
        // list.
        return ((metadataContent.size() > 0) &&
                (metadataContent.getFirst().getEntity() instanceof PersonalInformation))
                || ENTITY_USER.equalsIgnoreCase(metadataColumnTypeName);
    }

    /**
     * Attempts to find entity's name, it could be "Page", "Blog Post", "Space", "User" and "Unknown" if unable to
     * determine it.
     *
     * @param metadataContent   the Metadata content (Space, Page etc).
     */
    default String getEntityName(List<MetadataContent> metadataContent, String metadataColumnTypeName) {
        // The order matters. A first entity that is a Page or Blog Post wins over a type name of
        // "Space" or "User", because those checks run first. Users come before spaces: a users
        // report lists users through their personal space descriptions.
        if (isPageEntity(metadataContent, metadataColumnTypeName)) {
            return ENTITY_PAGE;
        } else if (isBlogPostEntity(metadataContent, metadataColumnTypeName)) {
            return ENTITY_BLOG_POST;
        } else if (isUserEntity(metadataContent, metadataColumnTypeName)) {
            return ENTITY_USER;
        } else if (isSpaceEntity(metadataContent, metadataColumnTypeName)) {
            return ENTITY_SPACE;
        } else {
            return ENTITY_UNKNOWN;
        }
    }
}
