/*
 * Returns the parent of the page being rendered by reusing the superclass's current-page lookup,
 * so any failure to find that page propagates unchanged.
 */
package org.cyrivan.confluence.utils.page.resolver;

import com.atlassian.confluence.pages.Page;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.macro.MacroException;

import org.cyrivan.confluence.utils.page.resolver.contract.PageResolver;

public class ParentPageResolverImpl extends SelfPageResolverImpl implements PageResolver {

	public ParentPageResolverImpl() {
	}

	@Override
	public Page resolve(String value, RenderContext renderContext, String spaceKey) throws MacroException {
		
		Page resolvedPage = super.resolve(value, renderContext, spaceKey).getParent();
		// A current page without a parent ends here with an exception rather than returning null.
		if (resolvedPage == null)
		{ 
			throw new MacroException("Cannot get parent page from context " + renderContext );
		}
		return resolvedPage;
	}

}
