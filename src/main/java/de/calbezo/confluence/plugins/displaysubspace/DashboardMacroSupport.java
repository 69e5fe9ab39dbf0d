package de.calbezo.confluence.plugins.displaysubspace;

import com.atlassian.confluence.core.DateFormatter;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceGroup;
import com.atlassian.confluence.spaces.SpaceGroupManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.UserInterfaceState;
import com.atlassian.confluence.util.SpaceComparator;
import com.atlassian.user.User;
import com.opensymphony.webwork.ServletActionContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

/**
 * Supplies the dashboard-like tabs of the list style (my, all, new, team, groups) for the current
 * user and request.
 */
public class DashboardMacroSupport
{
	private static final List<String> TABS = Arrays.asList(new String[] { "my", "all", "new", "team", "groups" });

	private static final String DEFAULT_TAB = "my";

	/** How many of the most recently created spaces the "new" tab shows. */
	private static final int NEW_SPACES_COUNT = 10;

	private LabelManager labelManager;

	private SpaceManager spaceManager;

	private SettingsManager settingsManager;

	private SpaceGroupManager spaceGroupManager;

	private LocaleManager localeManager;

	/**
	 * A valid tab from the request is remembered for the user and used; otherwise the remembered
	 * tab, else "my".
	 */
	public String getSpacesSelectedTab()
	{
		UserInterfaceState state = new UserInterfaceState(getUser());
		String tab = getRequestParameter("spacesSelectedTab");
		if (TABS.contains(tab))
		{
			state.setDashboardSpacesSelectedTab(tab);
			return tab;
		}
		tab = state.getDashboardSpacesSelectedTab();
		return TABS.contains(tab) ? tab : DEFAULT_TAB;
	}

	/**
	 * Names of the team labels ("team:" labels) on the spaces the user may view, sorted, each once.
	 */
	public List<String> getViewableTeamLabels()
	{
		Set<String> names = new TreeSet<String>();
		for (Object label : labelManager.getTeamLabelsForSpaces(getPermittedSpaces()))
		{
			names.add(((Label)label).getName());
		}
		return new ArrayList<String>(names);
	}

	/**
	 * The space groups holding at least one space the user may view.
	 */
	public List<SpaceGroup> getSpaceGroups()
	{
		List<SpaceGroup> groups = new ArrayList<SpaceGroup>();
		for (Object group : spaceGroupManager.getSpaceGroups())
		{
			if (!spaceManager.getPermittedSpacesInSpaceGroup(getUser(), (SpaceGroup)group).isEmpty())
				groups.add((SpaceGroup)group);
		}
		return groups;
	}

	/**
	 * The request being served, null outside a request.
	 */
	public HttpServletRequest getRequest()
	{
		return ServletActionContext.getRequest();
	}

	public String getRequestParameter(String name)
	{
		HttpServletRequest request = getRequest();
		return request == null ? null : request.getParameter(name);
	}

	/**
	 * The spaces the user marked as favourite and may view, sorted; none for an anonymous user.
	 */
	@SuppressWarnings("unchecked")
	public List<Space> getFavouriteSpaces()
	{
		User user = getUser();
		if (user == null)
			return new ArrayList<Space>();
		List<Space> spaces = new ArrayList<Space>(labelManager.getFavouriteSpaces(user.getName()));
		spaces.retainAll(getPermittedSpaces());
		Collections.sort(spaces, new SpaceComparator());
		return spaces;
	}

	/**
	 * The most recently created spaces the user may view, newest first.
	 */
	public List<Space> getNewSpaces()
	{
		List<Space> spaces = new ArrayList<Space>(getPermittedSpaces());
		Collections.sort(spaces, new Comparator<Space>()
		{
			public int compare(Space a, Space b)
			{
				return b.getCreationDate().compareTo(a.getCreationDate());
			}
		});
		return spaces.size() > NEW_SPACES_COUNT ? spaces.subList(0, NEW_SPACES_COUNT) : spaces;
	}

	@SuppressWarnings("unchecked")
	public Set<Space> getPermittedSpaces()
	{
		return new LinkedHashSet<Space>(spaceManager.getPermittedSpaces(getUser()));
	}

	/**
	 * Dates in the user's locale and the server's time zone.
	 */
	public DateFormatter getDateFormatter()
	{
		return new DateFormatter(TimeZone.getDefault(), localeManager.getLocale(getUser()));
	}

	private User getUser()
	{
		return AuthenticatedUserThreadLocal.getUser();
	}

	public void setLabelManager(LabelManager labelManager)
	{
		this.labelManager = labelManager;
	}

	public void setSpaceManager(SpaceManager spaceManager)
	{
		this.spaceManager = spaceManager;
	}

	public void setSettingsManager(SettingsManager settingsManager)
	{
		this.settingsManager = settingsManager;
	}

	public void setSpaceGroupManager(SpaceGroupManager spaceGroupManager)
	{
		this.spaceGroupManager = spaceGroupManager;
	}

	public void setLocaleManager(LocaleManager localeManager)
	{
		this.localeManager = localeManager;
	}
}
