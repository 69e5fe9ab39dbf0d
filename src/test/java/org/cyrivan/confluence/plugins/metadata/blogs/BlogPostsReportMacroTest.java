/*
 * Tests the blog-posts-report macro, which shows blog posts as a table with one column per named
 * metadata. The space parameter filters posts, sort orders them, and totals adds a bold sum row. A
 * system property caps the results, and a warning appears when the cap is reached. Posts are
 * rendered first so that their metadata is stored, and the report is rendered by a user without
 * admin rights.
 */
package org.cyrivan.confluence.plugins.metadata.blogs;

import static org.junit.jupiter.api.Assertions.*;

import example.SiteExample;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BlogPostsReportMacroTest {
    static final String TD = "<td class=\"confluenceTd\">";
    static SiteExample site;

    @BeforeAll
    static void start() throws Exception {
        site = new SiteExample();
        site.run(List.of("user ann \"Ann\" admin", "user bob \"Bob\"", "as ann", "space BL \"Blogs\"", "space OT \"Other\""), new StringBuilder());
    }


    static String row(String title, String status, String hours) {
        // Expected row: a title link, a link to the space home page, then Status and Hours; the
        // date part of blog links is stripped before comparing, so the link here has none.
        return "<tr>" + TD + "<a href=\"/display/BL/" + title + "\">" + title + "</a></td>" + TD + "<a href='/display/BL/Blogs+Home'>Blogs</a></td>" + TD + status + "</td>" + TD + hours + "</td></tr>\n";
    }

    @Test
    void reportsVisiblePostsSortedWithTotalsAndLimit() throws Exception {
        // Gamma is visible only to the admin and Other lies in OT, so the report for BL read by
        // the second user should hold only Alpha and Beta.
        site.run("blog BL \"Alpha\"", "{metadata:Status}Closed{metadata}{metadata:Hours}3{metadata}", "end",
                "blog BL \"Beta\"", "{metadata:Status}Open{metadata}{metadata:Hours}4.5{metadata}", "end",
                "blog BL \"Gamma\" viewers=ann", "{metadata:Status}Zed{metadata}{metadata:Hours}100{metadata}", "end",
                "blog OT \"Other\"", "{metadata:Status}Wide{metadata}{metadata:Hours}1{metadata}", "end",
                "render BL \"Alpha\"", "render BL \"Beta\"", "render BL \"Gamma\"", "render OT \"Other\"",
                "page BL \"Report\"", "{blog-posts-report:Blog Post,Space,Status,Hours|space=BL|sort=Status desc|totals=Hours}",
                "{blog-posts-report:Status|sort=Status,,Hours}", "end", "as bob");
        // Blog links carry a /year/month/day/ path, and removing it keeps row independent of when
        // the posts were made.
        String out = site.run("render BL \"Report\"").replaceAll("/\\d{4}/\\d\\d/\\d\\d/", "/");
        String head = "<table class=\"confluenceTable\"><tbody>\n<tr><th class=\"confluenceTh\">Blog Post</th><th class=\"confluenceTh\">Space</th><th class=\"confluenceTh\">Status</th>"
                + "<th class=\"confluenceTh\">Hours</th></tr>\n";
        String licence = "The metadata plug-in is not licensed. Please enter a valid licence.</div>\n";
        // A descending Status sort puts Open before Closed; only Hours, named in totals, gets a
        // sum, 3 + 4.5 = 7.5, and the other total cells stay empty.
        assertTrue(out.contains(licence + head + row("Beta", "Open", "4.5") + row("Alpha", "Closed", "3") + "<tr>" + TD + "<b></b></td>" + TD + "<b></b></td>"
                + TD + "<b></b></td>" + TD + "<b>7.5</b></td></tr>\n</tbody></table>\n"), out);
        // The empty name between the two commas gives an error instead of a table.
        assertTrue(out.contains(licence + "<div class=\"error\"><span class=\"error\">Unable to render macro:</span> "
                + "Missing metadata name for sort value &quot;Status,,Hours&quot;</div>"), out);
        // A cap of one result is set, then cleared in finally so later tests see the default.
        site.run("property com.comalatech.confluence.metadata.page.maxresults 1");
        try {
            out = site.run("render BL \"Report\"").replaceAll("/\\d{4}/\\d\\d/\\d\\d/", "/");
        } finally {
            System.clearProperty("com.comalatech.confluence.metadata.page.maxresults");
        }
        // With a cap of one, only Beta is shown under a warning, and the total covers only the
        // shown row, 4.5.
        assertTrue(out.contains(licence + "<div class=\"aui-message warning record-limit\">The search limit was reached: not every Blog Post "
                + "is shown.</div>\n" + head + row("Beta", "Open", "4.5") + "<tr>" + TD + "<b></b></td>" + TD + "<b></b></td>" + TD
                + "<b></b></td>" + TD + "<b>4.5</b></td></tr>\n</tbody></table>\n"), out);
    }
}
