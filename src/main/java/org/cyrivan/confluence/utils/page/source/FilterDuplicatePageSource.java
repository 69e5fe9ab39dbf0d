/*
 * Keeps only the first occurrence of each page id as FilterPageSource walks the child's list in
 * order.
 */
package org.cyrivan.confluence.utils.page.source;

import com.atlassian.confluence.pages.Page;

import java.util.HashSet;
import java.util.Set;

import org.cyrivan.confluence.utils.page.PageSearchContext;

public class FilterDuplicatePageSource extends FilterPageSource
{
	/**
	 * The ids stay for the object's lifetime, so pages seen in one getPages call are dropped from
	 * later calls.
	 */
	private final Set ids = new HashSet();
	
	public FilterDuplicatePageSource(PageSource child)
	{
		super(child);
	}
	
	protected boolean include(Page page, PageSearchContext context)
	{
		boolean include = !ids.contains(page.getIdAsString());
		ids.add(page.getIdAsString());
		
		return include;
	}
}
