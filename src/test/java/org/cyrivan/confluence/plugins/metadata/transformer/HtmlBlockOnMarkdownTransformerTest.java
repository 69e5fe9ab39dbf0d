/*
 * Checks that the transformer removes line breaks only from licence warnings in the output of the
 * metadata-list macros. It tests this both through a full page render and by calling the
 * transformer directly with a conversion context.
 */
package org.cyrivan.confluence.plugins.metadata.transformer;

import static org.junit.jupiter.api.Assertions.*;

import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import example.SiteExample;
import java.io.StringReader;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HtmlBlockOnMarkdownTransformerTest {
    static SiteExample site;

    @BeforeAll
    static void start() throws Exception {
        site = new SiteExample();
    }

    @Test
    void stripsBreaksFromMetadataListOutputWithWarning() throws Exception {
        StringBuilder out = new StringBuilder();
        site.run(List.of("user ann \"Ann\" admin", "as ann", "space DOC \"Docs\"", "page DOC \"Both\"", "{metadata:Status}Draft{metadata}",
                "{metadata-list}", "|| Colour | red |", "{metadata-list}", "end", "render DOC \"Both\""), out);
        // Two warnings give three parts: part one follows the {metadata} warning and part two the
        // {metadata-list} one.
        String[] warnings = out.toString().split("license-message");
        assertEquals(3, warnings.length, out.toString());
        assertTrue(warnings[1].contains("</strong><br/>The metadata plug-in"), "kept for {metadata}");
        assertTrue(warnings[2].contains("</strong>The metadata plug-in") && !warnings[2].contains("<br/>"), "stripped for {metadata-list}");
    }

    @Test
    void leavesOtherContentUnchanged() throws Exception {
        HtmlBlockOnMarkdownTransformer transformer = (HtmlBlockOnMarkdownTransformer) site.modules.get("htmlBlockOnMarkdownTransformer");
        DefaultConversionContext list = new DefaultConversionContext(null);
        // The transformer finds the macro through this context property, and space-metadata-list
        // is stripped as well.
        list.setProperty("macroDefinition", new MacroDefinition("space-metadata-list"));
        // Without the Licence details text, breaks are left alone even for a list macro.
        assertEquals("a<br/>b", transformer.transform(new StringReader("a<br/>b"), list));
        // Once the marker text is present, all three spellings of the break are removed.
        assertEquals("<b>Licence details</b>x<br>y<br />z", transformer.transform(new StringReader("<b>Licence details</b><br/>x<br>y<br />z"), list));
        // With no macro definition, or no context at all, the input comes back unchanged.
        assertEquals("Licence details<br/>", transformer.transform(new StringReader("Licence details<br/>"), new DefaultConversionContext(null)));
        assertEquals("Licence details<br/>", transformer.transform(new StringReader("Licence details<br/>"), null));
    }
}
