/*
 * Renders a metadata report of blog posts, optionally restricted to one space. doExecute reads the
 * column list, fetches posts through getMatchingBlogPosts and hands them to the renderer chosen
 * from the parameters. getMatchingBlogPosts pages through a CQL search capped by the system result
 * limit, drops posts the current user cannot view, converts the rest to metadata content and sorts
 * them on request. When the search reaches that cap it sets
 * AbstractMetadataMacro.reportLimitHitFlag.
 */
package org.cyrivan.confluence.plugins.metadata.blogs;

import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.pagination.PageResponse;
import com.atlassian.confluence.api.model.pagination.SimplePageRequest;
import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.security.Permission;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.RenderMode;
import com.atlassian.renderer.v2.macro.MacroException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.cyrivan.confluence.plugins.metadata.AbstractMetadataMacro;
import org.cyrivan.confluence.plugins.metadata.MetadataUtils;
import org.cyrivan.confluence.plugins.metadata.model.MetadataContent;
import org.cyrivan.confluence.plugins.metadata.model.MetadataSortOrder;
import org.cyrivan.confluence.plugins.metadata.renderers.MetadataRenderer;
import org.cyrivan.confluence.plugins.metadata.space.AbstractSpaceMetadataMacro;
import org.cyrivan.confluence.utils.ContentUtils;
import org.cyrivan.confluence.utils.MacroUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * BlogPostsReportMacro - will render a report view of blog posts with metadata, optionally limited to one space. Only blog posts the
 * current user is permitted to view are returned.
 *
 */
public class BlogPostsReportMacro extends AbstractSpaceMetadataMacro {

    public BlogPostsReportMacro() {
        super("blog-posts-report");
    }

    @Override
    public boolean hasBody() {
        return false;
    }

    public RenderMode getBodyRenderMode() {
        return RenderMode.NO_RENDER;
    }

    @Override
    public String doExecute(Map parameters, String body, RenderContext renderContext) throws MacroException {
        try {
            final String commaDelimitedColumns = MacroUtils.getStringParameter(parameters, "0", true);
            final List<MetadataContent> contents = getMatchingBlogPosts(parameters, renderContext, true);
            final String[] columns = commaDelimitedColumns.split(",");
            final String commaDelimitedTotals = MacroUtils.getStringParameter(parameters, "totals", "");
            final MetadataRenderer renderer = getMetadataRenderer(parameters);

            // The search was capped only by the system limit, and the per-macro limit from the
            // parameters is passed on to the renderer here.
            return renderer.render(renderContext, contents, getMaxResultsForPages(parameters), columns, commaDelimitedTotals, "Space",
                    getI18nResolver());

        } catch (Exception e) {
            // Any exception from reading parameters, searching or rendering becomes a rendered
            // error string built from its message instead of leaving the try block.
            return MacroUtils.showRenderedExceptionString(parameters, "Unable to render macro", e.getMessage());
        }
    }

    /**
     * Internal method to retrieve matching blog posts based on filtering criteria.
     *
     * @param parameters
     *            filtering parameter values
     * @param renderContext
     *            render context
     * @param ordered
     *            if result collection should be ordered
     * @return list of matching blog posts
     * @throws MacroException
     *             macro exception
     */
    public List<MetadataContent> getMatchingBlogPosts(Map parameters, RenderContext renderContext, boolean ordered) throws MacroException {
        // An absent space parameter defaults to "", and a blank key leaves the search open to all
        // spaces.
        final String spaceKey = MacroUtils.getStringParameter(parameters, "space", "");
        // Permission filtering runs after the capped search, so fewer posts than the limit may
        // remain even when the limit flag was set.
        List<BlogPost> blogPosts = searchBlogPostsInSpaceWithCql(spaceKey, getSystemMaxResultsForPages());

        // Check view permissions
        blogPosts = getPermissionManager().getPermittedEntities(getUser(), Permission.VIEW, blogPosts);
        // The double cast through List<?> is needed because generic lists are invariant, so a
        // List<BlogPost> cannot be cast straight to List<ConfluenceEntityObject>.
        final List<MetadataContent> contents = MetadataUtils.getMetadataContent(getContentService(),
                (List<ConfluenceEntityObject>) (List<?>) blogPosts);

        // When ordered is false, the list keeps whatever order the search, the permission filter
        // and the conversion produce.
        if (ordered) {
            final String commaDelimitedSort = MacroUtils.getStringParameter(parameters, "sort", "");
            final MetadataSortOrder[] sortOrders = MetadataSortOrder.getMetadataSortOrders(commaDelimitedSort);
            final Comparator<MetadataContent> comparator = MetadataSortOrder.getComparator(sortOrders, "Blog Post");
            contents.sort(comparator);
        }

        return contents;
    }

    /**
     * Builds a query of the form type = blogpost AND space.key = <quoted key> ORDER BY title ASC,
     * with the space clause only for a non-blank key, then collects results page by page.
     */
    private List<BlogPost> searchBlogPostsInSpaceWithCql(String spaceKey, int maxResults) {
        List<BlogPost> blogPosts = new ArrayList<>();
        final StringBuilder cqlQuery = new StringBuilder("type = blogpost");
        if (StringUtils.isNotBlank(spaceKey)) {
            final String quotedKey = ContentUtils.quoteString(spaceKey);
            cqlQuery.append(" AND space.key = ").append(quotedKey);
        }
        cqlQuery.append(" ORDER BY title ASC");
        PageResponse<Content> pageResponse;
        // The limit is checked only after a whole page is added, so the list can pass maxResults
        // by up to one page minus one. With a page size of 50 and maxResults 120, the sizes run
        // 50, 100 and 150, and the loop stops at 150.
        do {
            // The offset of each request is the number of posts collected so far, so each page
            // starts where the previous one ended. With a page size of 50, the requests start at
            // 0, 50, 100 and so on.
            pageResponse = getCqlSearchService().searchContent(
                    cqlQuery.toString(),
                    new SimplePageRequest(blogPosts.size(), MetadataUtils.CQL_QUERY_PAGE_SIZE),
                    new Expansion[0]);
            for (final Content result : pageResponse.getResults()) {
                // Each search hit is loaded again as a BlogPost by its numeric id.
                blogPosts.add(getPageManager().getBlogPost(result.getId().asLong()));
            }
        } while (pageResponse.hasMore() && blogPosts.size() < maxResults);

        // The flag is also set when exactly maxResults posts exist and nothing was left out,
        // because the test is >= on the collected count.
        if (blogPosts.size() >= maxResults) {
            AbstractMetadataMacro.reportLimitHitFlag.set(true);
        }

        return blogPosts;
    }

}
