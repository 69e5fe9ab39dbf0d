/*
 * Replaces each root page from the wrapped source with its children, ancestors or descendants,
 * chosen by the SCOPE parameter, and joins the results in root order.
 */
package org.cyrivan.confluence.utils.page.source;

import com.atlassian.confluence.pages.Page;
import com.atlassian.renderer.v2.macro.MacroException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.cyrivan.confluence.utils.page.PageSearchContext;

public class ScopePageSource implements PageSource
{
	private final PageSource child;
	
	public ScopePageSource(PageSource child)
	{
		this.child = child;
	}

	public List getPages(PageSearchContext context) throws MacroException
	{
		List entities = new LinkedList();
		
		String pagesCode = context.getStringParameter(SCOPE, true);
		// Hyphens are stripped and "@" is added in front, so "de-scendants" becomes
		// "@descendants". The checks below ignore case, and both spellings of descendants map to
		// getDescendents.
		pagesCode = '@' + pagesCode.replaceAll("-", "");
		
		List rootPages = child.getPages(context);
		
		for (Iterator iter = rootPages.iterator(); iter.hasNext();)
		{
			Page page = (Page) iter.next();
			if ("@children".equalsIgnoreCase(pagesCode))
				entities.addAll(page.getChildren());
			else if ("@ancestors".equalsIgnoreCase(pagesCode))
				entities.addAll(page.getAncestors());
			else if ("@descendents".equalsIgnoreCase(pagesCode) || "@descendants".equalsIgnoreCase(pagesCode))
				entities.addAll(page.getDescendents());
			else
				throw new MacroException("Unknown pages code '" + pagesCode + "'");
		}
		return entities;
	}
	

}
