package org.cyrivan.confluence.utils;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.renderer.RenderContext;

public class ContentUtils {

	/**
	 * A CQL string literal: the text in double quotes, with backslashes and quotes escaped.
	 */
	public static String quoteString(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/**
	 * The page itself for its title column ("Title", or "Blog Post" for blog posts), so the cell
	 * shows a link to the page; null for any other column.
	 */
	public static AbstractPage getPageToLink(String metadataColumn, AbstractPage page) {
		String column = (metadataColumn != null) ? metadataColumn.trim() : "";
		return (column.equalsIgnoreCase("Title") || column.equalsIgnoreCase("Blog Post")) ? page : null;
	}

	public static String getPageURL(RenderContext renderContext, AbstractPage page) {
		String siteRoot = renderContext.getSiteRoot();
		return ((siteRoot != null) ? siteRoot : "") + page.getUrlPath();
	}

	public static boolean isHomePage(AbstractPage page) {
		Page homePage = (page.getSpace() != null) ? page.getSpace().getHomePage() : null;
		return homePage != null && homePage.getId() == page.getId();
	}
}
