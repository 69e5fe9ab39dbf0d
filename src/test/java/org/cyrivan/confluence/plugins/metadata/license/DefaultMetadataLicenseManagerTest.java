/*
 * Builds a space with pages and a blog post that use the metadata macros, renders two of the pages
 * with no licence installed, and counts the licence warnings each render produces.
 */
package org.cyrivan.confluence.plugins.metadata.license;

import static org.junit.jupiter.api.Assertions.*;

import example.SiteExample;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DefaultMetadataLicenseManagerTest {
    static SiteExample site;

    @BeforeAll
    static void start() throws Exception {
        site = new SiteExample();
    }

    @Test
    void everyMetadataMacroShowsTheWarningWhileUnlicensed() throws Exception {
        StringBuilder out = new StringBuilder();
        site.run(List.of("user ann \"Ann\" admin", "as ann", "space OPS \"Operations\"", "meta OPS Region=North",
                "page OPS \"Runbook\"", "{metadata:Owner}Bob{metadata}", "end", "blog OPS \"News\"", "{metadata:Mood}good{metadata}", "end",
                "page OPS \"All\"", "{metadata:Kind}all{metadata}", "{metadata-list}", "|| A | 1 |", "{metadata-list}", "{metadata-from:Runbook|Owner}",
                "{blog-posts-report:Mood|space=OPS}", "{spaces-report:Region}", "{users-report:Name}", "{space-breadcrumbs:Runbook}",
                "end", "render OPS \"Runbook\"", "render OPS \"All\""), out);
        String warning = "<div class=\"aui-message warning license-message\"><strong>Licence details</strong>";
        // The part before this header covers the Runbook render; the part after it covers All.
        String[] parts = out.toString().split("== render OPS All\n");
        // A limit of -1 keeps trailing empty strings, so the number of pieces minus one is the
        // number of warnings: Runbook has one {metadata} macro, and each of All's seven macros
        // adds one warning, with the {metadata-list} pair counting once.
        assertEquals(1, parts[0].split(warning, -1).length - 1, out.toString());
        assertEquals(7, parts[1].split(warning, -1).length - 1, out.toString());
        assertTrue(parts[1].contains("The metadata plug-in is not licensed."));
        assertFalse(parts[1].contains("class=\"error\""), parts[1]);
    }
}
