/*
 * Base for sources that pass the wrapped source's pages through a per-page include test supplied
 * by a subclass. getPages makes one ordered pass and collects the passing pages into a new list.
 */
package org.cyrivan.confluence.utils.page.source;

import com.atlassian.confluence.pages.Page;
import com.atlassian.renderer.v2.macro.MacroException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.cyrivan.confluence.utils.page.PageSearchContext;

/**
 * Generic filtering base class
 */
public abstract class FilterPageSource implements PageSource
{
	private final PageSource child;
	
	protected FilterPageSource(PageSource child)
	{
		this.child = child;
	}

	public List getPages(PageSearchContext context) throws MacroException
	{
		List entities = child.getPages(context);
		List filtered = new LinkedList();
		
		for (Iterator iter = entities.iterator(); iter.hasNext();)
		{
			// Every element must be a Page, or the cast throws ClassCastException.
			Page page = (Page) iter.next();
			if (include(page, context))
				filtered.add(page);
		}
		
		return filtered;
	}
	
	protected abstract boolean include(Page page, PageSearchContext context);
}
