/*
 * Returns a wrapped source's pages minus any page that a second source also produces, with both
 * sources queried using the same context.
 */
package org.cyrivan.confluence.utils.page.source;

import com.atlassian.renderer.v2.macro.MacroException;

import java.util.List;

import org.cyrivan.confluence.utils.page.PageSearchContext;

/**
 * Provides a list of pages with another list of pages removed</p>
 *
 */
public class ExcludePageSource implements PageSource
{
	private final PageSource child;
	private final PageSource excluded;
	
	public ExcludePageSource(PageSource child, PageSource excluded)
	{
		this.child = child;
		this.excluded = excluded;
	}

	public List getPages(PageSearchContext context) throws MacroException
	{
		List children = child.getPages(context);
		List exclude = excluded.getPages(context);
		
		// removeAll edits the child's returned list in place and drops every element equal to one
		// in exclude, including repeats.
		children.removeAll(exclude);
		
		return children;
	}

}
