/*
 * Keeps a page from the wrapped source only when every given label name appears among its labels,
 * compared exactly with Label.getName(). An empty name array keeps every page.
 */
package org.cyrivan.confluence.utils.page.source;

import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.pages.Page;
import com.atlassian.renderer.v2.macro.MacroException;

import java.util.Iterator;
import java.util.List;

import org.cyrivan.confluence.utils.page.PageSearchContext;

public class RequiredLabelFilter extends FilterPageSource
{
	private final String[] requiredLabels;
	
	public RequiredLabelFilter(final String[] requiredLabels, final PageSource child, final PageSearchContext context) throws MacroException
	{
		super(child);
		
		this.requiredLabels = requiredLabels;
	}

	/**
	 * @see org.cyrivan.confluence.utils.page.source.FilterPageSource#include(com.atlassian.confluence.pages.Page, org.cyrivan.confluence.utils.page.PageSearchContext)
	 */
	protected boolean include(Page page, PageSearchContext context)
	{
		List labels = page.getLabels();
		
		for (int i = 0; i < requiredLabels.length; i++) {
			String requiredLabel = requiredLabels[i];
			
			boolean found = false;
			// The loop keeps scanning after a match, and found only records whether any label
			// matched this name.
			for (Iterator it = labels.iterator(); it.hasNext();)
			{
				Label label = (Label) it.next();
				
				if (label.getName().equals(requiredLabel))
				{
					found = true;
				}
			}
			// The first missing name rejects the page. For example, names {"a","b"} on a page
			// labelled "a" fail on "b".
			if (!found)
				return false;
		}
		return true;
	}

}
