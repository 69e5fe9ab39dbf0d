/*
 * Restricts the wrapped source's pages to those the current user may view, using Confluence's
 * PermissionManager.
 */
package org.cyrivan.confluence.utils.page.source;

import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.renderer.v2.macro.MacroException;

import java.util.List;

import org.cyrivan.confluence.utils.page.PageSearchContext;

/**
 * Filter out any pages that a user shouldn't have available.</p>
 *
 */
public class PermissionFilterPageSource implements PageSource
{
	private final PageSource child;
	private final PermissionManager permissionManager;
	
	public PermissionFilterPageSource(PageSource child, PageSearchContext context)
	{
		this.child = child;
		// The manager comes from the constructor's context, while getPages uses its own context
		// only to query the child.
		this.permissionManager = context.getPermissionManager();
	}

	public List getPages(PageSearchContext context) throws MacroException
	{
		// The user is read from the thread-local at call time, so the result depends on the thread
		// that calls getPages.
		return permissionManager.getPermittedEntities(AuthenticatedUserThreadLocal.getUser(), Permission.VIEW, child.getPages(context));
	}
}
