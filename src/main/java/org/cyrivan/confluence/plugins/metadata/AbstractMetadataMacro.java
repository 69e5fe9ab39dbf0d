/*
 * Each metadata macro runs through execute, which first clears the per-thread limit flag. It then
 * makes the macro's render context reachable on the thread for addMetadataList, puts the licence
 * HTML before the subclass's doExecute output and finally restores the context that was active
 * before. The other methods are helpers for subclasses: they find pages, read values through the
 * content service, render wiki text through the sub-renderer, parse and store name/value rows,
 * sort contents and cap result counts by the "maxResults" parameter and the system limits. The
 * injected services are set through the setters and read back through the getters.
 */
package org.cyrivan.confluence.plugins.metadata;

import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.content.render.xhtml.LinkRenderer;
import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.labels.SpaceLabelManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.SubRenderer;
import com.atlassian.renderer.v2.components.HtmlEscaper;
import com.atlassian.renderer.v2.macro.BaseMacro;
import com.atlassian.renderer.v2.macro.MacroException;
import com.atlassian.sal.api.message.I18nResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cyrivan.confluence.plugins.metadata.content.ComalaPropertiesSetManager;
import org.cyrivan.confluence.plugins.metadata.license.MetadataLicenseManager;
import org.cyrivan.confluence.plugins.metadata.model.MetadataContent;
import org.cyrivan.confluence.plugins.metadata.model.MetadataSortOrder;
import org.cyrivan.confluence.plugins.metadata.model.MetadataValue;
import org.cyrivan.confluence.plugins.metadata.renderers.MetadataRenderer;
import org.cyrivan.confluence.plugins.metadata.renderers.MetadataSingleValueRenderer;
import org.cyrivan.confluence.plugins.metadata.renderers.TableMetadataRenderer;
import org.cyrivan.confluence.utils.ContentService;
import org.cyrivan.confluence.utils.MacroUtils;
import org.cyrivan.confluence.utils.page.IndividualPageLocator;

/**
 * Base of every metadata macro: the licence message above the macro's own output, the injected
 * services, and the reading, writing and rendering of metadata values.
 */
public abstract class AbstractMetadataMacro extends BaseMacro {

	/**
	 * Set while a macro runs when a search stopped at its result limit; reset for every macro.
	 */
	public static final ThreadLocal<Boolean> reportLimitHitFlag = ThreadLocal.withInitial(() -> false);

	/**
	 * Set with -Dcom.comalatech.confluence.metadata.readonly=true to keep the macros from writing metadata.
	 */
	private static final String READ_ONLY_PROPERTY = "com.comalatech.confluence.metadata.readonly";
	/**
	 * Heading given to both the rendered and the unrendered error output, so every metadata macro
	 * reports a failure under the same title.
	 */
	private static final String ERROR_TITLE = "Unable to render macro";

	/**
	 * The context of the macro running on this thread, for addMetadataList.
	 */
	private static final ThreadLocal<RenderContext> currentRenderContext = new ThreadLocal<>();

	private final String name;

	/**
	 * These services are injected through the setters and never checked for null; execute calls
	 * the licence manager on every run, so it must be set before the first macro runs.
	 */
	private ContentService contentService;
	private ComalaPropertiesSetManager contentPropertyManager;
	private PageManager pageManager;
	private SpaceManager spaceManager;
	private LabelManager labelManager;
	private SpaceLabelManager spaceLabelManager;
	private PermissionManager permissionManager;
	private CQLSearchService cqlSearchService;
	private I18nResolver i18nResolver;
	private MetadataLicenseManager metadataLicenseManager;
	private SubRenderer subRenderer;
	private LinkRenderer linkRenderer;

	protected AbstractMetadataMacro(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The licence message always comes first; its template shows nothing while licensed.
	 */
	@Override
	public String execute(Map parameters, String body, RenderContext renderContext) throws MacroException {
		// Cleared before the subclass runs so that a limit hit by an earlier macro on this thread
		// does not show the limit message here; findSpacesForCurrentUser, for one, sets it again
		// when it reaches its cap.
		reportLimitHitFlag.set(false);
		// If doExecute renders another macro on the same thread, that nested execute replaces the
		// context; restoring the saved one in finally gives the outer macro its own context back,
		// also after an exception.
		RenderContext outerContext = currentRenderContext.get();
		currentRenderContext.set(renderContext);
		try {
			return metadataLicenseManager.getLicenseMessageHtml() + doExecute(parameters, body, renderContext);
		} finally {
			currentRenderContext.set(outerContext);
		}
	}

	/**
	 * When it is called through execute, the limit flag has already been reset and the render
	 * context is already on the thread.
	 */
	public abstract String doExecute(Map parameters, String body, RenderContext renderContext) throws MacroException;

	/**
	 * The page or blog post being rendered; null outside one.
	 */
	public AbstractPage getPage(RenderContext renderContext) {
		// Both checks are needed: a PageContext may carry an entity that is not an AbstractPage,
		// and then null is returned instead of a failed cast.
		if (renderContext instanceof PageContext && ((PageContext) renderContext).getEntity() instanceof AbstractPage) {
			return (AbstractPage) ((PageContext) renderContext).getEntity();
		}
		return null;
	}

	public Page getPage(RenderContext renderContext, String pageName) throws MacroException {
		return getPage(renderContext, pageName, true);
	}

	/**
	 * The page named "@self", "@parent", "id:N", "SPACE:Title" or by its title in the current
	 * space. A missing page throws, or gives null when throwIfMissing is false.
	 */
	public Page getPage(RenderContext renderContext, String pageName, boolean throwIfMissing) throws MacroException {
		// A render context that is not a PageContext passes a null space key, so the locator gets
		// no current space.
		String spaceKey = (renderContext instanceof PageContext) ? ((PageContext) renderContext).getSpaceKey() : null;
		try {
			return new IndividualPageLocator(pageManager).find(pageName, renderContext, spaceKey);
		} catch (MacroException e) {
			// Only a MacroException from the locator becomes null; other exceptions propagate
			// whatever throwIfMissing says.
			if (throwIfMissing) {
				throw e;
			}
			return null;
		}
	}

	public MetadataValue getMetadataValue(ConfluenceEntityObject entity, String valueName) {
		return MetadataUtils.getMetadataValue(contentService, entity, valueName, null);
	}

	public String renderValue(RenderContext renderContext, ConfluenceEntityObject entity, MetadataValue value) {
		// The value is reduced to its wiki snippet first, and the entity goes to the sub-renderer
		// along with the context.
		return MacroUtils.renderValue(subRenderer, renderContext, entity, MetadataValue.getWikiSnippet(value));
	}

	public String renderString(RenderContext renderContext, String wiki) {
		return MacroUtils.renderValue(subRenderer, renderContext, wiki);
	}

	/**
	 * Stored for display output on the original page only (see MetadataUtils).
	 */
	public void setMetadataValue(RenderContext renderContext, String valueName, String value) {
		MetadataUtils.setMetadataValue(contentPropertyManager, renderContext, valueName, value);
	}

	/**
	 * Stores each "|Name|Value|" (or "||Name||Value|") row of the body on the page and shows them
	 * as a table, one row per value, or one column per value when horizontal; hidden shows
	 * nothing. Values are stored for display output on the original page only.
	 */
	public String addMetadataList(AbstractPage page, String body, boolean hidden, boolean horizontal, String outputType) {
		// This is set only while execute is on the stack; called outside a macro run, it is null
		// and that null is what the values are stored and rendered with.
		RenderContext renderContext = currentRenderContext.get();
		// Values are written only when there is a page, the read-only property is off and the
		// output type is missing or "display"; for any other output type the rows are still parsed
		// and shown but not stored.
		boolean store = page != null && isReadOnlyModeDisabled() && (outputType == null || outputType.equals("display"));
		List<String[]> rows = new ArrayList<>();
		// A null body counts as empty, and lines are split on both Unix and Windows line ends.
		for (String line : (body != null ? body : "").split("\\r?\\n")) {
			// Worked example: "||Status||Draft|" loses its leading and trailing pipes to give
			// "Status||Draft", so the first pipe is at index 6 and the name is "Status".
			String row = line.trim().replaceAll("^\\|+", "").replaceAll("\\|+$", "");
			int separator = row.indexOf('|');
			String valueName = (separator < 0 ? row : row.substring(0, separator)).trim();
			// Only lines that start with a pipe after trimming and have a non-empty name become
			// rows; plain text lines and a line such as "|| |" are skipped.
			if (line.trim().startsWith("|") && !valueName.isEmpty()) {
				// Continuing the example, the substring from index 6 is "||Draft", which becomes
				// "Draft"; "|Status|" gets the empty value, and "|A|B|C|" gets the value "B|C"
				// because only the first pipe splits.
				String value = separator < 0 ? "" : row.substring(separator).replaceAll("^\\|+", "").trim();
				if (store) {
					setMetadataValue(renderContext, valueName, value);
				}
				rows.add(new String[] { valueName, value });
			}
		}
		// A hidden list has already stored its values in the loop above, so hiding changes only
		// the output.
		if (hidden) {
			return "";
		}
		StringBuilder names = new StringBuilder();
		StringBuilder values = new StringBuilder();
		StringBuilder html = new StringBuilder("<table class=\"confluenceTable metadata-list\"><tbody>\n");
		for (String[] row : rows) {
			// Names are HTML-escaped while values go through the wiki renderer, so markup in a
			// value is rendered and markup in a name shows as text.
			String th = "<th class=\"confluenceTh\">" + HtmlEscaper.escapeAll(row[0], true) + "</th>";
			String td = "<td class=\"confluenceTd\">" + renderValue(renderContext, page, new MetadataValue(row[0], row[1])) + "</td>";
			if (horizontal) {
				names.append(th);
				values.append(td);
			} else {
				html.append("<tr>").append(th).append(td).append("</tr>\n");
			}
		}
		// For the rows Status=Draft and Phase=Two, the horizontal form gives one row with the
		// headers Status and Phase and a second row with Draft and Two beneath them.
		if (horizontal) {
			html.append("<tr>").append(names).append("</tr>\n<tr>").append(values).append("</tr>\n");
		}
		return html.append("</tbody></table>\n").toString();
	}

	public boolean isReadOnlyModeDisabled() {
		// Boolean.getBoolean is true only when the system property holds "true" in any letter
		// case, so an unset property leaves writing enabled.
		return !Boolean.getBoolean(READ_ONLY_PROPERTY);
	}

	/**
	 * The entities with their metadata, sorted by the "sort" parameter, ties broken by the default
	 * column (no sort at all when both are missing).
	 */
	public List<MetadataContent> getSortedContents(Map parameters, List<ConfluenceEntityObject> entities, String defaultColumn) throws MacroException {
		List<MetadataContent> contents = MetadataUtils.getMetadataContent(contentService, entities);
		// A missing "sort" parameter is read as the empty string, not null, before it is parsed.
		MetadataSortOrder[] sortOrders = MetadataSortOrder.getMetadataSortOrders(MacroUtils.getStringParameter(parameters, "sort", ""));
		if (sortOrders != null || defaultColumn != null) {
			contents.sort(MetadataSortOrder.getComparator(sortOrders, defaultColumn));
		}
		return contents;
	}

	public String showRenderedExceptionString(Map parameters, String message) {
		return MacroUtils.showRenderedExceptionString(parameters, ERROR_TITLE, message);
	}

	public String showUnrenderedExceptionString(Map parameters, Throwable e) {
		return MacroUtils.showUnrenderedExceptionString(parameters, ERROR_TITLE, e);
	}

	public MetadataRenderer getMetadataRenderer(Map parameters) {
		return new TableMetadataRenderer(subRenderer, new MetadataSingleValueRenderer(linkRenderer));
	}

	public int getSystemMaxResultsForPages() {
		// Turning the limit off by its property gives Integer.MAX_VALUE, so getMaxResults keeps
		// whatever the parameter asks for; the space and user variants below work the same way.
		return Boolean.getBoolean(MetadataUtils.DISABLE_MAX_PAGE_RESULTS_PROPERTY) ? Integer.MAX_VALUE : MetadataUtils.getSystemMaxPageResults();
	}

	public int getSystemMaxResultsForSpaces() {
		return Boolean.getBoolean(MetadataUtils.DISABLE_MAX_SPACE_RESULTS_PROPERTY) ? Integer.MAX_VALUE : MetadataUtils.getSystemMaxSpaceResults();
	}

	public int getSystemMaxResultsForUsers() {
		return Boolean.getBoolean(MetadataUtils.DISABLE_MAX_USER_RESULTS_PROPERTY) ? Integer.MAX_VALUE : MetadataUtils.getSystemMaxUserResults();
	}

	/**
	 * The "maxResults" parameter, never above the system limit.
	 */
	public int getMaxResultsForPages(Map parameters) throws MacroException {
		return getMaxResults(parameters, getSystemMaxResultsForPages());
	}

	public int getMaxResultsForSpaces(Map parameters) throws MacroException {
		return getMaxResults(parameters, getSystemMaxResultsForSpaces());
	}

	public int getMaxResultsForUsers(Map parameters) throws MacroException {
		return getMaxResults(parameters, getSystemMaxResultsForUsers());
	}

	private int getMaxResults(Map parameters, int systemMax) throws MacroException {
		// The parameter defaults to the system limit and is capped by it: with a limit of 500, a
		// "maxResults" of 1000 gives 500, 50 gives 50 and no parameter gives 500; smaller values,
		// zero included, pass unchanged.
		return Math.min(MacroUtils.getIntParameter(parameters, "maxResults", systemMax), systemMax);
	}

	public ConfluenceUser getUser() {
		// The user bound to the thread that serves the current request.
		return AuthenticatedUserThreadLocal.get();
	}

	public ContentService getContentService() {
		return contentService;
	}

	public void setContentService(ContentService contentService) {
		this.contentService = contentService;
	}

	public ComalaPropertiesSetManager getContentPropertyManager() {
		return contentPropertyManager;
	}

	public void setContentPropertyManager(ComalaPropertiesSetManager contentPropertyManager) {
		this.contentPropertyManager = contentPropertyManager;
	}

	public PageManager getPageManager() {
		return pageManager;
	}

	public void setPageManager(PageManager pageManager) {
		this.pageManager = pageManager;
	}

	public SpaceManager getSpaceManager() {
		return spaceManager;
	}

	public void setSpaceManager(SpaceManager spaceManager) {
		this.spaceManager = spaceManager;
	}

	public LabelManager getLabelManager() {
		return labelManager;
	}

	public void setLabelManager(LabelManager labelManager) {
		this.labelManager = labelManager;
	}

	public SpaceLabelManager getSpaceLabelManager() {
		return spaceLabelManager;
	}

	public void setSpaceLabelManager(SpaceLabelManager spaceLabelManager) {
		this.spaceLabelManager = spaceLabelManager;
	}

	public PermissionManager getPermissionManager() {
		return permissionManager;
	}

	public void setPermissionManager(PermissionManager permissionManager) {
		this.permissionManager = permissionManager;
	}

	public CQLSearchService getCqlSearchService() {
		return cqlSearchService;
	}

	public void setCqlSearchService(CQLSearchService cqlSearchService) {
		this.cqlSearchService = cqlSearchService;
	}

	public I18nResolver getI18nResolver() {
		return i18nResolver;
	}

	public void setI18nResolver(I18nResolver i18nResolver) {
		this.i18nResolver = i18nResolver;
	}

	public void setMetadataLicenseManager(MetadataLicenseManager metadataLicenseManager) {
		this.metadataLicenseManager = metadataLicenseManager;
	}

	public void setSubRenderer(SubRenderer subRenderer) {
		this.subRenderer = subRenderer;
	}

	public void setLinkRenderer(LinkRenderer linkRenderer) {
		this.linkRenderer = linkRenderer;
	}
}
