/*
 * Tests the subspace-breadcrumbs macro by rendering it on pages of one SiteExample shared by the
 * whole class. start builds a chain of three spaces, a personal space and a space whose parent is
 * that personal space. render adds a page whose body is only the macro framed in brackets, then
 * renders it, so each assertion finds the macro's output between "[" and "]". Spaces that one test
 * adds stay in place for the tests that run after it.
 */
package de.calbezo.confluence.plugins.displaysubspace;

import static org.junit.jupiter.api.Assertions.*;

import example.SiteExample;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class SubSpaceBreadCrumbsMacroTest {
    static SiteExample site;

    @BeforeAll
    static void start() throws Exception {
        site = new SiteExample();
        // The top space's title holds markup and an ampersand, so the expected output shows that
        // titles come out HTML-escaped.
        site.run(List.of("user jane \"Jane\"", "as jane", "space TOP \"<b>R&D</b>\"", "space MID \"Mid\" parent=TOP", "space LOW \"Low\" parent=MID",
                "personal jane", "space UND \"Under\" parent=~jane"), new StringBuilder());
    }

    static String render(String space, String macro) throws Exception {
        StringBuilder out = new StringBuilder();
        // The macro text is both the page title and its body, and the brackets mark where the
        // macro output starts and ends.
        site.run(List.of("page " + space + " \"" + macro + "\"", "[" + macro + "]", "end", "render " + space + " \"" + macro + "\""), out);
        return out.toString();
    }

    @Test
    void pathFromTopSpaceToTheSpaceOfThePage() throws Exception {
        assertTrue(render("LOW", "{subspace-breadcrumbs}").contains("[<ul class=\"subspace-breadcrumbs\">\n"
                + "<li><a href=\"/display/TOP\">&lt;b&gt;R&amp;D&lt;/b&gt;</a> &gt;</li>\n<li><a href=\"/display/MID\">Mid</a> &gt;</li>\n"
                + "<li class=\"current\">Low</li>\n</ul>\n]"));
    }

    @Test
    void givenCurrentSpaceWinsAndSpacesOutsideTheTreeShowNothing() throws Exception {
        // currentSpace=MID replaces the page's own space, so the trail ends at Mid even though the
        // page sits in LOW; a personal space and a space under it both give an empty pair of
        // brackets.
        assertTrue(render("LOW", "{subspace-breadcrumbs:currentSpace=MID}").contains("&lt;b&gt;R&amp;D&lt;/b&gt;</a> &gt;</li>\n<li class=\"current\">Mid</li>\n</ul>"));
        assertTrue(render("~jane", "{subspace-breadcrumbs}").contains("\n[]"));
        assertTrue(render("UND", "{subspace-breadcrumbs}").contains("\n[]"));
    }

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void hiddenParentListedBeforeItsOwnParentAndACycleAboveOtherSpaces() throws Exception {
        // HID may be viewed only by the second user and names ALP as its parent before ALP exists,
        // yet it still shows as a link in KID's trail; PPP and QQQ are each other's parent, and
        // the timeout makes a walk that never leaves that cycle fail instead of hanging.
        site.run(List.of("user ann \"Ann\"", "as ann", "space HID \"Hidden\" parent=ALP viewers=ann", "as jane", "space KID \"Kid\" parent=HID",
                "space ALP \"Alpha\"", "space PPP \"P\" parent=QQQ", "space QQQ \"Q\" parent=PPP", "space XXX \"X\" parent=PPP"), new StringBuilder());
        assertTrue(render("KID", "{subspace-breadcrumbs}").contains("[<ul class=\"subspace-breadcrumbs\">\n<li><a href=\"/display/ALP\">Alpha</a> &gt;</li>\n"
                + "<li><a href=\"/display/HID\">Hidden</a> &gt;</li>\n<li class=\"current\">Kid</li>\n</ul>\n]"));
        // XXX's parent lies in the cycle, so its trail is empty.
        assertTrue(render("XXX", "{subspace-breadcrumbs}").contains("\n[]"));
    }
}
