package org.cyrivan.confluence.utils.page.source;

import com.atlassian.renderer.v2.macro.MacroException;

import java.util.List;

import org.cyrivan.confluence.utils.page.PageSearchContext;

/**
 * Placeholder for sorting the given input; currently returns no pages.</p>
 *
 */
public class SortingPageSource implements PageSource
{
	private final PageSource child;
	
	public SortingPageSource(PageSource child)
	{
		this.child = child;
	}

	public List getPages(PageSearchContext context) throws MacroException
	{
		return null;
	}
}
