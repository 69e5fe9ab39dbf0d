/*
 * Resolves a page by title in the given or current space. When that inherited lookup throws, it
 * reinterprets the value as "SPACEKEY:Title" and looks the title up in that explicit space,
 * ignoring the spaceKey argument.
 */
package org.cyrivan.confluence.utils.page.resolver;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.macro.MacroException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cyrivan.confluence.utils.page.resolver.contract.PageResolver;

public class SpacePageResolverImpl extends TitlePageResolverImpl implements PageResolver {

	public SpacePageResolverImpl(PageManager pageManager) {
		super(pageManager);
	}
	
	@Override
	public Page resolve(String value, RenderContext renderContext, String spaceKey) throws MacroException {
		try {
			return super.resolve(value, renderContext, spaceKey);
		} catch ( MacroException macroException ){

			// The key is everything before the first colon and the title everything after it, so
			// "DOC:Release: notes" gives key "DOC" and title "Release: notes". A leading colon, or
			// nothing after the colon, fails the match.
			Pattern spacePagePattern = Pattern.compile("^(?<spaceKey>[^:]+):(?<pageTitle>.+)");
	        Matcher matcher = spacePagePattern.matcher(value);

	        if ( matcher.find() )
	        {
	            String customSpaceKey = matcher.group("spaceKey");
	            String pageTitle = matcher.group("pageTitle");
	            
				Page resolvedPage = this.pageManager.getPage( customSpaceKey,  pageTitle );
	            if ( resolvedPage == null ) {
					throw new MacroException("No such page " + pageTitle + " on the space key " + customSpaceKey);
					
				}
	            return resolvedPage;
	        }
			throw new MacroException("Space page pattern is not correct and cannot find a page: " + value);
		}
	}
	
	

}
