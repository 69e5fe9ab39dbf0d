package org.cyrivan.confluence.utils.page;

import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.macro.MacroException;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.cyrivan.confluence.utils.MacroConstants;
import org.cyrivan.confluence.utils.MacroUtils;

/**
 * What the page sources work with: the macro's parameters, the render context and the host's
 * managers.</p>
 *
 */
public class PageSearchContext
{
	private final Map parameters;
	private final LabelManager labelManager;
	private final RenderContext renderContext;
	private final PageManager pageManager;
	private final PermissionManager permissionManager;
	private final int maxResults;

	/**
	 * The CQL search service is taken for the callers' signature; pages are found through the
	 * page and label managers.
	 */
	public PageSearchContext(Map parameters, LabelManager labelManager, RenderContext renderContext, PageManager pageManager,
			PermissionManager permissionManager, CQLSearchService cqlSearchService, int maxResults)
	{
		this.parameters = parameters;
		this.labelManager = labelManager;
		this.renderContext = renderContext;
		this.pageManager = pageManager;
		this.permissionManager = permissionManager;
		this.maxResults = maxResults;
	}

	/**
	 * Throws MacroException when a required parameter is missing.
	 */
	public String getStringParameter(String name, boolean required) throws MacroException
	{
		return MacroUtils.getStringParameter(parameters, name, required);
	}

	/**
	 * The "space" parameter, else the space of the page being rendered; null when there is neither.
	 */
	public String getSpaceKey()
	{
		String spaceKey = (String) parameters.get(MacroConstants.SPACE);
		if (StringUtils.isBlank(spaceKey) && renderContext instanceof PageContext)
			spaceKey = ((PageContext) renderContext).getSpaceKey();
		return spaceKey;
	}

	public RenderContext getRenderContext()
	{
		return renderContext;
	}

	public LabelManager getLabelManager()
	{
		return labelManager;
	}

	public PageManager getPageManager()
	{
		return pageManager;
	}

	public PermissionManager getPermissionManager()
	{
		return permissionManager;
	}

	/**
	 * Zero or less means no limit.
	 */
	public int getMaxResults()
	{
		return maxResults;
	}
}
