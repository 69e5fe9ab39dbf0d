/*
 * Base for macros that read metadata rather than store it. They take no body and are suppressed in
 * the WYSIWYG editor. getMatchingPages locates pages from the macro parameters and drops duplicate
 * ids. It then keeps only pages the current user may VIEW and sorts them, by Title when ordered is
 * true. renderCalculation reduces collected numbers with a named function and adds the page-limit
 * message when the inherited reportLimitHitFlag is set.
 */
package org.cyrivan.confluence.plugins.metadata;

import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.RenderMode;
import com.atlassian.renderer.v2.macro.MacroException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyrivan.confluence.plugins.metadata.model.MetadataContent;
import org.cyrivan.confluence.plugins.metadata.renderers.MetadataRenderer;
import org.cyrivan.confluence.utils.MathUtils;
import org.cyrivan.confluence.utils.page.PageLocator;
import org.cyrivan.confluence.utils.page.PageSearchContext;
import org.cyrivan.confluence.utils.page.source.PageSource;

public abstract class MetadataUsingMacro extends AbstractMetadataMacro {

	protected MetadataUsingMacro(String macroName) {
		super(macroName);
	}

	@Override
	public boolean hasBody() {
		return false;
	}
	
	@Override
	public RenderMode getBodyRenderMode() {
		return RenderMode.ALL;
	}

	@Override
	public boolean suppressMacroRenderingDuringWysiwyg() {
		return true;
	}


	public List<MetadataContent> getMatchingPages(Map parameters, RenderContext renderContext, boolean ordered, int maxResults) throws MacroException {
		PermissionManager permissionManager = getPermissionManager();

		PageSearchContext pageSearchContext = new PageSearchContext(parameters, getLabelManager(),
                renderContext, getPageManager(), permissionManager, getCqlSearchService(), maxResults);

		PageSource pageSource = new PageLocator();
		List<Page> pages = pageSource.getPages(pageSearchContext);
		// Duplicates are removed before the permission check, so each page is checked and counted
		// once.
		pages = removeDuplicates(pages);
		pages = permissionManager.getPermittedEntities(getUser(), Permission.VIEW, pages);
		
		// The double cast only adapts List<Page> to List<ConfluenceEntityObject> for
		// getSortedContents; the list is not copied or converted.
		return getSortedContents(
                parameters,
                (List<ConfluenceEntityObject>) (List) pages,
                ordered ? "Title" : null
        );
	}

    /**
     * Keeps the first page seen for each id, in input order: pages with ids 7, 3, 7 give 7, 3. The
     * map is used only as a set of seen ids.
     */
    private List<Page> removeDuplicates(List<Page> contents) {
        Map<String, String> contentMap = new HashMap<>();
        List<Page> filteredList = new ArrayList<>();
        for (Page o : contents) {
            if (!contentMap.containsKey(o.getIdAsString())) {
                contentMap.put(o.getIdAsString(), o.getIdAsString());
                filteredList.add(o);
            }
        }
        return filteredList;
    }

    protected String renderCalculation(String functionName, List<Number> values) throws MacroException {
		// With no numbers there is nothing to calculate, so an empty string is returned and
		// MathUtils is never called.
		if (values.isEmpty()) {
			return "";
		}

		// do the maths on our list and render the number
		Number result = MathUtils.doCalculation(functionName, values);

		// When the limit flag is set, the limit message goes on its own line above the formatted
		// result.
		if(reportLimitHitFlag.get()) {
			return MetadataUtils.getPageLimitMessage(MetadataRenderer.ENTITY_PAGE,getI18nResolver()) + "\n" + MathUtils.toString(result);
		}
		
		return MathUtils.toString(result);			
	}
	
}
