/*
 * Tests the metadata-from macro, which shows a value stored on another page. The source pages are
 * rendered first so that their values are stored. The reader page is then rendered by a user with
 * no admin rights, and the licence banner is removed from the output before comparing.
 */
package org.cyrivan.confluence.plugins.metadata;

import static org.junit.jupiter.api.Assertions.*;

import com.atlassian.confluence.pages.PageManager;
import example.SiteExample;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MetadataFromMacroTest {
    /**
     * The banner shared with MetadataMacroTest is stripped out so the expected text shows only
     * macro output.
     */
    static final String LICENCE = MetadataMacroTest.LICENCE;
    static SiteExample site;

    @BeforeAll
    static void start() throws Exception {
        site = new SiteExample();
        site.run(List.of("user ann \"Ann\" admin", "user bob \"Bob\"", "as ann", "space FR \"From\"", "space FX \"Other\""), new StringBuilder());
    }


    @Test
    void readsValuesOfNamedPages() throws Exception {
        // Locked may be viewed only by the admin user, and rendering it as that user stores its
        // Status.
        site.run("page FR \"Source\"", "{metadata:Status}Open{metadata}", "end", "page FX \"Source\"", "{metadata:Status}Far{metadata}", "end",
                "page FR \"Locked\" viewers=ann", "{metadata:Status}Hush{metadata}", "end",
                "render FR \"Source\"", "render FX \"Source\"", "render FR \"Locked\"");
        long id = site.<PageManager>get("pageManager").getPage("FX", "Source").getId();
        // The page can be given as a title in the same space, SPACE:title, id:number or @parent. A
        // lone name reads from the page itself, as e shows. After rendering as the second user,
        // the final "as ann" restores the admin user for later use of the site.
        String out = site.run("page FR \"Reader\" parent=\"Source\"", "a[{metadata-from:Source|Status}] b[{metadata-from:FX:Source|Status}] "
                + "c[{metadata-from:id:" + id + "|Status}] d[{metadata-from:@parent|Status}] e[{metadata:Own}me{metadata}{metadata-from:Own}] "
                + "f[{metadata-from:Locked|Status}] g[{metadata-from:Nowhere|Status}] h[{metadata-from}]", "end",
                "as bob", "render FR \"Reader\"", "as ann").replace(LICENCE, "");
        // f is empty because the reader may not view Locked, an unknown title gives an error box
        // naming it, and no arguments at all give a different error.
        assertTrue(out.contains("a[Open] b[Far] c[Far] d[Open] e[<span hidden=\"true\" data-type=\"metadata\" data-var=\"Own\" "
                + "data-value=\"me\"></span>\nmeme] f[] g[<div class=\"error\"><span class=\"error\">Unable to render macro:</span> "
                + "No such page &quot;Nowhere&quot;</div>] h[<div class=\"error\"><span class=\"error\">Unable to render macro:</span> "
                + "Must specify the page and the metadata to fetch</div>]"), out);
    }
}
