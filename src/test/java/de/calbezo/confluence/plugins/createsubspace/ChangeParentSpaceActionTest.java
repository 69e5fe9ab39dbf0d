/*
 * Tests the changeparentspace action, judging the result by a plain-style subspaces tree rendered
 * on a page in DDD. The start script builds two chains, AAA over BBB over CCC and EEE over FFF
 * over GGG, plus a top-level DDD. Both tests work on the same site, so a move made by one is still
 * there for the other. For that reason each test only checks the part of the tree the other cannot
 * change.
 */
package de.calbezo.confluence.plugins.createsubspace;

import static org.junit.jupiter.api.Assertions.*;

import example.SiteExample;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ChangeParentSpaceActionTest {
    static SiteExample site;

    @BeforeAll
    static void start() throws Exception {
        site = new SiteExample();
        site.run(List.of("user admin \"Admin\" admin", "user jane \"Jane\"", "as admin", "space AAA \"A\" created=2026-01-01",
                "space BBB \"B\" parent=AAA created=2026-01-02", "space CCC \"C\" parent=BBB created=2026-01-03",
                "space DDD \"D\" created=2026-01-04", "space EEE \"E\" created=2026-01-05", "space FFF \"F\" parent=EEE created=2026-01-06",
                "space GGG \"G\" parent=FFF created=2026-01-07",
                "page DDD \"Tree\"", "{subspaces:style=plain}", "end"), new StringBuilder());
    }


    /** The rendered tree as nested keys. */
    static String tree() throws Exception {
        // Each linked key becomes "KEY ", each <ul> or </ul> is kept, and every other character
        // becomes a space. After the brackets are swapped in and spaces collapsed, a list holding
        // AAA and a nested list holding BBB reads "(AAA (BBB))".
        return site.run("as admin", "render DDD \"Tree\"").replaceAll("(?s)<a href=\"/display/(\\w+)\">|(<ul>)|(</ul>)|.", "$1 $2$3")
                .replace("<ul>", "(").replace("</ul>", ")").replaceAll(" +", " ").replace("( ", "(").replace(" )", ")").trim();
    }

    @Test
    void spaceMovesUnderItsNewParentAndDashboardMakesItTopLevel() throws Exception {
        assertTrue(site.run("as admin", "action changeparentspace key=DDD parentKey=CCC").contains("result: success\n<h2>Change parent space</h2>\n<p>Space DDD, parent space: CCC</p>"));
        // The parentKey "dashboard" means no parent, so BBB becomes top level and keeps CCC
        // beneath it.
        assertTrue(site.run("action changeparentspace key=BBB parentKey=dashboard").contains("<p>Space BBB, parent space: none (top level)</p>"));
        // AAA and BBB are now siblings, and DDD sits under CCC.
        assertTrue(tree().startsWith("(AAA BBB (CCC (DDD)) EEE"), tree());
    }

    @Test
    void unknownSpaceUnknownParentCycleAndNoAdministrator() throws Exception {
        assertTrue(site.run("as admin", "action changeparentspace key=NOPE parentKey=EEE").contains("result: input\nfield errors: {parentKey=[The space does not exist.]}"));
        assertTrue(site.run("action changeparentspace key=FFF parentKey=NOPE").contains("result: input\nfield errors: {parentKey=[The parent space does not exist.]}"));
        // GGG is a grandchild of EEE, so making it EEE's parent would close a loop.
        String cycle = site.run("action changeparentspace key=EEE parentKey=GGG");
        assertTrue(cycle.contains("result: input\nfield errors: {parentKey=[The parent space is the space itself or one of its subspaces.]}"), cycle);
        // The first output line echoes the command, so element 1 of the split is the result line.
        assertEquals("result: notpermitted", site.run("as jane", "action changeparentspace key=FFF parentKey=dashboard").split("\n")[1]);
        // None of the refused calls changed the EEE branch.
        assertTrue(tree().endsWith(" EEE (FFF (GGG)))"), tree());
    }
}
