/*
 * Renders the subspaces macro as HTML through Velocity templates. It shows spaces either as a
 * hierarchy or, in list style, as dashboard-like tabs. execute first builds one context map from
 * the macro parameters and the render context. It then picks a CSS class and resolves the key
 * space and the spaces the current user may see. Next it fills the map for either the hierarchy
 * view or the tab view and hands it to HierarchyRenderer with a page template and a node template.
 * The list view gets a freshly wired DashboardMacroSupport, takes the selected tab, team and group
 * from request parameters or saved user interface state, and adds only the data the selected tab
 * needs. The manager fields come from setters; settingsManager is read on every execute call.
 */
package de.calbezo.confluence.plugins.displaysubspace;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.setup.settings.Settings;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceGroup;
import com.atlassian.confluence.spaces.SpaceGroupManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.spaces.SpaceType;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.UserInterfaceState;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.util.SpaceComparator;
import com.atlassian.confluence.util.i18n.I18NBean;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.RenderMode;
import com.atlassian.renderer.v2.macro.BaseMacro;
import com.atlassian.renderer.v2.macro.MacroException;
import com.atlassian.user.User;
import com.atlassian.util.profiling.UtilTimerStack;
import com.opensymphony.util.TextUtils;

import de.calbezo.confluence.plugins.addlink.Link;
import de.calbezo.confluence.plugins.util.ComponentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.comparators.ReverseComparator;
import org.apache.commons.lang.StringUtils;
import org.joda.time.DateMidnight;
import org.joda.time.base.AbstractInstant;

/**
 * Creates a Macro which lists, according to the position in the Space-Hierarchy tree, all parent, sibling and sub spaces (boards) of the
 * current Space. The information about which spaces have to be displayed will be pulled out of a TreeNode object (the current Space) where
 * Nodes of the Tree contain references to all parent, sibling and sub spaces.
 * 
 */

public class SubSpacesListMacro extends BaseMacro
{
	/**
	 * Serves both as the macro parameter name and as the context map key for the current space
	 * key, which execute passes on to the renderer.
	 */
	public static final String PARAMETER_CURRENTSPACE = "currentSpace";

	/**
	 * Parsed in execute; a missing or non-digit value becomes -1 before it reaches
	 * HierarchyBuilder.
	 */
	private static final String PARAMETER_MAXDEPTH = "maxDepth";

	public static final String MACRO_NAME = "subspaces";

	private static final String PARAM_CSSCLASS = "cssclass";

	public static final String PARAM_SHOW_SPACE_ICONS = "showSpaceIcons";

	private static final String PARAM_SHOW_HOME_BUTTON = "showHomeButton";

	/**
	 * Context key under which getStyleClass's result is stored for the templates.
	 */
	private static final String CSS_STYLE_CLASS = "css_style_class";
	
	/**
	 * Parameter and context key; only the value "true", in any case, loads the stored links.
	 */
	private static final String ADDLINK = "addlink";

	private static final String SORT = "sort";

	private static final String STYLE = "style";

	/**
	 * Style value that, like an absent style, allows space icons and the home button; the check
	 * for it is case-sensitive.
	 */
	private static final String STYLE_MENU = "menue";

	private static final String PARAMETER_SHOWROOT = "showRoot";

	private static final String STYLE_PLAIN = "plain";

	private static final String STYLE_LIST = "list";

	private static final String STYLE_CLASS_MENU = "subspaces-menu";

	private static final String STYLE_CLASS_PLAIN = "subspaces-plain";

	/**
	 * Names the space whose hierarchy is shown; getDefaultContextMap rejects a non-blank key that
	 * matches no space.
	 */
	private static final String KEY = "key";

	/**
	 * Stored as true unless the parameter is exactly "false", ignoring case.
	 */
	private static final String DISPLAY_EMPTY_MESSAGE = "displayEmptyMessage";

	private static final String STYLE_CLASS_LIST = "subspaces-list";

	private BandanaManager bandanaManager;

	private LocaleManager localeManager;

	private SettingsManager settingsManager;

	private LabelManager labelManager;

	private SpaceManager spaceManager;

	/**
	 * Replaced by a new instance on every getDashboardMacroSupport call, so it holds no state
	 * between calls.
	 */
	private DashboardMacroSupport dashboardMacroSupport;

	private SpaceGroupManager spaceGroupManager;

	@Override
	public RenderMode getBodyRenderMode()
	{
		return RenderMode.NO_RENDER;
	}

	/**
	 * The macro takes no body; all input arrives as parameters.
	 */
	@Override
	public boolean hasBody()
	{
		return false;
	}

	@SuppressWarnings("unchecked")
	public String execute(Map macroParameter, String body, RenderContext renderContext) throws MacroException
	{

		// The finally block pops the same timer name, so the profiling stack stays balanced even
		// when building the context throws.
		UtilTimerStack.push("Macro: {subspaces}");

		try
		{

			// Built first because later steps read KEY, currentSpace and showRoot back out of this
			// map.
			Map<String, Object> contextMap = getDefaultContextMap(macroParameter, renderContext);

			// get Parameters
			String sort = (String)macroParameter.get(SORT);
			// Any style other than "list" in any case, including null, takes the hierarchy branch
			// below.
			String style = (String)macroParameter.get(STYLE);
			String hierarchyDepth = (String)macroParameter.get(PARAMETER_MAXDEPTH);
			// maxDepth must be plain digits after trimming, otherwise -1 is used. A minus sign
			// fails isNumeric, so "-2" also gives -1. A digit string beyond int range, such as
			// "99999999999", makes Integer.parseInt throw NumberFormatException.
			int hierarchyDepthInteger = (StringUtils.isNotEmpty(hierarchyDepth) && StringUtils.isNumeric(hierarchyDepth.trim())) ? Integer.parseInt(
					hierarchyDepth.trim()) : -1;

			// set CSS style class
			contextMap.put(CSS_STYLE_CLASS, getStyleClass(style, (String)macroParameter.get(PARAM_CSSCLASS)));

			// get spaces
			Space parentSpace = ComponentManager.getSpaceManager().getSpace((String)contextMap.get(KEY));
			// The permitted spaces for this user bound both the hierarchy that is built and the
			// node rendering done by HierarchyRenderer.
			User user = AuthenticatedUserThreadLocal.getUser();
			@SuppressWarnings("rawtypes")
			List permittedSpaces = ComponentManager.getSpaceManager().getPermittedSpaces(user);

			if (StringUtils.equalsIgnoreCase(style, STYLE_LIST))
			{
				// The unnamed first macro parameter, key "0", may force a single tab.
				String displaySingleTab = (String)macroParameter.get("0");
				prepareListContextMap(displaySingleTab, sort, contextMap, hierarchyDepthInteger, parentSpace, permittedSpaces);

				// Both branches pass currentSpace and permittedSpaces, which TreeNodeRenderer
				// hands to its NodeHelper.
				return HierarchyRenderer.render(contextMap,
						"calbezo_plugins/displaysubspace/displayspacehierarchie_tree/macro-subspacelist.vm",
						"calbezo_plugins/displaysubspace/displayspacehierarchie_tree/treeNode.vm",
						(String)contextMap.get(PARAMETER_CURRENTSPACE), permittedSpaces);
			}
			else
			{
				prepareDefaultContextMap(sort, contextMap, hierarchyDepthInteger, parentSpace, permittedSpaces);
				return HierarchyRenderer.render(contextMap, "calbezo_plugins/displaysubspace/displayspacehierarchy/subspacelist.vm",
						"calbezo_plugins/displaysubspace/displayspacehierarchy/treeNode.vm",
						(String)contextMap.get(PARAMETER_CURRENTSPACE), permittedSpaces);
			}
		}
		finally
		{
			UtilTimerStack.pop("Macro: {subspaces}");
		}

	}

	/**
	 * Gets the style css class according to the style type
	 * 
	 * @param style
	 * @return String containing the css class
	 */
	private String getStyleClass(String style, String optionalCssClass)
	{
		// A non-empty cssclass parameter wins over any style, even "list"; an empty string falls
		// through to the style mapping.
		if (optionalCssClass != null && optionalCssClass.length() > 0)
		{
			// if a css class is given as parameter, use that one
			return optionalCssClass;
		}
		else
		{
			if (StringUtils.equalsIgnoreCase(style, STYLE_PLAIN))
			{
				return STYLE_CLASS_PLAIN;
			}
			else if (StringUtils.equalsIgnoreCase(style, STYLE_LIST))
			{
				return STYLE_CLASS_LIST;
			}
			else
			{
				// Reached for null and unknown styles too, so style "tree" also gets
				// subspaces-menu.
				return STYLE_CLASS_MENU;
			}
		}
	}

	/**
	 * Prepares the default view with the space hierarchy
	 * 
	 * @param sort
	 * @param contextMap
	 *            contains parameter like key, prefix ...
	 * @param hierarchyDepth
	 * @param parentSpace
	 * @param permittedSpaces
	 */
	private void prepareDefaultContextMap(String sort, Map<String, Object> contextMap, int hierarchyDepth, Space parentSpace,
											@SuppressWarnings("rawtypes") List permittedSpaces)
	{
		// The builder starts from every global space with the sort parameter; a depth of -1 is
		// passed on unchanged when maxDepth was absent or invalid.
		@SuppressWarnings("unchecked")
		HierarchyBuilder hierarchyBuilder = new HierarchyBuilder(
				ComponentManager.getSpaceManager().getSpacesByType(SpaceType.GLOBAL), sort);
		hierarchyBuilder.setHierarchyDepth(hierarchyDepth);
		hierarchyBuilder.setParentSpace(parentSpace);

		// The stored value comes from Boolean.valueOf, so it is never null; a missing value or any
		// value other than "true" gives false.
		hierarchyBuilder.setShowRoot((Boolean)contextMap.get(PARAMETER_SHOWROOT));
		hierarchyBuilder.init(permittedSpaces);

		contextMap.put("hierarchyBuilder", hierarchyBuilder);
	}

	/**
	 * Prepares the List view with the dashboard-like space tabs
	 * 
	 * @param sort
	 * @param contextMap
	 *            contains parameter like key, prefix ...
	 * @param hierarchyDepth
	 * @param parentSpace
	 * @param permittedSpaces
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void prepareListContextMap(String displaySingleTab, String sort, Map<String, Object> contextMap, int hierarchyDepth,
										Space parentSpace, List permittedSpaces)
	{
		// A new support instance is wired with the current managers each time this runs.
		DashboardMacroSupport dashboardSupport = getDashboardMacroSupport();
		// Only my, all, new and team can be forced; for example "groups" as the first parameter is
		// ignored and the tab comes from the dashboard support instead.
		if (TextUtils.stringSet(displaySingleTab)
				&& (Arrays.asList(new String[] { "my", "all", "new", "team" }).contains(displaySingleTab)))
		{
			contextMap.put("displaySingleTab", displaySingleTab);
			contextMap.put("spacesSelectedTab", displaySingleTab);
		}
		else
		{
			contextMap.put("spacesSelectedTab", dashboardSupport.getSpacesSelectedTab());
		}

		List<String> availableTeams = dashboardSupport.getViewableTeamLabels();
		// Computed for every tab because the templates receive it; when the request names a valid
		// team, getSelectedTeam also saves it as the user's preference.
		String selectedTeam = getSelectedTeam(availableTeams, dashboardSupport);

		List<SpaceGroup> spaceGroups = dashboardSupport.getSpaceGroups();

		contextMap.put("viewableSpaceGroups", spaceGroups);
		contextMap.put("viewableTeamLabels", availableTeams);
		contextMap.put("selectedTeam", selectedTeam);

		// The tab, team and group parameters are left out of the base url so the template can
		// append fresh values without duplicating them.
		if (dashboardSupport.getRequest() != null)
		{
			contextMap.put("baseurl", buildBaseUrl(dashboardSupport.getRequest(),
					Arrays.asList(new String[] { "spacesSelectedTab", "selectedTeam", "selectedGroup" })));
		}

		contextMap.put("favouriteSpaces", dashboardSupport.getFavouriteSpaces());
		contextMap.put("recentlyCreatedSpaces", dashboardSupport.getNewSpaces());
		contextMap.put("spacesEditableByUser", spaceManager.getSpacesEditableByUser(AuthenticatedUserThreadLocal.getUser()));

		// The checks below are independent ifs, but a single tab string can match at most one;
		// "my" needs no data beyond the favourites put above.
		String tab = (String)contextMap.get("spacesSelectedTab");
		if ("all".equals(tab))
		{

			// Same setup as prepareDefaultContextMap, built only for the "all" tab because it is
			// the costly part.
			HierarchyBuilder hierarchyBuilder = new HierarchyBuilder(ComponentManager.getSpaceManager()
					.getSpacesByType(SpaceType.GLOBAL), sort);
			hierarchyBuilder.setHierarchyDepth(hierarchyDepth);
			hierarchyBuilder.setParentSpace(parentSpace);

			hierarchyBuilder.setShowRoot((Boolean)contextMap.get(PARAMETER_SHOWROOT));
			hierarchyBuilder.init(permittedSpaces);

			contextMap.put("hierarchyBuilder", hierarchyBuilder);
		}
		// Only reachable when the dashboard support reports "groups", since the single-tab list
		// above excludes it.
		if ("groups".equals(tab))
		{
			String selectedGroup = getSelectedGroup(spaceGroups, dashboardSupport);
			contextMap.put("selectedGroup", selectedGroup);
			contextMap.put("spacesForGroup", getSpacesForGroup(selectedGroup));
		}
		if ("team".equals(contextMap.get("spacesSelectedTab")))
		{
			contextMap.put("spacesForTeam", getSpacesForTeam(selectedTeam));
		}

		if ("new".equals(contextMap.get("spacesSelectedTab")))
		{
			contextMap.put("sortedRecentlyCreatedSpaces", getSortedRecentlyCreatedSpaces(dashboardSupport));
		}

	}

	/**
	 * Builds a base url from the request URI, preserving all current query parameters except the ignored ones. The url ends with "?" or
	 * "&", so further parameters can be appended directly.
	 * 
	 * @param request
	 *            is the starting point
	 * @param ignoredKeys
	 * @return the base url
	 */
	private String buildBaseUrl(HttpServletRequest request, List ignoredKeys)
	{
		if (request == null)
			return null;
		// getRequestURI carries no query string, so the query is rebuilt from the parameters, and
		// getParameter keeps only the first value of a repeated key; for example
		// "/display/DS?spacesSelectedTab=all&x=1" becomes "/display/DS?x=1&".
		String baseurl = GeneralUtil.appendAmpsandOrQuestionMark(request.getRequestURI());
		Enumeration keys = request.getParameterNames();
		while (keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			if (!ignoredKeys.contains(key))
			{
				baseurl += GeneralUtil.urlEncode(key) + "=" + GeneralUtil.urlEncode(request.getParameter(key)) + "&";
			}

		}
		return baseurl;
	}

	public BandanaManager getBandanaManager()
	{
		return bandanaManager;
	}

	public void setBandanaManager(BandanaManager bandanaManager)
	{
		this.bandanaManager = bandanaManager;
	}

	/**
	 * getDefaultContextMap calls this with a null space to read the stored link list;
	 * bandanaManager must be set by then.
	 */
	public Object loadViaBandana(Space context, String key)
	{
		return bandanaManager.getValue(new ConfluenceBandanaContext(context), key);
	}

	protected DashboardMacroSupport getDashboardMacroSupport()
	{

		// Each call builds and wires a fresh instance, so getSpacesForTeam works on a different
		// instance than prepareListContextMap.
		dashboardMacroSupport = createDashboardMacroSupport();
		dashboardMacroSupport.setLabelManager(labelManager);
		dashboardMacroSupport.setSpaceManager(spaceManager);
		dashboardMacroSupport.setSettingsManager(settingsManager);
		dashboardMacroSupport.setSpaceGroupManager(spaceGroupManager);
		dashboardMacroSupport.setLocaleManager(localeManager);
		return dashboardMacroSupport;
	}

	/**
	 * Protected factory so a subclass can supply its own support object.
	 */
	protected DashboardMacroSupport createDashboardMacroSupport()
	{
		return new DashboardMacroSupport();
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getDefaultContextMap(Map macroParameter, RenderContext renderContext)
	{

		Map<String, Object> contextMap = getMacroVelocityContext();

		contextMap.put("i18NBean", getI18n());
		contextMap.put("labelManager", labelManager);
		// Icons are shown only when the parameter is "true" and the style is exactly "menue" or
		// absent; style "plain" with showSpaceIcons=true gives false, and "MENUE" gets the menu
		// class but no icons.
		contextMap.put(
				PARAM_SHOW_SPACE_ICONS,
				Boolean.parseBoolean((String)macroParameter.get(PARAM_SHOW_SPACE_ICONS))
						&& ((STYLE_MENU.equals(macroParameter.get(STYLE)) || (macroParameter.get(STYLE) == null))));

		contextMap.put(
				PARAM_SHOW_HOME_BUTTON,
				Boolean.parseBoolean((String)macroParameter.get(PARAM_SHOW_HOME_BUTTON))
						&& ((STYLE_MENU.equals(macroParameter.get(STYLE)) || (macroParameter.get(STYLE) == null))));

		// If the current Space was set as parameter, use that one. Else, use the space of the rendered page
		String currentSpace = (String)macroParameter.get(PARAMETER_CURRENTSPACE);

		// Falls back to the space of the rendered page; the render context is cast to PageContext,
		// and without a page entity currentSpace stays null.
		if (currentSpace == null)
		{
			PageContext context = (PageContext)renderContext;
			if (context != null && context.getEntity() != null)
			{
				long pageId = context.getEntity().getId();
				currentSpace = ComponentManager.getSpaceManager().getSpaceFromPageId(pageId);
			}
		}

		contextMap.put(PARAMETER_CURRENTSPACE, currentSpace);

		contextMap.put(PARAMETER_SHOWROOT, Boolean.valueOf((String)macroParameter.get(PARAMETER_SHOWROOT)));

		// The width is HTML-encoded before it reaches the template, and an empty value becomes
		// "100%".
		String widthParameter = GeneralUtil.htmlEncode((String)macroParameter.get("width"));
		if (!TextUtils.stringSet(widthParameter))
		{
			widthParameter = "100%";
		}
		contextMap.put("tableWidth", widthParameter);

		contextMap.put("remoteUser", AuthenticatedUserThreadLocal.getUser());

		contextMap.put("domainName", getGlobalSettings().getBaseUrl());
		String key = (String)macroParameter.get(KEY);
		// A non-blank key that names no space stops rendering with an IllegalArgumentException
		// carrying a localized message; a blank key is stored as given.
		if (StringUtils.isNotBlank(key) && ComponentManager.getSpaceManager().getSpace(key) == null)
		{
			throw new IllegalArgumentException(GeneralUtil.getI18n().getText("display.subspace.space.null"));
		}
		contextMap.put(KEY, key);

		String displayEmptyMessage = (String)macroParameter.get(DISPLAY_EMPTY_MESSAGE);
		// Only "false" disables the message; a value such as "no" still gives true.
		if (displayEmptyMessage != null && displayEmptyMessage.equalsIgnoreCase("false"))
		{
			contextMap.put(DISPLAY_EMPTY_MESSAGE, false);
		}
		else
		{
			contextMap.put(DISPLAY_EMPTY_MESSAGE, true);
		}
		
		String addlink = (String)macroParameter.get(ADDLINK);
		// Stays an empty list unless addlink is "true", in which case it is replaced by whatever
		// list is stored under the links key.
		List<Link> links = new ArrayList<Link>();
		if (addlink != null && addlink.equalsIgnoreCase("true"))
		{
			links = (ArrayList)loadViaBandana(null, "de.calbezo.confluence.plugins.subspace.links");
		}
		// The raw parameter string is stored, not a boolean.
		contextMap.put(ADDLINK, addlink);
		contextMap.put("links", links);

		return contextMap;
	}
	
	private Settings getGlobalSettings()
	{
		return settingsManager.getGlobalSettings();
	}

	private I18NBean getI18n()
	{
		return GeneralUtil.getI18n();
	}

	private Map<String, Object> getMacroVelocityContext()
	{
		return MacroUtils.defaultVelocityContext();
	}

	public void setSpaceGroupManager(SpaceGroupManager spaceGroupManager)
	{
		this.spaceGroupManager = spaceGroupManager;
	}

	private Set<Space> getPermittedSpaces()
	{
		return getDashboardMacroSupport().getPermittedSpaces();
	}

	/**
	 * Precedence: a request team that is in the list, which is also saved as the preference, then
	 * a saved preference still in the list, then the first team; for example teams [dev, ops] with
	 * no request value and preference "qa" give "dev", and an empty or null list gives "".
	 */
	public String getSelectedTeam(List<String> availableTeams, DashboardMacroSupport support)
	{
		if (availableTeams == null || availableTeams.size() == 0)
			return "";

		String requestSelectedTeam = support.getRequestParameter("selectedTeam");
		String result;
		if (requestSelectedTeam != null && availableTeams.contains(requestSelectedTeam))
		{
			getUserInterfaceState().setDashboardSpacesSelectedTeam(requestSelectedTeam);
			result = support.getRequestParameter("selectedTeam");
		}
		else
		{
			String existingPreference = getUserInterfaceState().getDashboardSpacesSelectedTeam();
			if (TextUtils.stringSet(existingPreference) && availableTeams.contains(existingPreference))
				result = existingPreference;
			else
				result = availableTeams.get(0);
		}

		return result;
	}

	/**
	 * Same precedence as getSelectedTeam but matched on space group keys, falling back to the
	 * first group's key.
	 */
	public String getSelectedGroup(List<SpaceGroup> availableGroups, DashboardMacroSupport support)
	{
		if (availableGroups == null || availableGroups.size() == 0)
			return "";

		String requestSelectedGroup = support.getRequestParameter("selectedGroup");
		String result;
		if (requestSelectedGroup != null && doesSpaceGroupListContainKey(availableGroups, requestSelectedGroup))
		{
			getUserInterfaceState().setDashboardSpacesSelectedGroup(requestSelectedGroup);
			result = support.getRequestParameter("selectedGroup");
		}
		else
		{
			String existingPreference = getUserInterfaceState().getDashboardSpacesSelectedGroup();
			if (TextUtils.stringSet(existingPreference) && doesSpaceGroupListContainKey(availableGroups, existingPreference))
				result = existingPreference;
			else
				result = availableGroups.get(0).getKey();
		}

		return result;
	}

	private boolean doesSpaceGroupListContainKey(List<SpaceGroup> spaceGroups, String key)
	{
		for (SpaceGroup spaceGroup : spaceGroups)
		{
			if (spaceGroup.getKey().equals(key))
				return true;
		}
		return false;
	}

	/**
	 * A new state object for the current user is made on each call; the preference setters above
	 * go through it.
	 */
	public UserInterfaceState getUserInterfaceState()
	{
		return new UserInterfaceState(AuthenticatedUserThreadLocal.getUser());
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<Space> getSpacesForGroup(String selectedGroup)
	{
		if (TextUtils.stringSet(selectedGroup))
		{
			SpaceGroup group = spaceGroupManager.getSpaceGroup(selectedGroup);
			if (group != null)
			{
				// The permitted spaces of the group are sorted in place with SpaceComparator
				// before they are returned.
				List spaces = spaceManager.getPermittedSpacesInSpaceGroup(AuthenticatedUserThreadLocal.getUser(), group);
				Collections.sort(spaces, new SpaceComparator());
				return spaces;
			}
			else
			{
				// An unknown group key clears the saved group preference and falls through to the
				// empty list.
				getUserInterfaceState().setDashboardSpacesSelectedGroup(null);
			}
		}
		return Collections.emptyList();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<Space> getSpacesForTeam(String selectedTeam)
	{
		// Fetched through a new DashboardMacroSupport before the team is checked.
		Set<Space> permittedSpaces = getPermittedSpaces();
		if (TextUtils.stringSet(selectedTeam))
		{
			// Teams are labels prefixed "team:", so team "dev" looks up label "team:dev".
			Label label = labelManager.getLabel("team:" + selectedTeam);
			if (label != null)
			{
				List spaces = labelManager.getSpacesWithLabel(label);
				// Keeps only labelled spaces the user may see; an unknown label clears the saved
				// team preference instead.
				spaces.retainAll(permittedSpaces);
				Collections.sort(spaces, new SpaceComparator());
				return spaces;
			}
			else
			{
				getUserInterfaceState().setDashboardSpacesSelectedTeam(null);
			}
		}
		return Collections.emptyList();
	}

	public Map<String, List<Space>> getSortedRecentlyCreatedSpaces(DashboardMacroSupport support)
	{
		// ReverseComparator orders the days newest first.
		Map<AbstractInstant, List<Space>> datesToSpaceLists = new TreeMap<AbstractInstant, List<Space>>(new ReverseComparator());

		for (Space space : support.getNewSpaces())
		{
			// Truncates the creation time to midnight in the default time zone, so spaces created
			// at 09:00 and 17:00 on one day share a key.
			DateMidnight midnight = new DateMidnight(space.getCreationDate().getTime());
			if (datesToSpaceLists.get(midnight) == null)
			{
				List<Space> tempSpaceList = new ArrayList<Space>();
				tempSpaceList.add(space);
				datesToSpaceLists.put(midnight, tempSpaceList);
			}
			else
			{
				datesToSpaceLists.get(midnight).add(space);
			}
		}

		// A LinkedHashMap keeps the newest-first day order after the keys become formatted date
		// strings.
		Map<String, List<Space>> result = new LinkedHashMap<String, List<Space>>();

		for (Map.Entry<AbstractInstant, List<Space>> entry : datesToSpaceLists.entrySet())
		{
			result.put(support.getDateFormatter().formatDateFull(entry.getKey().toDate()), entry.getValue());
		}

		// Sorts the spaces within each day with SpaceComparator; the day order is kept.
		for (List<Space> spaces : result.values())
		{
			Collections.sort(spaces, new SpaceComparator());
		}

		return result;
	}

	public void setSpaceManager(SpaceManager spaceManager)
	{
		this.spaceManager = spaceManager;
	}

	public void setLabelManager(LabelManager labelManager)
	{
		this.labelManager = labelManager;
	}

	public void setSettingsManager(SettingsManager settingsManager)
	{
		this.settingsManager = settingsManager;
	}

	public void setLocaleManager(LocaleManager localeManager)
	{
		this.localeManager = localeManager;
	}

}
