/*
 * Cuts the wrapped source's list down to its first maxResults entries, and a zero or negative
 * limit turns the cut off.
 */
package org.cyrivan.confluence.utils.page.source;

import com.atlassian.renderer.v2.macro.MacroException;

import java.util.List;

import org.cyrivan.confluence.utils.page.PageSearchContext;

/**
 * Provide a total number of results given a maximum number of results
 *
 */
public class LimitingPageSource implements PageSource
{
	private final PageSource child;
	private final int maxResults;
	
	public LimitingPageSource(PageSource child, int maxResults)
	{
		this.child = child;
		this.maxResults = maxResults;
	}

	public List getPages(PageSearchContext context) throws MacroException
	{
		List pages = child.getPages(context);
		
		if (maxResults <= 0)
			return pages;
		
		if (pages.size() <= maxResults)
			return pages;
			
		// subList returns a view backed by the child's list. For example, 12 pages with maxResults
		// 5 gives entries 0 to 4.
		return pages.subList(0, maxResults); 
	}

}
