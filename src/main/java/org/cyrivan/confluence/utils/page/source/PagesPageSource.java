/*
 * Resolves a comma-separated list of page names into pages, looking up each one with
 * IndividualPageLocator using the context's render context and space key.
 */
package org.cyrivan.confluence.utils.page.source;

import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.macro.MacroException;

import java.util.LinkedList;
import java.util.List;

import org.cyrivan.confluence.utils.page.IndividualPageLocator;
import org.cyrivan.confluence.utils.page.PageSearchContext;

/**
 * Returns a list of pages given a comma-separated list of page names.</p>
 *
 */
public class PagesPageSource implements PageSource
{
	private final String pageValue;
	
	public PagesPageSource(String pageValue)
	{
		this.pageValue = pageValue;
	}

	public List getPages(PageSearchContext context) throws MacroException
	{
		RenderContext renderContext = context.getRenderContext();
		String spaceKey = context.getSpaceKey();
		
		// Names are not trimmed, and "Home,News" yields two lookups. String.split drops trailing
		// empty strings, so "Home," yields one.
		String[] pageNames = pageValue.split(",");
		
		IndividualPageLocator finder = new IndividualPageLocator(context.getPageManager());
		
		List entities = new LinkedList();
		for (int i = 0; i < pageNames.length; i++)
		{
			String pageName = pageNames[i];
			
			// Whatever find returns is added as it is, one entry per name in input order.
			entities.add(finder.find(pageName, renderContext, spaceKey));
		}
		return entities;
		
	}
}
