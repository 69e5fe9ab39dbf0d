package org.cyrivan.confluence.plugins.metadata;

import static org.junit.jupiter.api.Assertions.*;

import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.renderer.v2.macro.MacroException;
import example.SiteExample;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MetadataUsingMacroTest {
    static SiteExample site;
    static MetadataFromMacro macro;

    @BeforeAll
    static void start() throws Exception {
        site = new SiteExample();
        site.run(List.of("user ann \"Ann\" admin", "user bob \"Bob\"", "as ann", "space PL \"Pages\"", "space PX \"Else\"",
                "page PL \"Root\" labels=a", "end", "page PL \"kid\" parent=\"Root\" labels=a,b", "end", "page PL \"Kid2\" parent=\"Root\" labels=b",
                "end", "page PL \"Grand\" parent=\"kid\" labels=a,b", "end", "page PL \"Locked\" parent=\"Root\" viewers=ann labels=a", "end",
                "page PX \"Far\" labels=a", "end", "as bob"), new StringBuilder());
        macro = (MetadataFromMacro) site.modules.get("metadata-from");
    }

    /** Titles of the pages chosen by the parameters ("key=value" pairs), as seen from Root. */
    static List<String> titles(int max, String... parameters) throws MacroException {
        Map<String, String> map = new HashMap<>();
        for (String p : parameters) {
            map.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
        }
        PageContext context = new PageContext(site.<PageManager>get("pageManager").getPage("PL", "Root"));
        return macro.getMatchingPages(map, context, true, max).stream().map(c -> c.getMetadataValue("Title").getWikiSnippet()).toList();
    }

    @Test
    void choosesPagesByParametersWithoutDuplicatesOrHiddenPagesSortedByTitle() throws Exception {
        assertEquals(List.of("Root"), titles(0));
        assertEquals(List.of("Kid2", "Root"), titles(0, "pages=Root,Kid2,Root"));
        assertEquals(List.of("kid", "Kid2"), titles(0, "scope=children"));
        assertEquals(List.of("Grand", "kid", "Kid2"), titles(0, "scope=descendants"));
        assertEquals(List.of("Grand", "kid"), titles(0, "labels=a+b"));
        assertEquals(List.of("Grand", "kid", "Kid2", "Root"), titles(0, "labels=a,b"));
        assertEquals(List.of("kid"), titles(0, "scope=children", "labels=a"));
        assertEquals(List.of("Far"), titles(0, "labels=a", "space=PX"));
        assertEquals(List.of("Grand", "kid"), titles(0, "labels=a", "exclude=Root"));
        assertEquals(List.of("kid", "Root"), titles(2, "labels=a,b"));
        assertEquals(List.of("Root"), titles(0, "type=page"));
        assertEquals(List.of(), titles(0, "type=blogpost"));
        assertEquals(List.of("Kid2", "kid"), titles(0, "scope=children", "sort=Title desc"));
    }

    @Test
    void badParametersThrow() {
        assertEquals("bad is not a supported content type.", assertThrows(MacroException.class, () -> titles(0, "type=bad")).getMessage());
        assertEquals("Unknown pages code '@siblings'", assertThrows(MacroException.class, () -> titles(0, "scope=siblings")).getMessage());
        assertEquals("Expected ')', was end of stream", assertThrows(MacroException.class, () -> titles(0, "labels=(a,b")).getMessage());
    }
}
