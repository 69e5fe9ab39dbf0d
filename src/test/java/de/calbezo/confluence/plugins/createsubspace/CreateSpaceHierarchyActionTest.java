/*
 * Tests the createspacehierarchy action, which makes a space named by childSpaceKey and name under
 * the space given by key. At start the administrator creates AAA, and a second, non-admin user
 * creates JAN and a page in it holding a plain-style tree. Each test checks the result line and
 * any field errors. It then reads the space manager from the site to confirm what was or was not
 * stored.
 */
package de.calbezo.confluence.plugins.createsubspace;

import static org.junit.jupiter.api.Assertions.*;

import com.atlassian.confluence.spaces.SpaceManager;
import example.SiteExample;
import java.util.List;
import java.util.regex.Pattern;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CreateSpaceHierarchyActionTest {
    static SiteExample site;

    @BeforeAll
    static void start() throws Exception {
        site = new SiteExample();
        site.run(List.of("user admin \"Admin\" admin", "user jane \"Jane\"", "as admin", "space AAA \"A\"", "as jane", "space JAN \"Jane's\"",
                "page JAN \"Tree\"", "{subspaces:style=plain}", "end"), new StringBuilder());
    }


    @Test
    void newSpaceIsCreatedUnderItsParentAndShownInTheTree() throws Exception {
        assertTrue(site.run("as admin", "action createspacehierarchy key=AAA childSpaceKey=NEW name=\"New one\"")
                .contains("result: success\n<h2>Create subspace</h2>\n<p class=\"success\">Space created: New one (NEW), parent space: AAA</p>"));
        // site.get fetches a component by name, so this checks the stored space and not just the
        // success message.
        assertEquals("New one", site.<SpaceManager>get("spaceManager").getSpace("NEW").getName());
        String tree = site.run("render JAN \"Tree\"");
        // NEW's link must be a level1 item inside the list that opens right after AAA's link,
        // which makes it AAA's child; (?s) lets .* span lines.
        assertTrue(Pattern.compile("/AAA\">A</a><ul>\n(?s).*<li class=\"level1\"[^>]*>\n<a href=\"/display/NEW\">New one</a>").matcher(tree).find(), tree);
    }

    @Test
    void reservedInvalidAndTakenKeysAreFieldErrors() throws Exception {
        // The reserved key "dashboard" and the hyphenated "bad-key" get the same error.
        assertTrue(site.run("as admin", "action createspacehierarchy key=AAA childSpaceKey=dashboard name=D")
                .contains("result: input\nfield errors: {childSpaceKey=[The space key is invalid or reserved.]}"));
        assertTrue(site.run("action createspacehierarchy key=AAA childSpaceKey=bad-key name=B").contains("childSpaceKey=[The space key is invalid or reserved.]}"));
        assertTrue(site.run("action createspacehierarchy key=AAA childSpaceKey=JAN name=J").contains("childSpaceKey=[A space with this key already exists.]}"));
        SpaceManager spaces = site.get("spaceManager");
        assertNull(spaces.getSpace("dashboard"));
        // The rejected create left the existing JAN space with its original name.
        assertEquals("Jane's", spaces.getSpace("JAN").getName());
    }

    @Test
    void administerPermissionOnTheParentIsNeeded() throws Exception {
        // The non-admin user is refused on AAA, yet the same request succeeds under JAN, the space
        // that user created, so the permission is checked on the parent space.
        assertEquals("result: notpermitted", site.run("as jane", "action createspacehierarchy key=AAA childSpaceKey=JJJ name=J").split("\n")[1]);
        assertNull(site.<SpaceManager>get("spaceManager").getSpace("JJJ"));
        assertTrue(site.run("as jane", "action createspacehierarchy key=JAN childSpaceKey=JJJ name=J").contains("result: success"));
    }
}
