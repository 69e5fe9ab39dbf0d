/*
 * Checks the spaces-report macro, which lists spaces as table rows with their metadata, filtered
 * by space type, by label and by what the rendering user may view. The report page is rendered as
 * bob, who cannot see Beta.
 */
package org.cyrivan.confluence.plugins.metadata.space;

import static org.junit.jupiter.api.Assertions.*;

import example.SiteExample;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SpacesReportMacroTest {
    static final String TD = "<td class=\"confluenceTd\">";
    static SiteExample site;

    @BeforeAll
    static void start() throws Exception {
        site = new SiteExample();
        site.run(List.of("user ann \"Ann\" admin", "user bob \"Bob Ray\"", "as ann"), new StringBuilder());
    }


    /**
     * Links go to the space's home page, whose title has its spaces encoded as '+'.
     */
    static String row(String key, String home, String name, String value) {
        return "<tr>" + TD + "<a href='/display/" + key + "/" + home + "'>" + name + "</a></td>" + TD + value + "</td></tr>\n";
    }

    @Test
    void reportsVisibleSpacesByTypeAndLabel() throws Exception {
        String out = site.run("space SG \"Gamma\"", "space SA \"Alpha\" labels=team:red", "space SB \"Beta\" viewers=ann labels=team:red",
                "as bob", "personal bob labels=team:red,my:fav", "as ann", "meta SA Owner=Ann Name=First", "meta ~bob Owner=Bob", "meta SG Name=Third",
                "page SA \"Report\"", "{spaces-report:Space,Owner}", "{spaces-report:Name,Owner|type=personal}", "{spaces-report:Space,Owner|label=red}",
                "{spaces-report:Space,Owner|type=personal|label=fav}",
                "end", "as bob", "render SA \"Report\"", "as ann");
        String head = "<table class=\"confluenceTable\"><tbody>\n<tr><th class=\"confluenceTh\">Space</th><th class=\"confluenceTh\">Owner</th></tr>\n";
        String licence = "Please enter a valid licence.</div>\n";
        String alpha = row("SA", "Alpha+Home", "Alpha", "Ann"), bob = row("~bob", "Bob+Ray+Home", "Bob Ray", "Bob");
        // Every space bob can view appears, in name order; Beta is missing because only ann may
        // view it, and Gamma has no Owner, so its cell is empty.
        assertTrue(out.contains(licence + head + alpha + bob + row("SG", "Gamma+Home", "Gamma", "") + "</tbody></table>\n"), out);
        // Only bob's personal space matches type=personal, and it has an Owner but no Name.
        assertTrue(out.contains(licence + "<table class=\"confluenceTable\"><tbody>\n<tr><th class=\"confluenceTh\">Name</th>"
                + "<th class=\"confluenceTh\">Owner</th></tr>\n<tr>" + TD + "</td>" + TD + "Bob</td></tr>\n</tbody></table>\n"), out);
        // label=red matches the team:red label on Alpha and on bob's space.
        assertTrue(out.contains(licence + head + alpha + bob + "</tbody></table>\n"), out);
        assertTrue(out.contains(licence + head + bob + "</tbody></table>\n"), out);
    }
}
