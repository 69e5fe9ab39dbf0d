/*
 * Runs setting commands through SiteExample: a two-word command stores a value and echoes it, a
 * one-word command reads it back, a second store replaces the first, and a key never stored reads
 * as null.
 */
package org.cyrivan.confluence.plugins.metadata.settings;

import static org.junit.jupiter.api.Assertions.*;

import example.SiteExample;
import java.util.List;
import org.junit.jupiter.api.Test;

class DefaultMetadataSettingsServiceTest {

    @Test
    void savedValueIsLoadedBackAndUnknownKeyGivesNull() throws Exception {
        StringBuilder out = new StringBuilder();
        new SiteExample().run(List.of("setting colour blue", "setting colour", "setting colour green", "setting colour", "setting size"), out);
        assertEquals("== setting colour blue\ncolour = blue\n\n== setting colour\ncolour = blue\n\n== setting colour green\ncolour = green\n\n"
                + "== setting colour\ncolour = green\n\n== setting size\nsize = null\n\n", out.toString());
    }
}
