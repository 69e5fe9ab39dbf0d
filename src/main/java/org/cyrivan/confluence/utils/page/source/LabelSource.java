/*
 * Looks up one label by name through the label manager and keeps only the Page objects among the
 * content that currently carries it. When the context yields a space key, pages from other spaces
 * are dropped too, so blog posts and content outside that space never come back.
 */
package org.cyrivan.confluence.utils.page.source;

import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.pages.Page;
import com.atlassian.renderer.v2.macro.MacroException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.cyrivan.confluence.utils.page.PageSearchContext;

/**
 * Returns the pages carrying one label, only those of the context's space when it has one.</p>
 *
 */
public class LabelSource implements PageSource
{
	private final String label;
	private final LabelManager labelManager;

	public LabelSource(String label, PageSearchContext context)
	{
		this.label = label;
		// The label manager comes from the construction context, while getPages reads the space
		// key from the context it is called with.
		this.labelManager = context.getLabelManager();
	}

	public List getPages(PageSearchContext context) throws MacroException
	{
		List pages = new LinkedList();
		Label found = labelManager.getLabel(label);
		// An unknown label gives no pages.
		if (found == null)
			return pages;
		
		String spaceKey = context.getSpaceKey();
		for (Iterator it = labelManager.getCurrentContentForLabel(found).iterator(); it.hasNext();)
		{
			Object content = it.next();
			// A null space key, with no "space" parameter and no page context, keeps matching
			// pages from every space.
			if (content instanceof Page && (spaceKey == null || spaceKey.equals(((Page) content).getSpaceKey())))
				pages.add(content);
		}
		return pages;
	}
}
