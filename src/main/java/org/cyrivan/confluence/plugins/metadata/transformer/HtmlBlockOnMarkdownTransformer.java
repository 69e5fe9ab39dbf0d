package org.cyrivan.confluence.plugins.metadata.transformer;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.sal.api.message.I18nResolver;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Strips <br/> tags from the output of the two metadata list macros while a licensing warning is
 * present.
 */
public class HtmlBlockOnMarkdownTransformer extends AbstractTransformer {

	private final I18nResolver i18n;

	public HtmlBlockOnMarkdownTransformer(I18nResolver i18n) {
		this.i18n = i18n;
	}

	// List of macros affected by this transformer
	private final static List affectedMacrosList = Arrays.asList("metadata-list",
			"space-metadata-list");

	/**
	 * Applies only to the rendering of the macros listed above
	 */
	@Override
	public boolean shouldApply(String content, ConversionContext context) {
		// Without a macro definition in the context, the transformer never applies.
		if ((context != null) && (context.getProperty("macroDefinition") != null)) {
			final String macroTag = ((MacroDefinition) context.getProperty(
					"macroDefinition")).getName();
			return affectedMacrosList.contains(macroTag);
		}

		return false;
	}

	@Override
	public String transform(String content, ConversionContext context) {
		// The warning is detected by its localized title text. If that text resolves blank,
		// nothing is stripped.
		final String licensingWarningTitle = i18n.getRawText(
				"plugin.license.storage.admin.license.details");

		// Remove <br/> tags only if a licensing warning is shown. Otherwise the content
		// is left unchanged
		if ((StringUtils.isNotBlank(licensingWarningTitle)) &&
				content.contains(licensingWarningTitle)) {
			// Only the exact form "<br/>" is removed; "<br>" and "<br />" stay.
			return content.replaceAll("<br/>", "");
		}

		return content;
	}
}
