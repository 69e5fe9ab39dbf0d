/*
 * Renders one stored metadata value inline, either from the current page or from a named page,
 * chosen by positional parameters 0 and 1. The page is resolved first and the current user's VIEW
 * permission is checked before any value is read, so a page the user cannot see renders as an
 * empty string. Every failure, including the missing-parameter error, comes back as rendered
 * exception text instead of propagating.
 */
package org.cyrivan.confluence.plugins.metadata;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.security.Permission;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.macro.MacroException;

import java.util.Map;

import org.cyrivan.confluence.plugins.metadata.model.MetadataValue;
import org.cyrivan.confluence.utils.MacroUtils;

public class MetadataFromMacro extends MetadataUsingMacro {

	public MetadataFromMacro() {
		super("metadata-from");
	}
	
	@Override
    public String doExecute(Map parameters, String body, RenderContext renderContext) throws MacroException {
		try {
			String pageName = MacroUtils.getStringParameter(parameters, "0", null);
			String valueName = MacroUtils.getStringParameter(parameters, "1", null);
			
			// With a single parameter, as in {metadata-from:Status}, parameter 0 is "Status" and 1
			// is null, so "Status" becomes the value name and the page falls back to "@self".
			if (pageName == null && valueName == null) {
				throw new MacroException("Must specify the page and the metadata to fetch");
			} else if (valueName == null) {
				valueName = pageName;
				pageName = "@self";
			}
			// This also covers a null or blank page name given with a value name, e.g.
			// {metadata-from:|Status}, which reads from "@self".
			if (pageName == null || pageName.isEmpty()) {
				pageName = "@self";
			}
			
			Page page = getPage(renderContext, pageName);
			String res = "";
			if (shouldBeDisplayed(page)){	
				MetadataValue value = getMetadataValue(page, valueName);
			    // A missing value renders as an empty string, not an error.
			    res = value != null ? renderValue(renderContext, page, value) : "";    	
			}
			return res;
		} catch (Exception e) {
			// This catch also receives the MacroException thrown above.
			return showRenderedExceptionString(parameters, e.getMessage());
		}
	}

	@Override
    public boolean isInline() {
        return true;	// this macro is placed inline and renders content inline
    }
	
	private boolean shouldBeDisplayed(Page page) {
		return getPermissionManager().hasPermission(getUser(), Permission.VIEW, page);
	}

}
