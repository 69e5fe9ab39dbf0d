/*
 * Renders a metadata-list body with hidden, clear and orientation parameters, all handed on to
 * addMetadataList along with the output type. When clear is set, the page's stored metadata is
 * wiped before the body is handled. Exceptions are returned as unrendered exception text.
 */
package org.cyrivan.confluence.plugins.metadata;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.RenderMode;

import java.util.Map;

import org.cyrivan.confluence.utils.MacroUtils;

public class MetadataListMacro extends AbstractMetadataMacro {

	public MetadataListMacro() {
		super("metadata-list");
	}
	
	@Override
	public boolean hasBody() {
		return true;
	}
	
	@Override
	public RenderMode getBodyRenderMode() {
		return null;
	}

	@Override
	public String doExecute(Map parameters, String body, RenderContext renderContext) {
		try {
			boolean hidden = MacroUtils.getBooleanParameter(parameters, "hidden");
			boolean clear = MacroUtils.getBooleanParameter(parameters, "clear");
            // Horizontal only when orientation equals "horizontal"; a missing or other value gives
            // false.
            boolean horizontal = MacroUtils.getBooleanParameter(parameters, "orientation", "horizontal", false);
			
			AbstractPage page = getPage(renderContext);
			// if the clear parameter is set, clear the metadata before setting it
			if (page != null && clear && isReadOnlyModeDisabled()) {
				// Clearing runs before addMetadataList, so every name in the page's index and the
				// index itself are gone before the body is handled. It is skipped when there is no
				// page or read-only mode is on.
				MetadataUtils.clearAllMetadata(
					getContentPropertyManager(),
					page
				);
			}
			return addMetadataList(page, body, hidden, horizontal, renderContext.getOutputType());
		} catch (Exception e) {
			return showUnrenderedExceptionString(parameters, e);
		}
	}
}
