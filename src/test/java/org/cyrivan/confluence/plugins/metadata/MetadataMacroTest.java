/*
 * Tests the metadata macro. At render time it stores each value as the text property "metadata."
 * plus the name on the page. It shows the value HTML-escaped after a hidden span that carries the
 * name and value as data attributes, and hidden=true shows nothing. The second test renders
 * through the SubRenderer with preview, inclusion and read-only contexts and expects no value
 * stored in any of them. stored reads a raw property back.
 */
package org.cyrivan.confluence.plugins.metadata;

import static org.junit.jupiter.api.Assertions.*;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.renderer.v2.RenderMode;
import com.atlassian.renderer.v2.SubRenderer;
import example.SiteExample;
import java.util.List;
import org.cyrivan.confluence.plugins.metadata.content.ComalaPropertiesSetManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class MetadataMacroTest {
    /**
     * Printed before each macro's output; other tests reuse it to build or strip expected text.
     */
    public static final String LICENCE = "<div class=\"aui-message warning license-message\"><strong>Licence details</strong><br/>"
            + "The metadata plug-in is not licensed. Please enter a valid licence.</div>\n";
    static SiteExample site;

    @BeforeAll
    static void start() throws Exception {
        site = new SiteExample();
        site.run(List.of("user ann \"Ann\" admin", "as ann", "space MM \"Macros\""), new StringBuilder());
    }


    static String stored(String title, String name) {
        Page page = site.<PageManager>get("pageManager").getPage("MM", title);
        // Returns null when no value was stored, which the second test relies on.
        return site.<ComalaPropertiesSetManager>get("contentPropertyManager").getTextProperty(page, "metadata." + name);
    }

    @Test
    void storesAndShowsValueEncodedAndHidden() throws Exception {
        String out = site.run("page MM \"Status\"", "{metadata:Status}Open{metadata}|{metadata:Tag}<b>x</b>{metadata}|"
                + "{metadata:Secret|hidden=true}s3{metadata}.", "end", "render MM \"Status\"");
        // Secret's output is only the banner between "|" and "."; Tag's markup is escaped both in
        // the attribute and in the shown text.
        assertTrue(out.contains("== render MM Status\n" + LICENCE + "<span hidden=\"true\" data-type=\"metadata\" data-var=\"Status\" "
                + "data-value=\"Open\"></span>\nOpen|" + LICENCE + "<span hidden=\"true\" data-type=\"metadata\" data-var=\"Tag\" "
                + "data-value=\"&lt;b&gt;x&lt;/b&gt;\"></span>\n&lt;b&gt;x&lt;/b&gt;|" + LICENCE + ".\n"), out);
        // Stored values keep the raw, unescaped text.
        assertEquals(List.of("Open", "<b>x</b>", "s3"), List.of(stored("Status", "Status"), stored("Status", "Tag"), stored("Status", "Secret")));
    }

    @Test
    void previewIncludedPageAndReadOnlyModeStoreNothing() throws Exception {
        site.run("page MM \"Draft\"", "end", "page MM \"Host\"", "end");
        PageManager pages = site.get("pageManager");
        Page draft = pages.getPage("MM", "Draft");
        SubRenderer renderer = site.get("subRenderer");
        PageContext preview = new PageContext(draft);
        preview.setOutputType("preview");
        // A preview still renders the value but, as the later asserts show, does not store it.
        assertTrue(renderer.render("{metadata:Status}Seen{metadata}", preview, RenderMode.ALL).endsWith("</span>\nSeen"));
        // The draft is rendered inside Host's context, as an included page, and stores nothing on
        // either page.
        renderer.render("{metadata:Status}Included{metadata}", new PageContext(draft, new PageContext(pages.getPage("MM", "Host"))), RenderMode.ALL);
        // System properties are global to the JVM, so read-only mode is set for this one render
        // and cleared in finally to keep other tests unaffected.
        System.setProperty("com.comalatech.confluence.metadata.readonly", "true");
        try {
            renderer.render("{metadata:Status}ReadOnly{metadata}", new PageContext(draft), RenderMode.ALL);
        } finally {
            System.clearProperty("com.comalatech.confluence.metadata.readonly");
        }
        assertNull(stored("Draft", "Status"));
        assertNull(stored("Host", "Status"));
        // A plain context does store, so the null results above come from the contexts and not
        // from the macro failing.
        renderer.render("{metadata:Status}Shown{metadata}", new PageContext(draft), RenderMode.ALL);
        assertEquals("Shown", stored("Draft", "Status"));
    }
}
