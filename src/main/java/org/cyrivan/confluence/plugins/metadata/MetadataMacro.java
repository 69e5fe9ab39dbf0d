package org.cyrivan.confluence.plugins.metadata;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.RenderMode;
import com.atlassian.renderer.v2.macro.MacroException;

import java.util.Map;

import org.cyrivan.confluence.plugins.metadata.aop.HtmlEncodingParameter;
import org.cyrivan.confluence.utils.MacroUtils;

/**
 * Register a cumulative value that can be reported on
 */
public class MetadataMacro extends AbstractMetadataMacro {

	public MetadataMacro() {
		super("metadata");
	}

	@Override
    public boolean isInline() {
        return true;	// this macro is placed inline and renders content inline
    }

	@Override
	public boolean hasBody() {
		return true;
	}

	@Override
	public RenderMode getBodyRenderMode() {
		// The body is kept as raw wiki text, so the stored value is unrendered; it is rendered
		// only for display below.
		return RenderMode.NO_RENDER;
	}

	@Override
	public String doExecute(Map parameters, String body, RenderContext renderContext) throws MacroException {
		// The first positional parameter, the metadata name, is required.
		String valueName = MacroUtils.getStringParameter(parameters, "0", true);
		boolean hidden = MacroUtils.getBooleanParameter(parameters, "hidden");

		AbstractPage page = getPage(renderContext);
		// save the value - but only do this if read-only mode is off
		if (page != null && isReadOnlyModeDisabled()) {
			setMetadataValue(
				renderContext,
				valueName,
				body
			);
		}
		// Hidden values are still saved but produce no output. Otherwise a hidden span carries the
		// name and value, followed by the rendered body.
		return hidden ? "" : createHtmlMetadata(valueName, body) + renderString(renderContext, body);
	}

	// parameters are HTML-encoded by the aspect handling @HtmlEncodingParameter
	@HtmlEncodingParameter
	private String createHtmlMetadata(String valueName, String body) {
		return String.format("<span hidden=\"true\" data-type=\"metadata\" data-var=\"%s\" data-value=\"%s\"></span>\n",
				valueName, body);
	}
}
