/*
 * Tests the index extractor, which turns stored metadata into search text and fields. A rendered
 * page yields its values, each followed by a space, as text, plus one field per metadata name. A
 * space whose metadata was set with "meta" yields the same kind of output.
 */
package org.cyrivan.confluence.plugins.metadata;

import static org.junit.jupiter.api.Assertions.*;

import com.atlassian.confluence.plugins.index.api.Extractor2;
import com.atlassian.confluence.spaces.SpaceManager;
import example.SiteExample;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MetadataExtractorTest {
    static SiteExample site;

    @BeforeAll
    static void start() throws Exception {
        site = new SiteExample();
        site.run(List.of("user ann \"Ann\" admin", "as ann"), new StringBuilder());
    }


    @Test
    void indexesPageAndSpaceDescriptionMetadata() throws Exception {
        // The page is rendered before it is indexed, because rendering is what stores the macro
        // values, as MetadataMacroTest shows.
        String out = site.run("space DOC \"Docs\"", "meta DOC Owner=Ann", "page DOC \"Plan\"", "{metadata:Status}Draft{metadata}",
                "{metadata:Due}2024-05-17{metadata}", "end", "render DOC \"Plan\"", "index DOC \"Plan\"", "index space DOC");
        assertTrue(out.contains("== index DOC Plan\ntext: Draft 2024-05-17 \nfield Status = Draft\nfield Due = 2024-05-17\n\n"), out);
        assertTrue(out.contains("== index space DOC\ntext: Ann \nfield Owner = Ann\n\n"), out);
    }

    @Test
    void objectsWithoutMetadataGiveNothing() throws Exception {
        site.run("space EMP \"Empty\"", "meta EMP Owner=Bob", "page EMP \"Bare\"", "no macros here", "end", "render EMP \"Bare\"");
        // A page with no macros gives empty text even though its space has metadata.
        assertTrue(site.run("index EMP \"Bare\"").contains("== index EMP Bare\ntext: \n\n"));
        // The extractor is taken straight from the site's modules, so it can be called with
        // objects that are not content.
        Extractor2 extractor = (Extractor2) site.modules.get("metadataExtractor");
        // A plain string and a space object, passed directly, both give empty text and no fields.
        for (Object notContent : new Object[] {"Owner", site.<SpaceManager>get("spaceManager").getSpace("EMP")}) {
            assertEquals("", extractor.extractText(notContent).toString());
            assertTrue(extractor.extractFields(notContent).isEmpty());
        }
    }
}
