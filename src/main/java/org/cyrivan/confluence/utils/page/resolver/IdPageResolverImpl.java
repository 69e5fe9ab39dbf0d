/*
 * Resolves a page first through the inherited title and space-qualified lookups, and tries an
 * "id:<digits>" reference only when both of those throw a MacroException. It then looks the page
 * up by its numeric id, and every failure along the chain surfaces as a MacroException.
 */
package org.cyrivan.confluence.utils.page.resolver;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.macro.MacroException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cyrivan.confluence.utils.page.resolver.contract.PageResolver;

public class IdPageResolverImpl extends SpacePageResolverImpl implements PageResolver {

	public IdPageResolverImpl(PageManager pageManager) {
		super(pageManager);
	}
	
	@Override
	public Page resolve(String value, RenderContext renderContext, String spaceKey) throws MacroException {
		try {
			return super.resolve(value, renderContext, spaceKey);
		} catch ( MacroException macroException ){

			// The group ends with $, so "id:12a" fails the match. By the time this runs, "id:12"
			// has already been tried by the parent class as title "12" in space "id".
			Pattern idPagePattern = Pattern.compile("^id:(?<pageId>\\d+$)");
	        Matcher matcher = idPagePattern.matcher(value);

	        if ( matcher.find() )
	        {
	            String pageId = matcher.group("pageId");
	            
				// A digit run beyond the long range names no page.
				Page resolvedPage = null;
				try {
					resolvedPage = this.pageManager.getPage( Long.parseLong(pageId));
				} catch ( NumberFormatException numberFormatException ) {
				}
	            if ( resolvedPage == null ) {
	            	throw new MacroException("No such page with id" + pageId );
					
				}
	            return resolvedPage;
	        }
	        throw new MacroException("Id page pattern is not correct, prolly id is not a number: " + value);
		}
	}
	
	

}
