/*
 * Tests the subspaces macro, which draws the tree of spaces built from their parent settings as
 * nested levels. start creates an admin and two other users, plus two trees, one of them rooted at
 * a space that only one user may view. It then sets last-modification dates on four spaces so that
 * the modification sort has values to order. render switches user, adds a page in LOW with a fresh
 * numbered title and renders it. tree reduces the HTML to a short "level name" list for the
 * comparisons.
 */
package de.calbezo.confluence.plugins.displaysubspace;

import static org.junit.jupiter.api.Assertions.*;

import com.atlassian.confluence.spaces.SpaceManager;
import example.SiteExample;
import java.sql.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SubSpacesListMacroTest {
    static SiteExample site;
    /**
     * Counter for page titles; render increments it before use, so the first page is titled "P1".
     */
    static int pages;

    @BeforeAll
    static void start() throws Exception {
        site = new SiteExample();
        site.run(List.of("user admin \"Admin\" admin", "user jane \"Jane\"", "user bob \"Bob\"", "as admin",
                "space HID \"Hidden\" created=2026-01-03 viewers=jane", "space VIS \"Visible\" parent=HID created=2026-01-04",
                "space TOP \"Top\" created=2026-01-05", "space MIDB \"Mid B\" parent=TOP created=2026-01-10",
                "space MIDA \"Mid A\" parent=TOP created=2026-01-12", "space SEC \"Secret\" parent=TOP created=2026-01-15 viewers=jane",
                "space LOW \"Low\" parent=MIDB created=2026-01-20"), new StringBuilder());
        SpaceManager spaces = site.get("spaceManager");
        // Only these four spaces get a date here: HID's is the latest, then MIDB, then MIDA, and
        // SEC's is the earliest.
        spaces.getSpace("HID").setLastModificationDate(Date.valueOf("2026-06-01"));
        spaces.getSpace("MIDB").setLastModificationDate(Date.valueOf("2026-04-01"));
        spaces.getSpace("MIDA").setLastModificationDate(Date.valueOf("2026-03-01"));
        spaces.getSpace("SEC").setLastModificationDate(Date.valueOf("2026-02-01"));
    }

    static String render(String user, String macro) throws Exception {
        StringBuilder out = new StringBuilder();
        String title = "\"P" + ++pages + "\"";
        site.run(List.of("as " + user, "page LOW " + title, macro, "end", "render LOW " + title), out);
        return out.toString();
    }

    /** Each node as "level name", a hidden (not viewable) space's name marked with "-". */
    static String tree(String html) {
        // Group 1 is the one-digit level taken from the class name, group 2 tells a link from a
        // hidden span, and group 3 is the shown name; for example `<li class="level2 active"><a
        // href="x">Low` yields "2 Low". A level of ten or more would not match.
        Matcher m = Pattern.compile("level(\\d)[^>]*>\\s*(<a|<span class=\"hidden)[^>]*>([^<]+)").matcher(html);
        StringBuilder tree = new StringBuilder();
        while (m.find()) {
            // Entries after the first are joined by ", ", and a name from a hidden span gets a "-"
            // in place of the space.
            tree.append(tree.length() > 0 ? ", " : "").append(m.group(1)).append(m.group(2).equals("<a") ? " " : " -").append(m.group(3));
        }
        return tree.toString();
    }

    @Test
    void treeFromParentMetadataLeavesOutHiddenSpacesButKeepsHiddenAncestors() throws Exception {
        String out = render("bob", "{subspaces}");
        // The user outside HID's viewers still gets HID, marked hidden, because its child VIS is
        // viewable, while SEC, which has no visible child, is left out; level2 active marks LOW,
        // the page's own space.
        assertEquals("0 -Hidden, 1 Visible, 0 Top, 1 Mid B, 2 Low, 1 Mid A", tree(out), out);
        assertTrue(out.contains("<li class=\"level2 active\""), out);
        // A user among the viewers sees HID as a link and also sees Secret.
        assertEquals("0 Hidden, 1 Visible, 0 Top, 1 Mid B, 2 Low, 1 Mid A, 1 Secret", tree(render("jane", "{subspaces}")));
    }

    @Test
    void keyShowRootAndMaxDepthChooseTheTree() throws Exception {
        // key=TOP lists only TOP's subspaces, starting at level 0; showRoot adds TOP itself and
        // pushes its children one level down; maxDepth=1 drops Low, which sits at level 2.
        assertEquals("0 Mid B, 1 Low, 0 Mid A, 0 Secret", tree(render("admin", "{subspaces:key=TOP}")));
        assertEquals("0 Top, 1 Mid B, 2 Low, 1 Mid A, 1 Secret", tree(render("admin", "{subspaces:key=TOP|showRoot=true}")));
        assertEquals("0 Hidden, 1 Visible, 0 Top, 1 Mid B, 1 Mid A, 1 Secret", tree(render("admin", "{subspaces:maxDepth=1}")));
    }

    @Test
    void sortOrdersSiblings() throws Exception {
        // Creation order puts Mid B before Mid A, which is the order start created them in.
        assertEquals("0 Hidden, 1 Visible, 0 Top, 1 Mid B, 2 Low, 1 Mid A, 1 Secret", tree(render("admin", "{subspaces:sort=creation}")));
        // Title order puts Mid A before Mid B, and among the roots Hidden before Top.
        assertEquals("0 Hidden, 1 Visible, 0 Top, 1 Mid A, 1 Mid B, 2 Low, 1 Secret", tree(render("admin", "{subspaces:sort=title}")));
        assertEquals("0 Top, 1 Secret, 1 Mid A, 1 Mid B, 2 Low, 0 Hidden, 1 Visible", tree(render("admin", "{subspaces:sort=modification}")));
        assertEquals("0 Top, 1 Mid A, 1 Mid B, 2 Low, 1 Secret, 0 Hidden, 1 Visible", tree(render("admin", "{subspaces:sort=mixed}")));
    }

    @Test
    void unknownKeyStyleWidthAndEmptyMessage() throws Exception {
        // An unknown key gives a message instead of a tree. LOW has no subspaces, so with
        // displayEmptyMessage=false the div stays empty. The plain style gets the class
        // subspaces-plain, the default width of 100% and the empty message.
        assertTrue(render("admin", "{subspaces:key=NOPE}").contains("The space given by the key parameter does not exist."));
        assertTrue(render("admin", "{subspaces:key=LOW|cssclass=mine|width=50%|displayEmptyMessage=false}")
                .contains("<div class=\"mine\" style=\"width: 50%\">\n</div>"));
        assertTrue(render("admin", "{subspaces:key=LOW|style=plain}")
                .contains("<div class=\"subspaces-plain\" style=\"width: 100%\">\n<p class=\"subspaces-empty\">There are no spaces to show.</p>"));
    }
}
