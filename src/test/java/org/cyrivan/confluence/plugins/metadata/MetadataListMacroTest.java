/*
 * Tests the metadata-list macro, which reads table rows between its tags, stores each row as
 * metadata and renders them as a table. clear=true removes metadata stored earlier on the page,
 * hidden=true shows only the banner, and horizontal orientation puts the names in a header row.
 * names reads back the names stored on a page through MetadataUtils.getAllMetadataNames.
 */
package org.cyrivan.confluence.plugins.metadata;

import static org.junit.jupiter.api.Assertions.*;

import com.atlassian.confluence.pages.PageManager;
import example.SiteExample;
import java.util.List;
import org.cyrivan.confluence.plugins.metadata.content.ComalaPropertiesSetManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MetadataListMacroTest {
    static final String LICENCE = "<div class=\"aui-message warning license-message\"><strong>Licence details</strong>"
            + "The metadata plug-in is not licensed. Please enter a valid licence.</div>\n";
    static SiteExample site;

    @BeforeAll
    static void start() throws Exception {
        site = new SiteExample();
        site.run(List.of("user ann \"Ann\" admin", "as ann", "space ML \"Lists\""), new StringBuilder());
    }


    static List<String> names(String title) {
        return MetadataUtils.getAllMetadataNames(site.<ComalaPropertiesSetManager>get("contentPropertyManager"),
                site.<PageManager>get("pageManager").getPage("ML", title));
    }

    @Test
    void storesRowsClearsHidesAndTurns() throws Exception {
        // Rows with single or double bars are both read and "not a row" is skipped; Clear stores
        // Old before its clear=true list, while Keep has no clear, so Old stays next to New.
        String out = site.run("page ML \"Clear\"", "{metadata:Old}x{metadata}", "{metadata-list:clear=true}", "|Owner|Ann|", "||Hours||3|",
                "not a row", "|Phase|Beta|", "{metadata-list}", "end", "render ML \"Clear\"",
                "page ML \"Keep\"", "{metadata:Old}x{metadata}", "{metadata-list}", "|New|1|", "{metadata-list}", "end", "render ML \"Keep\"",
                "page ML \"Shapes\"", "{metadata-list:hidden=true}", "|A|1|", "{metadata-list}[{metadata-list:orientation=horizontal}",
                "|B|2|", "|C|3|", "{metadata-list}]", "end", "render ML \"Shapes\"");
        // Clear's table shows its three rows in source order, each name in a header cell.
        assertTrue(out.contains(LICENCE + "<table class=\"confluenceTable metadata-list\"><tbody>\n"
                + "<tr><th class=\"confluenceTh\">Owner</th><td class=\"confluenceTd\">Ann</td></tr>\n"
                + "<tr><th class=\"confluenceTh\">Hours</th><td class=\"confluenceTd\">3</td></tr>\n"
                + "<tr><th class=\"confluenceTh\">Phase</th><td class=\"confluenceTd\">Beta</td></tr>\n</tbody></table>\n"), out);
        // Shapes prints only the banner for the hidden list, then inside the brackets a names row
        // and a values row for the horizontal list.
        assertTrue(out.contains("== render ML Shapes\n" + LICENCE + "[" + LICENCE + "<table class=\"confluenceTable metadata-list\"><tbody>\n"
                + "<tr><th class=\"confluenceTh\">B</th><th class=\"confluenceTh\">C</th></tr>\n"
                + "<tr><td class=\"confluenceTd\">2</td><td class=\"confluenceTd\">3</td></tr>\n</tbody></table>\n]"), out);
        // Names come back in the order they were stored, and Old is gone only from the page that
        // cleared.
        assertEquals(List.of("Owner", "Hours", "Phase"), names("Clear"));
        assertEquals(List.of("Old", "New"), names("Keep"));
        assertEquals(List.of("A", "B", "C"), names("Shapes"));
    }
}
