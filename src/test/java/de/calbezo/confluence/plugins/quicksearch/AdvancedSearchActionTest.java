/*
 * Tests the advanced search action's space filters. start builds ORG with children ENG and OPS,
 * puts WEB under ENG and adds a separate OUT, then creates one "Budget KEY" page in each space.
 * search runs the action with the query "budget", checks that it succeeded and reduces the result
 * list to the keys in the order they appear.
 */
package de.calbezo.confluence.plugins.quicksearch;

import static org.junit.jupiter.api.Assertions.*;

import example.SiteExample;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AdvancedSearchActionTest {
    static SiteExample site;

    @BeforeAll
    static void start() throws Exception {
        List<String> lines = new ArrayList<>(List.of("user jane \"Jane\"", "as jane", "space ORG \"Org\"", "space ENG \"Eng\" parent=ORG",
                "space WEB \"Web\" parent=ENG", "space OPS \"Ops\" parent=ORG", "space OUT \"Out\""));
        for (String key : List.of("ORG", "ENG", "WEB", "OPS", "OUT")) {
            lines.addAll(List.of("page " + key + " \"Budget " + key + "\"", "the budget", "end"));
        }
        site = new SiteExample();
        site.run(lines, new StringBuilder());
    }

    /** The results' space keys. */
    static String search(String parameters) throws Exception {
        StringBuilder out = new StringBuilder();
        site.run(List.of("action advancedsearch queryString=budget " + parameters), out);
        assertTrue(out.toString().contains("\nresult: success\n"), out.toString());
        // From each result item the regex keeps the word in parentheses and turns every other
        // character into a space, and (?s) lets "." match newlines; for example "<li>Budget ENG
        // (ENG)</li>" becomes "ENG" once runs of spaces are collapsed and trimmed.
        return out.substring(out.indexOf("<ul class=\"results\">")).replaceAll("(?s)<li>Budget \\w+ \\((\\w+)\\)</li>\n|.", "$1 ").replaceAll(" +", " ").trim();
    }

    @Test
    void includeSubspacesFindsPagesOfTheSpaceAndItsSubspaces() throws Exception {
        // includeSubspaces widens spaceKey=ENG to ENG and its child WEB, but leaves out the parent
        // ORG.
        assertEquals("ENG WEB", search("spaceKey=ENG includeSubspaces=true"));
    }

    @Test
    void topLevelSpaceKeyLimitsToItsTreeAndWithoutEitherTheSearchIsTheHosts() throws Exception {
        // topLevelSpacekey covers ORG's whole tree but not OUT, spaceKey alone gives only that
        // space, and with neither every space is searched.
        assertEquals("ORG ENG WEB OPS", search("topLevelSpacekey=ORG"));
        assertEquals("ENG", search("spaceKey=ENG"));
        assertEquals("ORG ENG WEB OPS OUT", search(""));
    }
}
