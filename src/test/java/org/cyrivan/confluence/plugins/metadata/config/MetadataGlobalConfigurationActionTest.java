/*
 * Runs the configuration action screens through the SiteExample simulator as an admin and checks
 * that, with no licence, viewing, editing and saving all render the same read-only page that shows
 * usage statistics as on.
 */
package org.cyrivan.confluence.plugins.metadata.config;

import static org.junit.jupiter.api.Assertions.*;

import example.SiteExample;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MetadataGlobalConfigurationActionTest {
    static SiteExample site;

    @BeforeAll
    static void start() throws Exception {
        site = new SiteExample();
    }

    @Test
    void viewEditAndSaveShowStatisticsAlwaysOnWithoutLicence() throws Exception {
        StringBuilder out = new StringBuilder();
        site.run(List.of("user ann \"Ann\" admin", "as ann", "action viewconfig", "action editconfig", "action saveconfig statsEnabled=false",
                "action viewconfig"), out);
        // Output before the first action header holds the user setup, so four actions give five
        // parts and the loop starts at one.
        String[] screens = out.toString().split("== action ");
        assertEquals(5, screens.length, out.toString());
        for (int i = 1; i < screens.length; i++) {
            assertTrue(screens[i].contains("result: success\n<h2>Metadata configuration</h2>\n<p>Usage statistics: on</p>\n"
                    + "<p>Usage statistics are always on for this licence.</p>"), screens[i]);
            assertFalse(screens[i].contains("<form"), screens[i]);
        }
    }
}
