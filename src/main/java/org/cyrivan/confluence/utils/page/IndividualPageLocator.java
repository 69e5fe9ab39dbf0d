/*
 * Finds one page by picking a resolver from the form of its name and handing the lookup to it.
 * getResolver asks ResolverType which kind of expression the name is and builds a new resolver for
 * each call. The title, space and id resolvers get the shared PageManager; the self and parent
 * resolvers are built without it. find then passes the name, render context and space key to that
 * resolver's resolve.
 */
package org.cyrivan.confluence.utils.page;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.macro.MacroException;

import org.cyrivan.confluence.utils.page.resolver.IdPageResolverImpl;
import org.cyrivan.confluence.utils.page.resolver.ParentPageResolverImpl;
import org.cyrivan.confluence.utils.page.resolver.SelfPageResolverImpl;
import org.cyrivan.confluence.utils.page.resolver.SpacePageResolverImpl;
import org.cyrivan.confluence.utils.page.resolver.TitlePageResolverImpl;
import org.cyrivan.confluence.utils.page.resolver.contract.PageResolver;
import org.cyrivan.confluence.utils.page.resolver.model.ResolverType;

/**
 * Finds one page by name: "@self", "@parent", "id:123", "SPACE:Title" or a title in the given
 * space.</p>
 *
 */
public class IndividualPageLocator
{
	/**
	 * Handed only to the title, space and id resolvers.
	 */
	private final PageManager pageManager;

	public IndividualPageLocator(PageManager pageManager)
	{
		this.pageManager = pageManager;
	}

	/**
	 * Never returns null: a missing page or a name of no known form is a MacroException.
	 */
	public Page find(String name, RenderContext renderContext, String spaceKey) throws MacroException
	{
		// getResolver throws before any lookup when the name has no known form, so resolve only
		// ever sees a name of a recognised form.
		return getResolver(name).resolve(name, renderContext, spaceKey);
	}

	private PageResolver getResolver(String name) throws MacroException
	{
		// A null name is mapped to NONE here rather than passed to getByExpression, so it reaches
		// the default case.
		switch (name == null ? ResolverType.NONE : ResolverType.getByExpression(name))
		{
			case BY_SELF:
				return new SelfPageResolverImpl();
			case BY_PARENT:
				return new ParentPageResolverImpl();
			case BY_TITLE:
				return new TitlePageResolverImpl(pageManager);
			case BY_SPACE:
				return new SpacePageResolverImpl(pageManager);
			case BY_ID:
				return new IdPageResolverImpl(pageManager);
			default:
				// Reached for NONE and for any type without a case; a null name appears in the
				// message as "null".
				throw new MacroException("Cannot find a page named \"" + name + "\"");
		}
	}
}
