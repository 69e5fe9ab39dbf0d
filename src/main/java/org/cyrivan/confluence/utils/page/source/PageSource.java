/*
 * Common contract for composable page producers, where each getPages returns a List of pages for a
 * given search context.
 */
package org.cyrivan.confluence.utils.page.source;

import com.atlassian.renderer.v2.macro.MacroException;

import java.util.List;

import org.cyrivan.confluence.utils.MacroConstants;
import org.cyrivan.confluence.utils.page.PageSearchContext;

public interface PageSource extends MacroConstants
{
	List getPages(PageSearchContext context) throws MacroException;
}
