/*
 * Keeps a page from the wrapped source when it carries at least one of the given label names,
 * matched exactly against Label.getName(). An empty name array keeps every page.
 */
package org.cyrivan.confluence.utils.page.source;

import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.pages.Page;
import com.atlassian.renderer.v2.macro.MacroException;

import java.util.Iterator;
import java.util.List;

import org.cyrivan.confluence.utils.page.PageSearchContext;

public class OptionalLabelFilter extends FilterPageSource
{
	private final String[] optionalLabels;
	
	public OptionalLabelFilter(final String[] optionalLabels, final PageSource child, final PageSearchContext context) throws MacroException
	{
		super(child);
		
		this.optionalLabels = optionalLabels;
	}

	/**
	 * @see org.cyrivan.confluence.utils.page.source.FilterPageSource#include(com.atlassian.confluence.pages.Page, org.cyrivan.confluence.utils.page.PageSearchContext)
	 */
	protected boolean include(Page page, PageSearchContext context)
	{
		List labels = page.getLabels();
		
		if (optionalLabels.length == 0)
			return true;
		
		boolean found = false;
		for (int i = 0; i < optionalLabels.length; i++) {
			String optionalLabel = optionalLabels[i];
			
			
			for (Iterator it = labels.iterator(); it.hasNext();)
			{
				Label label = (Label) it.next();
				
				// break leaves only the inner label loop, and the check below then returns true at
				// once. For example, names {"a","b"} on a page labelled "b" succeed on the second
				// outer pass.
				if (label.getName().equals(optionalLabel))
				{
					found = true;
					break;
				}
			}
			if (found)
				return true;
		}
		// This is reached only when no name matched, so found is false here.
		return found;
	}

}
