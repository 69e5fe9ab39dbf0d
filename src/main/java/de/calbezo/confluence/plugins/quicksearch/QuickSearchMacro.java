/*
 * Renders a block search-box macro without a body: it fills a Velocity context with a space key
 * and an includeSubspaces flag, then renders a fixed template. An explicit spaceKey parameter wins
 * over the space of the page being rendered. includeSubspaces defaults to "true".
 */
package de.calbezo.confluence.plugins.quicksearch;

import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.RenderMode;
import com.atlassian.renderer.v2.macro.BaseMacro;
import com.atlassian.renderer.v2.macro.MacroException;

import java.util.Map;

/**
 *
 * Macro for Quicksearch in a Space or Subspace.
 * Display a Searchfield
 */
public class QuickSearchMacro extends BaseMacro {
	
	private static final String PARAMETER_INCLUDE_SUBSPACES = "includeSubspaces";

	private static final String PARAMETER_SPACEKEY = "spaceKey";

	private static final String DEFAULTVALUE_INCLUDE_SUBSPACES = "true";

	/**
	 * Path of the Velocity template rendered by execute; it receives the spaceKey and
	 * includeSubspaces entries.
	 */
	private static final String TEMPLATE_NAME = "calbezo_plugins/quicksearch/quicksearch.vm";

	private SpaceManager spaceManager;
	
	public String execute(Map parameter, String body, RenderContext context) throws MacroException {
		
		// Starts from the default macro Velocity context so the template also gets the standard
		// entries, then adds the two parameters under their parameter names.
		Map<String, Object> contextMap = MacroUtils.defaultVelocityContext();

		// if no spaceKey is set in parameter the spaceKey will be taken from the current space.
		if(parameter.get(PARAMETER_SPACEKEY) != null) {
			contextMap.put(PARAMETER_SPACEKEY, parameter.get(PARAMETER_SPACEKEY));
		} else {
			// Relies on the render context being a PageContext to read the key of the page's
			// space.
			contextMap.put(PARAMETER_SPACEKEY, ((PageContext)context).getSpaceKey());
		}
		
		// default value for includeSubspace is true
		Object includeSubspacesMacroValue = parameter.get(PARAMETER_INCLUDE_SUBSPACES);
		// Any given value is passed on as is, so includeSubspaces=false reaches the template as
		// that value; only a missing parameter becomes "true".
		contextMap.put(PARAMETER_INCLUDE_SUBSPACES, includeSubspacesMacroValue != null ? includeSubspacesMacroValue : DEFAULTVALUE_INCLUDE_SUBSPACES);
		
		// render the velocity template
		return VelocityUtils.getRenderedTemplate(TEMPLATE_NAME, contextMap);
	}

	public RenderMode getBodyRenderMode() {
		// The macro declares no body, so no body rendering is requested.
		return RenderMode.NO_RENDER;
	}

	public boolean hasBody() {
		return false;
	}

	public boolean isInline() {
		return false;
	}

	public void setSpaceManager(SpaceManager spaceManager) {
		this.spaceManager = spaceManager;
	}

	public SpaceManager getSpaceManager() {
		return spaceManager;
	}
}
