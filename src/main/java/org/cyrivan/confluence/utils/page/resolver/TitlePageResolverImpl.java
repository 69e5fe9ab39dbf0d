/*
 * Looks up a page by exact title within one space and throws a MacroException when none is found.
 * It is the base of the title, space and id resolver chain, and its subclasses share its
 * pageManager.
 */
package org.cyrivan.confluence.utils.page.resolver;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.macro.MacroException;

import org.cyrivan.confluence.utils.page.resolver.contract.PageResolver;
import org.apache.commons.lang3.StringUtils;

public class TitlePageResolverImpl implements PageResolver {

	final protected PageManager pageManager;
	
	public TitlePageResolverImpl(PageManager pageManager) {
		this.pageManager = pageManager;
	}
	
	@Override
	public Page resolve(String value, RenderContext renderContext, String spaceKey) throws MacroException {

		// Without an explicit space key, fall back to the space of the current page
		if (renderContext instanceof PageContext)
		{
				ContentEntityObject ceo = ((PageContext)renderContext).getEntity();
				// An explicit non-blank spaceKey always wins. The page's own space is used only
				// when the caller passed null, empty or whitespace.
				if (ceo instanceof Page && StringUtils.isBlank(spaceKey))
				{ 
					spaceKey = ((Page)ceo).getSpaceKey();
				}
		}

		// The whole value is used as the title, colons included.
		Page resolvedPage = pageManager.getPage( spaceKey, value    );

		if ( resolvedPage == null ) {
			throw new MacroException("No such page \"" + value + "\"" );
		}
		return resolvedPage;
	}

}
