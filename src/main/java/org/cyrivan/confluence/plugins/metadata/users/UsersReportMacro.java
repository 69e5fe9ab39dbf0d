/*
 * Renders a report on the metadata of active users. doExecute asks Crowd for active usernames,
 * capped at the system-wide user limit. Each user is mapped to a metadata holder: the description
 * of their personal space if they have one, otherwise their personal information. The holders are
 * sorted through the inherited getSortedContents under the "User" type and passed to the renderer
 * chosen by the macro parameters, together with the columns and totals. Any exception along the
 * way is turned into a rendered error message instead of failing the page. The three services are
 * supplied through the @ComponentImport fields or through the setters at the end.
 */
package org.cyrivan.confluence.plugins.metadata.users;

import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.PersonalInformationManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.crowd.embedded.api.CrowdService;
import com.atlassian.crowd.search.EntityDescriptor;
import com.atlassian.crowd.search.builder.QueryBuilder;
import com.atlassian.crowd.search.builder.Restriction;
import com.atlassian.crowd.search.query.entity.EntityQuery;
import com.atlassian.crowd.search.query.entity.restriction.PropertyRestriction;
import com.atlassian.crowd.search.query.entity.restriction.constants.UserTermKeys;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.RenderMode;
import com.atlassian.renderer.v2.macro.MacroException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cyrivan.confluence.plugins.metadata.model.MetadataContent;
import org.cyrivan.confluence.plugins.metadata.renderers.MetadataRenderer;
import org.cyrivan.confluence.plugins.metadata.space.AbstractSpaceMetadataMacro;
import org.cyrivan.confluence.utils.MacroUtils;

public class UsersReportMacro extends AbstractSpaceMetadataMacro {

	/**
	 * The services below are used only by getUsersMetadata and getUserMetadata. They must be set
	 * before doExecute runs, either by injection or by the setters.
	 */
	@ComponentImport
	private PersonalInformationManager personalInformationManager;
	@ComponentImport
	private CrowdService crowdService;
	@ComponentImport
	private UserAccessor userAccessor;

	public UsersReportMacro() {
		super("users-report");
	}

	public boolean isInline() {
		return true;
	}

	@Override
	public boolean hasBody() {
		// The macro takes no body, so the body argument of doExecute is ignored.
		return false;
	}

	public RenderMode getBodyRenderMode() {
		return RenderMode.NO_RENDER;
	}

	// Render macro
	@Override
	public String doExecute(final Map parameters, final String body,
			final RenderContext renderContext) throws MacroException {
		try {
			// Metadata to use
			List<ConfluenceEntityObject> usersMetadata = getUsersMetadata(getSystemMaxResultsForUsers());
			List<MetadataContent> sortedContents = getSortedContents(parameters, usersMetadata,
					"User");

			// Render report
			return renderUsersReport(parameters, renderContext, sortedContents);
		} catch (Exception ex) {
			return MacroUtils.showRenderedExceptionString(parameters, "Unable to render macro", ex.getMessage());
		}
	}

	// Render a report on the metadata of active users
	private String renderUsersReport(Map parameters, RenderContext renderContext, List<MetadataContent> users)
			throws MacroException {

		// Macro parameters
		String commaDelimitedColumns = MacroUtils.getStringParameter(parameters, "0", true);
		// The unnamed parameter "0" holds the column names. Splitting on commas keeps any spaces,
		// so "name, email" gives "name" and " email".
		String columns[] = commaDelimitedColumns.split(",");
		// Totals are optional; an empty string is passed when the parameter is absent.
		String commaDelimitedTotals = MacroUtils.getStringParameter(parameters, "totals", "");

		// Renderer to use
		MetadataRenderer renderer = getMetadataRenderer(parameters);

		// Render report
		return renderer.render(renderContext, users, getMaxResultsForUsers(parameters),
				columns, commaDelimitedTotals, "User", getI18nResolver());
	}

	// Initialize the users metadata to use for building the report
	private List<ConfluenceEntityObject> getUsersMetadata(int maxResults) {
		// Store all users and their metadata
		List<ConfluenceEntityObject> usersMetadata = new ArrayList<ConfluenceEntityObject>();

		// Determine which users will be retrieved
		PropertyRestriction<Boolean> restriction = Restriction.on(UserTermKeys.ACTIVE)
				.containing(true);
		// Only users whose active flag is true are matched, and Crowd returns at most maxResults
		// names.
		EntityQuery<String> query = QueryBuilder.queryFor(String.class, EntityDescriptor.user())
				.with(restriction).returningAtMost(maxResults);
		Iterable<String> usernames = crowdService.search(query);

		// Create for each user their metadata
		for (String username : usernames) {
			ConfluenceEntityObject userMetadata = getUserMetadata(userAccessor
					.getUserByName(username));
			// A null holder is skipped, so the list can be shorter than the number of names found.
			if (userMetadata != null) {
				usersMetadata.add(userMetadata);
			}
		}

		// Mention reached limit of users returned by search
		if (usersMetadata.size() >= maxResults) {
			// Crowd never returns more than maxResults names, so reaching the cap means the
			// results may have been cut. For example, with a cap of 500 and 500 holders collected,
			// the inherited flag is set. Nothing here clears it.
			reportLimitHitFlag.set(true);
		}

		return usersMetadata;
	}

	// Get from the given user his metadata
	private ConfluenceEntityObject getUserMetadata(ConfluenceUser user) {
		// The personal space is looked up by user, and each user has at most one.
		Space personalSpace = getSpaceManager().getPersonalSpace(user);

		// Use the personal space description if there is one, otherwise the personal information
		if (personalSpace != null) {
			return personalSpace.getDescription();
		} else {
			// Users without a personal space fall back to their personal information record, so
			// they still appear in the report.
			return personalInformationManager.getOrCreatePersonalInformation(user);
		}
	}

	public PersonalInformationManager getPersonalInformationManager() {
		return personalInformationManager;
	}

	/**
	 * The setters allow the services to be assigned outside of annotation-based injection.
	 */
	public void setPersonalInformationManager(
			PersonalInformationManager personalInformationManager) {
		this.personalInformationManager = personalInformationManager;
	}

	public CrowdService getCrowdService() {
		return crowdService;
	}

	public void setCrowdService(CrowdService crowdService) {
		this.crowdService = crowdService;
	}

	public UserAccessor getUserAccessor() {
		return userAccessor;
	}

	public void setUserAccessor(UserAccessor userAccessor) {
		this.userAccessor = userAccessor;
	}
}
