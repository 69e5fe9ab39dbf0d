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

import javax.annotation.Nullable;

import org.cyrivan.confluence.plugins.metadata.model.MetadataContent;
import org.cyrivan.confluence.plugins.metadata.renderers.MetadataRenderer;
import org.cyrivan.confluence.plugins.metadata.space.AbstractSpaceMetadataMacro;
import org.cyrivan.confluence.utils.MacroUtils;

/**
 * Inline, bodyless macro that reports metadata for active users. Each user's metadata comes from
 * their personal space description, or from their personal information when they have no personal
 * space.
 */
public class UsersReportMacro extends AbstractSpaceMetadataMacro {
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
        return false;
    }

    public RenderMode getBodyRenderMode() {
        return RenderMode.NO_RENDER;
    }

    @Override
    public String doExecute(Map parameters, String body, RenderContext renderContext) throws MacroException {
        try {
            // The search is capped by the system-wide user limit. The per-macro limit from the
            // parameters is applied later, when rendering.
            List<ConfluenceEntityObject> usersMetadata = getUsersMetadata(getSystemMaxResultsForUsers());
            final List<MetadataContent> sortedContents = getSortedContents(parameters, usersMetadata, "User");
            return renderUsersReport(parameters, renderContext, sortedContents);
        } catch (Exception e) {
            // Any failure is shown as a rendered error message instead of being thrown to the
            // page.
            return MacroUtils.showRenderedExceptionString(parameters, "Unable to render macro",e.getMessage());
        }
    }

    private String renderUsersReport(final Map parameters, final RenderContext renderContext, final List<MetadataContent> users) throws MacroException {
        // The positional parameter "0" holds the comma-separated column names.
        final String commaDelimitedColumns = MacroUtils.getStringParameter(parameters,"0",true);
        final String[] columns = commaDelimitedColumns.split(",");
        final String commaDelimitedTotals = MacroUtils.getStringParameter(parameters, "totals", "");

        MetadataRenderer renderer = getMetadataRenderer(parameters);
        return renderer.render(renderContext, users, getMaxResultsForUsers(parameters),columns, commaDelimitedTotals, "User", getI18nResolver());
    }

    private List<ConfluenceEntityObject> getUsersMetadata(int maxResults) {
        final List<ConfluenceEntityObject> usersMetadata = new ArrayList<ConfluenceEntityObject>();
        // Only active users are fetched. Deactivated accounts never appear in the report.
        PropertyRestriction<Boolean> restriction = Restriction.on(UserTermKeys.ACTIVE).containing(true);

        final EntityQuery<String> query = QueryBuilder.queryFor(String.class, EntityDescriptor.user()).with(restriction).returningAtMost(maxResults);

        final Iterable<String> usernames = crowdService.search(query);
        for (String username : usernames) {
            ConfluenceEntityObject userMetadata = getUserMetadata(userAccessor.getUserByName(username));

            // Users with no metadata are skipped, so the list may be shorter than the number of
            // names returned.
            if (userMetadata != null) {
                usersMetadata.add(userMetadata);
            }
        }

        // The search returns at most maxResults names, so reaching that count means more users may
        // exist, and the report is flagged as limited.
        if (usersMetadata.size() >= maxResults) { reportLimitHitFlag.set(true);  }

        return usersMetadata;
    }

    @Nullable
    private ConfluenceEntityObject getUserMetadata(ConfluenceUser user) {
        // Reading personal information may create it, so rendering this report can write data for
        // users without a personal space.
        final Space personalSpace = getSpaceManager().getPersonalSpace(user);

        if (personalSpace != null) {
            return personalSpace.getDescription();
        } else {
            return personalInformationManager.getOrCreatePersonalInformation(user);
        }
    }

    public PersonalInformationManager getPersonalInformationManager() {
        return personalInformationManager;
    }

    public void setPersonalInformationManager(PersonalInformationManager personalInformationManager) {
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
