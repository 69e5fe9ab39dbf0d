/*
 * Common contract for turning a value expression into a Page, signalling any failure to find one
 * as a MacroException.
 */
package org.cyrivan.confluence.utils.page.resolver.contract;

import com.atlassian.confluence.pages.Page;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.macro.MacroException;

public interface PageResolver {
	Page resolve(String value, RenderContext renderContext, String spaceKey) throws MacroException;
}
