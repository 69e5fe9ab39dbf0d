package org.cyrivan.confluence.plugins.metadata.space;

import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelParser;
import com.atlassian.confluence.labels.Namespace;
import com.atlassian.confluence.labels.ParsedLabelName;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceDescription;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.RenderMode;
import com.atlassian.renderer.v2.macro.MacroException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.cyrivan.confluence.plugins.metadata.model.MetadataContent;
import org.cyrivan.confluence.plugins.metadata.renderers.MetadataRenderer;
import org.cyrivan.confluence.utils.MacroUtils;

/**
 * Reports metadata of spaces visible to the current user, one row per space description,
 * optionally narrowed by the "type" and "label" parameters.
 */
public class SpacesReportMacro extends AbstractSpaceMetadataMacro {

	public SpacesReportMacro() {
		super("space-report");
	}

	public boolean isInline() {
		return true;
	}

	@Override
	public boolean hasBody() {
		return true;
	}

	/**
	 * The body is accepted but doExecute never reads it.
	 */
	public RenderMode getBodyRenderMode() {
		return RenderMode.NO_RENDER;
	}

	// Render macro
	@Override
	public String doExecute(final Map parameters, final String body, final RenderContext renderContext) throws MacroException {
		try {
			// Macro parameters
			String commaDelimitedColumns = MacroUtils.getStringParameter(parameters, "0", true);
			List<MetadataContent> contents = getMatchingSpaces(parameters, true);
			String columns[] = commaDelimitedColumns.split(",");
			String commaDelimitedTotals = MacroUtils.getStringParameter(parameters, "totals", "");

			// Renderer to use
			MetadataRenderer renderer = getMetadataRenderer(parameters);

			// Render report
			return renderer.render(renderContext, contents, getMaxResultsForSpaces(parameters), columns,
					commaDelimitedTotals, "Space", getI18nResolver());
		} catch (Exception ex) {
			// Any exception becomes a rendered error string, so the page still renders.
			return MacroUtils.showRenderedExceptionString(parameters, "Unable to render macro", ex.getMessage());
		}
	}

	// Return the spaces withs metadata matching the parameters used
	public List<MetadataContent> getMatchingSpaces(Map parameters, boolean ordered)
			throws MacroException {
		// The system cap applies before filtering, so filters can return fewer rows than exist
		// even when more spaces would match.
		List<Space> spaces = findSpacesForCurrentUser(getSystemMaxResultsForSpaces());
		spaces = applyFilters(parameters, spaces);

		// Initialize the list of entities to report on
		List<ConfluenceEntityObject> allowedSpaceDescriptions = new ArrayList<ConfluenceEntityObject>();
		for (Space space : spaces) {
			SpaceDescription spaceDescription = space.getDescription();
			allowedSpaceDescriptions.add(spaceDescription);
		}

		// Prepare metadata contents for report rendering
		return getSortedContents(parameters, allowedSpaceDescriptions,
				ordered ? "Space" : null);
	}

	// Apply the type and label filters to the list of spaces
	private List<Space> applyFilters(Map parameters, List<Space> spaces)
			throws MacroException {
		String type = MacroUtils.getStringParameter(parameters, "type", null);
		String labelName = MacroUtils.getStringParameter(parameters, "label", null);

		// Sort out filters
		boolean personalOnlyFilter = "personal".equalsIgnoreCase(type);
		// The label is parsed for the current user. Lookup uses the PERSONAL namespace when type
		// is "personal", and TEAM otherwise; a space passes when it carries that label.
		ParsedLabelName parsedLabelName = (labelName != null ? LabelParser.parse(
				labelName, AuthenticatedUserThreadLocal.get()) : null);
		// If no label comes back, labelFilter stays null and every space passes the label filter.
		Label labelFilter = (parsedLabelName != null ? getLabelManager().getLabel(
				parsedLabelName.getName(), personalOnlyFilter ? Namespace.PERSONAL
						: Namespace.TEAM) : null);

		// Apply filters and return
		return spaces.stream()
				.filter(space -> (!personalOnlyFilter || space.isPersonal()))
				.filter(space -> (labelFilter == null || (personalOnlyFilter ? space.getDescription().getLabels()
						: getSpaceLabelManager().getTeamLabelsOnSpace(space.getKey())).contains(labelFilter)))
				.collect(Collectors.toList());
	}

}
