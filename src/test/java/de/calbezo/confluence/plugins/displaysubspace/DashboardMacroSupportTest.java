/*
 * Tests the subspaces macro's dashboard tabs for all, my, new, team and group spaces, as seen by
 * different users. The start script creates three users and two groups, then four spaces carrying
 * labels, parents and a group each. ZED also restricts its viewers, and one page is created per
 * tab. render cuts each page's output down to a short token string. A team or group chosen by
 * request parameter is remembered for later renders by the same user.
 */
package de.calbezo.confluence.plugins.displaysubspace;

import static org.junit.jupiter.api.Assertions.*;

import example.SiteExample;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DashboardMacroSupportTest {
    static SiteExample site;

    @BeforeAll
    static void start() throws Exception {
        site = new SiteExample();
        site.run(List.of("user jane \"Jane\"", "user bob \"Bob\"", "user ann \"Ann\"", "group G1 \"One\"", "group G2 \"Two\"", "as jane",
                "space ORG \"Org\" created=2026-01-05 labels=team:dev,my:favourite group=G1",
                "space ENG \"Eng\" parent=ORG created=2026-01-10 labels=team:dev,team:ops group=G1",
                "space OPS \"Ops\" parent=ORG created=2026-01-10 labels=team:ops group=G2",
                "space ZED \"Zed\" created=2026-01-12 labels=my:favourite,team:ops viewers=jane group=G2",
                "page ORG \"All\"", "{subspaces:all|style=list}", "end", "page ORG \"My\"", "{subspaces:my|style=list}", "end",
                "page ORG \"New\"", "{subspaces:new|style=list}", "end", "page ORG \"Team\"", "{subspaces:team|style=list}", "end",
                "page ORG \"Tabs\"", "{subspaces:style=list}", "end"), new StringBuilder());
    }

    /** The spaces listed, "|" for each day heading, "[x]" for the selected team or group. */
    static String render(String user, String page, String... requestParameters) throws Exception {
        StringBuilder out = new StringBuilder();
        site.run(List.of("as " + user, "render ORG \"" + page + "\" " + String.join(" ", requestParameters)), out);
        // The tokens are an <h4> day heading, a <strong> name for the selected team or group, a
        // linked space name, and list opens and closes.
        Matcher m = Pattern.compile("<h4>|<strong>(\\w+)</strong>|<a href=\"/display/\\w+\">(\\w+)</a>|<ul>|</ul>").matcher(out);
        StringBuilder shown = new StringBuilder();
        while (m.find()) {
            // For example, "<ul>" followed by Org's link and a nested "<ul>" becomes "( Org ( ".
            shown.append(m.group().equals("<h4>") ? "| " : m.group(1) != null ? "[" + m.group(1) + "] " : m.group(2) != null ? m.group(2) + " "
                    : m.group().equals("<ul>") ? "( " : ") ");
        }
        return shown.toString().trim();
    }

    @Test
    void allTabShowsTheHierarchyOfViewableSpaces() throws Exception {
        assertEquals("( Org ( Eng Ops ) Zed )", render("jane", "All"));
        // ZED's viewers list names only the first user, so the second user's tree lacks it.
        assertEquals("( Org ( Eng Ops ) )", render("bob", "All"));
    }

    @Test
    void myNewTeamAndGroupTabsWithTheSelectionRemembered() throws Exception {
        assertEquals("( Org Zed )", render("jane", "My"));
        // Spaces are grouped by creation day, newest first: ZED alone, then ENG and OPS from the
        // same day, then ORG.
        assertEquals("| ( Zed ) | ( Eng Ops ) | ( Org )", render("jane", "New"));
        // Without a selection, the team tab shows dev, meaning the spaces labelled team:dev.
        assertEquals("[dev] ( Eng Org )", render("jane", "Team"));
        assertEquals("[ops] ( Eng Ops Zed )", render("jane", "Team", "selectedTeam=ops"));
        // No parameter is given here, yet the ops choice from the previous render is still
        // applied.
        assertEquals("[ops] ( Eng Ops Zed )", render("jane", "Team"));
        assertTrue(render("jane", "Tabs", "spacesSelectedTab=groups").endsWith("[One] ( Eng Org )"));
        assertTrue(render("jane", "Tabs", "spacesSelectedTab=groups", "selectedGroup=G2").endsWith("[Two] ( Ops Zed )"));
        // The G2 group chosen in the previous render stays selected without the parameter.
        assertTrue(render("jane", "Tabs").endsWith("[Two] ( Ops Zed )"));
    }
}
