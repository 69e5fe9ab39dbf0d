/*
 * Gathers pages for several labels. It builds one LabelSource per label name at construction and,
 * on each getPages call, joins their results in label order.
 */
package org.cyrivan.confluence.utils.page.source;

import com.atlassian.renderer.v2.macro.MacroException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.cyrivan.confluence.utils.page.PageSearchContext;

public class OptionalLabelSource implements PageSource
{
	private final List sources = new LinkedList();
	
	public OptionalLabelSource(String[] optionalLabels, final PageSearchContext context)
	{
        for (int i = 0; i < optionalLabels.length; i++)
		{
			String label = optionalLabels[i];
			
			sources.add(new LabelSource(label, context));
		}
	}

	/**
	 * @see org.cyrivan.confluence.utils.page.source.PageSource#getPages(org.cyrivan.confluence.utils.page.PageSearchContext)
	 */
	public List getPages(PageSearchContext context) throws MacroException
	{
		List pages = new LinkedList();
		
		for (Iterator it = sources.iterator(); it.hasNext();)
		{
			PageSource source = (PageSource) it.next();
			
			// The lists are appended without removing repeats, so a page carrying two of the
			// labels appears twice. FilterDuplicatePageSource can remove such repeats by id.
			pages.addAll(source.getPages(context));
			
		}
		
		return pages;
	}

}
