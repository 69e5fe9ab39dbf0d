/*
 * Tests the form that the quicksearch macro renders on a page in WEB, a subspace of ENG. render
 * uses the macro text as both the page title and its body.
 */
package de.calbezo.confluence.plugins.quicksearch;

import static org.junit.jupiter.api.Assertions.*;

import example.SiteExample;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class QuickSearchMacroTest {
    static SiteExample site;

    @BeforeAll
    static void start() throws Exception {
        site = new SiteExample();
        site.run(List.of("user jane \"Jane\"", "as jane", "space ENG \"Eng\"", "space WEB \"Web\" parent=ENG"), new StringBuilder());
    }

    static String render(String macro) throws Exception {
        StringBuilder out = new StringBuilder();
        site.run(List.of("page WEB \"" + macro + "\"", macro, "end", "render WEB \"" + macro + "\""), out);
        return out.toString();
    }

    @Test
    void formSearchesThePageSpaceWithSubspaces() throws Exception {
        // With no parameters, the hidden spaceKey is the page's own space, the includeSubspaces
        // box is checked, and the form posts to the subspace advanced search action.
        assertTrue(render("{quicksearch}").contains("action=\"/plugins/subspace/advancedsearch.action\">\n<input type=\"text\" name=\"queryString\"/>\n"
                + "<input type=\"hidden\" name=\"spaceKey\" value=\"WEB\"/>\n"
                + "<label><input type=\"checkbox\" name=\"includeSubspaces\" value=\"true\" checked=\"checked\"/>"));
    }

    @Test
    void givenSpaceKeyAndIncludeSubspaces() throws Exception {
        // A given spaceKey replaces the page's space, and includeSubspaces=false leaves the box
        // unchecked while its value stays "true".
        String out = render("{quicksearch:spaceKey=ENG|includeSubspaces=false}");
        assertTrue(out.contains("name=\"spaceKey\" value=\"ENG\"/>\n<label><input type=\"checkbox\" name=\"includeSubspaces\" value=\"true\"/>"), out);
    }
}
