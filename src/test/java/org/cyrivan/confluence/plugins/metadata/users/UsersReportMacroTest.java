/*
 * Checks the users-report macro, which lists active users with their metadata, taken from the
 * personal space when there is one and otherwise from user information. It also checks that a
 * maximum-results system property shortens the list and adds a warning.
 */
package org.cyrivan.confluence.plugins.metadata.users;

import static org.junit.jupiter.api.Assertions.*;

import example.SiteExample;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UsersReportMacroTest {
    static final String TD = "<td class=\"confluenceTd\">";
    static SiteExample site;

    @BeforeAll
    static void start() throws Exception {
        site = new SiteExample();
        site.run(List.of("user ann \"Ann Lee\" admin", "user bob \"Bob Ray\"", "user cy \"Cy Zed\"", "user old \"Old Timer\" inactive",
                "as ann", "personal ann", "personal old", "meta ~ann Team=Core", "meta ~old Team=Gone", "meta user:bob Team=QA",
                "space UR \"Users\"", "page UR \"Report\"", "{users-report:User,Team}", "end"), new StringBuilder());
    }


    @Test
    void reportsActiveUsersFromPersonalSpaceOrInformation() throws Exception {
        String out = site.run("render UR \"Report\"");
        String head = "Please enter a valid licence.</div>\n<table class=\"confluenceTable\"><tbody>\n<tr><th class=\"confluenceTh\">User</th>"
                + "<th class=\"confluenceTh\">Team</th></tr>\n";
        String ann = "<tr>" + TD + "<a href='/display/~ann/Ann+Lee+Home'>Ann Lee</a></td>" + TD + "Core</td></tr>\n";
        String bob = "<tr>" + TD + "Bob Ray</td>" + TD + "QA</td></tr>\n";
        // Ann links to her personal space; bob has no personal space, so he shows as plain text
        // with his user:bob value; cy has no values; old is left out as inactive.
        assertTrue(out.contains(head + ann + bob + "<tr>" + TD + "Cy Zed</td>" + TD + "</td></tr>\n</tbody></table>\n"), out);
        site.run("property com.comalatech.confluence.metadata.user.maxresults 2");
        try {
            out = site.run("render UR \"Report\"");
        } finally {
            // The maximum is a JVM-wide system property, so it is cleared even when the render
            // fails, keeping it from leaking into other tests.
            System.clearProperty("com.comalatech.confluence.metadata.user.maxresults");
        }
        assertTrue(out.contains("<div class=\"aui-message warning record-limit\">The search limit was reached: not every User is shown.</div>\n"
                + head.substring(head.indexOf("<table")) + ann + bob + "</tbody></table>\n"), out);
    }
}
