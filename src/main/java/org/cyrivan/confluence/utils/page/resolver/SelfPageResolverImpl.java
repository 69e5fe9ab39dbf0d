/*
 * Resolves the page currently being rendered from the render context, ignoring the value and space
 * key arguments.
 */
package org.cyrivan.confluence.utils.page.resolver;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.macro.MacroException;

import org.cyrivan.confluence.utils.page.resolver.contract.PageResolver;

public class SelfPageResolverImpl implements PageResolver {

	public SelfPageResolverImpl() {
	}

	@Override
	public Page resolve(String value, RenderContext renderContext, String spaceKey) throws MacroException {
		Page currentPage = null;
		// Only a PageContext whose entity is a Page qualifies. A plain RenderContext, or a context
		// holding any other entity type, leaves currentPage null and throws below.
		if (renderContext instanceof PageContext)
		{
			ContentEntityObject ceo = ((PageContext)renderContext).getEntity();
			if (ceo instanceof Page )
			{
				currentPage = (Page)ceo;
			}
		}
		if (currentPage == null)
		{ 
			throw new MacroException("Cannot get self pages from context " + renderContext ); 
		}
		return currentPage;
	}

}
