/*
 * Checks the space-breadcrumbs macro on a TOP > MID > LOW chain of spaces, rendering as a
 * non-admin so that page permissions count. The site is set up once and each test adds pages to
 * it, so the user is switched back to ann at the end.
 */
package org.cyrivan.confluence.plugins.metadata.space;

import static org.junit.jupiter.api.Assertions.*;

import example.SiteExample;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.cyrivan.confluence.plugins.metadata.MetadataMacroTest;
import org.junit.jupiter.api.Test;

class SpaceBreadcrumbsMacroTest {
    /**
     * Each render carries the licence warning; removing it leaves only the crumbs to compare.
     */
    static final String LICENCE = MetadataMacroTest.LICENCE;
    static final String SPACES = "<span class=\"topBarDiv\"><a href='/display/TOP'>Top Space</a> &gt; <a href='/display/MID'>Middle Space</a> &gt; ";
    static SiteExample site;

    @BeforeAll
    static void start() throws Exception {
        site = new SiteExample();
        // Only ann may view Locked, which is why its crumb renders empty for bob.
        site.run(List.of("user ann \"Ann\" admin", "user bob \"Bob\"", "as ann", "space TOP \"Top Space\"", "space MID \"Middle Space\" parent=TOP",
                "space LOW \"Lower Space\" parent=MID", "page LOW \"Locked\" viewers=ann", "end"), new StringBuilder());
    }


    @Test
    void showsSpacesAndPagesDownToThePage() throws Exception {
        // Two sits under One, which sits under the home page of LOW, so the default trail lists
        // every ancestor space and then One, with Two itself unlinked; a missing page still ends
        // the trail as plain text.
        String out = site.run("page LOW \"One\" parent=\"Lower Space Home\"", "end", "page LOW \"Two\" parent=\"One\"", "a[{space-breadcrumbs}]",
                "b[{space-breadcrumbs:@self|dashboard+home}]", "c[{space-breadcrumbs:LOW:Missing page}]", "d[{space-breadcrumbs:Locked}]", "end",
                "as bob", "render LOW \"Two\"", "as ann").replace(LICENCE, "");
        String trail = "<a href='/display/LOW'>Lower Space</a> &gt; <a href='/display/LOW/One'>One</a> &gt; Two</span>";
        assertTrue(out.contains("a[" + SPACES + trail + "]\nb[<span class=\"topBarDiv\"><a href=\"/dashboard.action\">Dashboard</a> &gt; "
                + SPACES.substring(SPACES.indexOf("<a")) + trail + "]\nc[" + SPACES + "<a href='/display/LOW'>Lower Space</a> &gt; "
                + "Missing page</span>]\nd[]"), out);
    }

    @Test
    void homePageEndsAtTheSpaceUnlessHomeIsAsked() throws Exception {
        // On a space home page the trail stops at the unlinked space name unless home is asked
        // for, and an unknown page name gives an error box instead.
        String out = site.run("page LOW \"Home crumbs\"", "a[{space-breadcrumbs:Lower Space Home}] b[{space-breadcrumbs:Lower Space Home|home}] "
                + "c[{space-breadcrumbs:Nothing}]", "end", "render LOW \"Home crumbs\"").replace(LICENCE, "");
        assertTrue(out.contains("a[" + SPACES + "Lower Space</span>] b[" + SPACES + "<a href='/display/LOW'>Lower Space</a> &gt; "
                + "Lower Space Home</span>] c[<div class=\"error\"><span class=\"error\">Unable to render macro:</span> "), out);
    }
}
