/*
 * Tests the page selection behind the "select" script command, as seen from Root by a user without
 * admin rights. The PL space holds Root, its children kid, Kid2 and Locked (visible only to the
 * admin), and Grand under kid. PX holds one more page. Labels are spread so that the filters pick
 * different sets.
 */
package org.cyrivan.confluence.plugins.metadata;

import static org.junit.jupiter.api.Assertions.*;

import example.SiteExample;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MetadataUsingMacroTest {
    static SiteExample site;

    @BeforeAll
    static void start() throws Exception {
        site = new SiteExample();
        site.run(List.of("user ann \"Ann\" admin", "user bob \"Bob\"", "as ann", "space PL \"Pages\"", "space PX \"Else\"",
                "page PL \"Root\" labels=a", "end", "page PL \"kid\" parent=\"Root\" labels=a,b", "end", "page PL \"Kid2\" parent=\"Root\" labels=b",
                "end", "page PL \"Grand\" parent=\"kid\" labels=a,b", "end", "page PL \"Locked\" parent=\"Root\" viewers=ann labels=a", "end",
                "page PX \"Far\" labels=a", "end", "as bob"), new StringBuilder());
    }

    /** What the start's select prints for the pages chosen by the parameters, as seen from Root. */
    static String titles(String parameters) throws Exception {
        String out = site.run("select PL \"Root\" " + parameters);
        // Output starting with "!!" is an error, and the text after the first ": " is kept, so the
        // exception class is part of it; any other output loses its first line, up to the first
        // newline.
        return out.substring(out.indexOf(out.startsWith("!!") ? ": " : "\n") + 1).trim();
    }

    @Test
    void choosesPagesByParametersWithoutDuplicatesOrHiddenPagesSortedByTitle() throws Exception {
        // With no parameters, only the current page is chosen.
        assertEquals("Root", titles(""));
        // The repeated Root shows once, and the result is sorted by title.
        assertEquals("Kid2, Root", titles("pages=Root,Kid2,Root"));
        // Locked is hidden from this user; "kid" before "Kid2" shows that case is ignored, since
        // case-sensitive order would put "Kid2" first.
        assertEquals("kid, Kid2", titles("scope=children"));
        assertEquals("Grand, kid, Kid2", titles("scope=descendants"));
        // "+" requires both labels, while "," accepts either.
        assertEquals("Grand, kid", titles("labels=a+b"));
        assertEquals("Grand, kid, Kid2, Root", titles("labels=a,b"));
        assertEquals("kid", titles("scope=children labels=a"));
        assertEquals("Far", titles("labels=a space=PX"));
        assertEquals("Grand, kid", titles("labels=a exclude=Root"));
        // maxResults keeps two pages, and they are not the first two in title order.
        assertEquals("kid, Root", titles("labels=a,b maxResults=2"));
        assertEquals("Root", titles("type=page"));
        assertEquals("", titles("type=blogpost"));
        // A descending title sort reverses the case-insensitive order.
        assertEquals("Kid2, kid", titles("scope=children sort=\"Title desc\""));
    }

    @Test
    void badParametersThrow() throws Exception {
        // A bad type, an unknown scope and an unclosed label expression each come back as a
        // MacroException message.
        assertEquals("com.atlassian.renderer.v2.macro.MacroException: bad is not a supported content type.", titles("type=bad"));
        assertEquals("com.atlassian.renderer.v2.macro.MacroException: Unknown pages code '@siblings'", titles("scope=siblings"));
        assertEquals("com.atlassian.renderer.v2.macro.MacroException: Expected ')', was end of stream", titles("labels=(a,b"));
    }
}
