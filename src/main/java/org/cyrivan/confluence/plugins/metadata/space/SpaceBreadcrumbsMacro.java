/*
 * Renders a breadcrumb trail for one page: an optional Dashboard link, the page's space and its
 * ancestor spaces as built by the hierarchy service, then the page's ancestor pages, ending with
 * the current item as plain text. Positional parameter 0 names the page, and parameter 1 chooses
 * whether the dashboard link and the home page show. afterPropertiesSet must run before doExecute,
 * since it creates the hierarchy service.
 */
package org.cyrivan.confluence.plugins.metadata.space;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.security.Permission;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.RenderMode;
import com.atlassian.renderer.v2.components.HtmlEscaper;
import com.atlassian.renderer.v2.macro.MacroException;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.cyrivan.confluence.plugins.metadata.AbstractMetadataMacro;
import org.cyrivan.confluence.plugins.metadata.MetadataUtils;
import org.cyrivan.confluence.plugins.metadata.renderers.MetadataRenderer;
import org.cyrivan.confluence.utils.ContentUtils;
import org.cyrivan.confluence.utils.MacroUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.springframework.beans.factory.InitializingBean;

@Slf4j
public class SpaceBreadcrumbsMacro extends AbstractSpaceMetadataMacro implements InitializingBean {

    /**
     * Accepted values of parameter 1, compared exactly; any other value or none shows neither the
     * dashboard nor the home page.
     */
    public static final String SHOW_DASHBOARD_AND_HOME = "dashboard+home";
    public static final String SHOW_DASHBOARD_ONLY = "dashboard";
    public static final String SHOW_HOME_ONLY = "home";

    private SpaceHierarchyService hierarchyService;

    public SpaceBreadcrumbsMacro() {
        super("space-breadcrumbs");
    }

    /* (non-Javadoc)
     * @see com.atlassian.renderer.v2.macro.BaseMacro#hasBody()
     */
    public boolean hasBody() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.atlassian.renderer.v2.macro.BaseMacro#getBodyRenderMode()
     */
    public RenderMode getBodyRenderMode() {
        return RenderMode.NO_RENDER;
    }

    public String doExecute(Map parameters, String body, RenderContext renderContext) throws MacroException {
        try {
            String pageName = MacroUtils.getStringParameter(parameters, "0", "@self");
            Page page = getPage(renderContext, pageName, false);

            //checking view permissions
            if (page != null && !getPermissionManager().hasPermission(getUser(), Permission.VIEW, page)) {
                //just a note, IMO, it may not be a good ideal to throw exception here, just because of the user doesn't have
                //permissions to see this page, users don't really care about it... Users want to see error only when
                //something's wrong...
                //therefore, let's just return an empty string, which makes this macro disappears
                return "";
            }

            //either dahsaboard + home, dashboard only, home only
            String show = MacroUtils.getStringParameter(parameters, "1", false);

            // For example dashboard+home sets both flags, home sets only showHome, and a missing
            // parameter leaves both false.
            boolean showDashboard = SHOW_DASHBOARD_AND_HOME.equals(show) || SHOW_DASHBOARD_ONLY.equals(show);
            boolean showHome = SHOW_DASHBOARD_AND_HOME.equals(show) || SHOW_HOME_ONLY.equals(show);

            //the page may not exist, which leads to not created home page (i.e. null page)
            String spaceKey;
            String pageTitle;
            boolean isHomePage;
            if (page != null) {
                spaceKey = page.getSpace().getKey();
                pageTitle = page.getTitle();
                isHomePage = ContentUtils.isHomePage(page);
            } else {
                // Without a page the name must read space key, colon, title; with no colon, index
                // 1 is out of range and the outer catch renders the error.
                String[] pageSections = pageName.split(":");
                spaceKey = pageSections[0];
                pageTitle = pageSections[1];
                isHomePage = false;
            }

            SpaceDetails hierarchyDetails = hierarchyService.buildParentHierarchy(spaceKey);

            StringBuilder html = new StringBuilder();
            // When the shared report-limit flag is true, a space page-limit notice precedes the
            // trail; isTrue treats null as false.
            if (BooleanUtils.isTrue(AbstractMetadataMacro.reportLimitHitFlag.get())) {
                html.append(MetadataUtils.getPageLimitMessage(MetadataRenderer.ENTITY_SPACE, getI18nResolver()));
            }

            html.append("<span class=\"topBarDiv\">");

            if (showDashboard) {
                html.append("<a href=\"").append(renderContext.getSiteRoot()).append("/dashboard.action\">Dashboard</a> &gt; ");
            }

            // The current space is linked and followed by a separator only when page crumbs
            // follow; on a home page without showHome, space B under A renders as a link to A, a
            // separator, then plain B.
            writeSpaceBreadcrumbs(html, hierarchyDetails, !isHomePage ||
                    showHome, renderContext);

            if (!isHomePage || showHome) {
                if (page != null) {
                    // linkPage false leaves the current page as the unlinked last crumb.
                    writePageBreadcrumbs(html, page, false,
                            showHome, renderContext);
                } else {
                    html.append(HtmlEscaper.escapeAll(pageTitle, true));
                }
            }

            html.append("</span>");
            return html.toString();
        } catch (Exception e) {
            // Failures in lookup, title split or hierarchy building show as an error message
            // instead of propagating.
            return MacroUtils.showRenderedExceptionString(parameters, "Unable to render macro", e);
        }
    }

    /**
     * Recurses to the parent before writing, so the root-most space comes first, and every
     * ancestor is linked whatever linkSpace was for the starting space; details with a null key
     * add no text.
     */
    private void writeSpaceBreadcrumbs(StringBuilder html, SpaceDetails hierarchyDetails, boolean linkSpace, RenderContext renderContext) throws MacroException {
        if (hierarchyDetails != null) {
            SpaceDetails parentDetails = hierarchyDetails.getParent();
            if (parentDetails != null) {
                writeSpaceBreadcrumbs(html, parentDetails, true, renderContext);
            }

            if (hierarchyDetails.getSpaceKey() != null) {
                if (linkSpace) {
                    html.append("<a href='");
                    html.append(renderContext.getSiteRoot()).append(hierarchyDetails.getUrlPath());
                    html.append("'>");
                }

                html.append(HtmlEscaper.escapeAll(hierarchyDetails.getName(), true));

                // The separator follows linked crumbs only, so an unlinked space ends the trail.
                if (linkSpace ) {
                    html.append("</a>");
                    html.append(" &gt; ");
                }
            }
        }

    }

    /**
     * Output page as a breadcrumbs
     *
     * @param showHome - whether to include home page in the list
     */
    private void writePageBreadcrumbs(StringBuilder html, Page page, boolean linkPage, boolean showHome, RenderContext renderContext) {
        //if this is the first parent, and is a home page, we suppressed it
        if (!showHome && ContentUtils.isHomePage(page)) {
            // Returning also drops the home page's ancestors. For pages Home, Docs, Setup viewed
            // on Setup, the recursion reaches Home with showHome false, giving a link to Docs, a
            // separator, then Setup.
            return;
        }

        Page parentPage = page.getParent();
        if (parentPage != null) {
            writePageBreadcrumbs(html, parentPage, true, false, renderContext);
        }

        if (linkPage) {
            html.append("<a href='");
            html.append(renderContext.getSiteRoot()).append(page.getUrlPath());
            html.append("'>");
        }

        html.append(HtmlEscaper.escapeAll(page.getTitle(), true));

        if (linkPage) {
            html.append("</a>");
            html.append(" &gt; ");
        }
    }

    /**
     * Spring calls this after injection, once the base class can supply the content service and
     * space manager.
     */
    public void afterPropertiesSet() throws Exception {
        hierarchyService = new SpaceHierarchyService(getContentService(), getSpaceManager());
    }
}
