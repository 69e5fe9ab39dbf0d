package org.cyrivan.confluence.plugins.metadata.renderers;

import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.spaces.SpaceDescription;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.SubRenderer;
import com.atlassian.renderer.v2.components.HtmlEscaper;
import com.atlassian.sal.api.message.I18nResolver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.cyrivan.confluence.plugins.metadata.AbstractMetadataMacro;
import org.cyrivan.confluence.plugins.metadata.MetadataUtils;
import org.cyrivan.confluence.plugins.metadata.model.ColumnStatistics;
import org.cyrivan.confluence.plugins.metadata.model.MetadataContent;
import org.cyrivan.confluence.plugins.metadata.model.MetadataValue;
import org.cyrivan.confluence.utils.MathUtils;
import org.apache.commons.lang3.BooleanUtils;

/**
 * Renders the contents as an HTML table: a header row of the columns, one row per content (at most
 * maxResults), then a row of totals for the columns named in commaDelimitedTotals. The entity
 * column (e.g. "Space", "User") links to the space's home page, a page's or blog post's other
 * columns to itself; the record-limit message comes first when a search stopped at its limit.
 */
public class TableMetadataRenderer implements MetadataRenderer {

    private final SubRenderer subRenderer;
    private final MetadataSingleValueRenderer singleValueRenderer;

    public TableMetadataRenderer(SubRenderer subRenderer, MetadataSingleValueRenderer singleValueRenderer) {
        this.subRenderer = subRenderer;
        this.singleValueRenderer = singleValueRenderer;
    }

    @Override
    public String render(RenderContext renderContext, List<MetadataContent> metadataContent, int maxResults,
            String[] metadataColumns, String commaDelimitedTotals, String entityColumn, I18nResolver i18nResolver) {
        StringBuilder html = new StringBuilder();
        if (BooleanUtils.isTrue(AbstractMetadataMacro.reportLimitHitFlag.get())) {
            html.append(MetadataUtils.getPageLimitMessage(getEntityName(metadataContent, entityColumn), i18nResolver));
        }
        Map<String, ColumnStatistics> totals = new LinkedHashMap<>();
        for (String total : commaDelimitedTotals.split(",")) {
            if (!total.trim().isEmpty()) {
                totals.put(total.trim(), new ColumnStatistics());
            }
        }
        html.append("<table class=\"confluenceTable\"><tbody>\n<tr>");
        for (String column : metadataColumns) {
            html.append("<th class=\"confluenceTh\">").append(HtmlEscaper.escapeAll(column.trim(), true)).append("</th>");
        }
        html.append("</tr>\n");
        for (MetadataContent content : metadataContent.subList(0, Math.min(Math.max(maxResults, 0), metadataContent.size()))) {
            html.append("<tr>");
            for (String column : metadataColumns) {
                MetadataValue value = content.getMetadataValue(column.trim());
                html.append("<td class=\"confluenceTd\">");
                singleValueRenderer.renderSingleValue(html, renderContext, entityColumn, subRenderer, content.getEntity(),
                        getPage(content.getEntity(), column.trim().equalsIgnoreCase(entityColumn)), column.trim(), value);
                html.append("</td>");
                if (totals.containsKey(column.trim()) && value != null) {
                    totals.get(column.trim()).recordValue(value.getWikiSnippet());
                }
            }
            html.append("</tr>\n");
        }
        if (!totals.isEmpty()) {
            html.append("<tr>");
            for (String column : metadataColumns) {
                ColumnStatistics statistics = totals.get(column.trim());
                html.append("<td class=\"confluenceTd\"><b>").append(statistics != null ? MathUtils.toString(statistics.getTotal()) : "")
                        .append("</b></td>");
            }
            html.append("</tr>\n");
        }
        return html.append("</tbody></table>\n").toString();
    }

    /**
     * Pages and blog posts link to themselves, but in the entity column to their space's home page; a
     * space (or a user's personal space) links its entity column to its home page.
     */
    private AbstractPage getPage(ConfluenceEntityObject entity, boolean entityColumn) {
        if (entityColumn && entity instanceof AbstractPage) {
            return ((AbstractPage) entity).getSpace().getHomePage();
        }
        if (entity instanceof AbstractPage) {
            return (AbstractPage) entity;
        }
        if (entityColumn && entity instanceof SpaceDescription && ((SpaceDescription) entity).getSpace() != null) {
            return ((SpaceDescription) entity).getSpace().getHomePage();
        }
        return null;
    }
}
