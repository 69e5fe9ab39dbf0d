// Stand-in for the host's UserInterfaceState: a user's dashboard choices, remembered per user name.
package com.atlassian.confluence.user;

import com.atlassian.user.User;

import java.util.HashMap;
import java.util.Map;

public class UserInterfaceState {

    /**
     * Choices live only in this in-memory map and are lost on restart; the host stores them in the
     * user's preferences.
     */
    private static final Map<String, Map<String, String>> STATES = new HashMap<>();

    private final Map<String, String> state;

    /** Anonymous visitors (null user) share one state. */
    public UserInterfaceState(User user) {
        synchronized (STATES) {
            state = STATES.computeIfAbsent(user == null ? "" : user.getName(), name -> new HashMap<>());
        }
    }

    public String getDashboardSpacesSelectedTab() {
        return state.get("tab");
    }

    public void setDashboardSpacesSelectedTab(String tab) {
        state.put("tab", tab);
    }

    public String getDashboardSpacesSelectedTeam() {
        return state.get("team");
    }

    public void setDashboardSpacesSelectedTeam(String team) {
        state.put("team", team);
    }

    public String getDashboardSpacesSelectedGroup() {
        return state.get("group");
    }

    public void setDashboardSpacesSelectedGroup(String group) {
        state.put("group", group);
    }
}
