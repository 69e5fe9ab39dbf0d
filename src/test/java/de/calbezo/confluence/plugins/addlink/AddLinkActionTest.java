/*
 * Runs the add-link action and the subspaces macro through a SiteExample script. The start script
 * makes an administrator, a space ENG under ORG, a page whose macro has addlink=true and one whose
 * macro does not, and then opens the action's default form. The tests share this site, so links
 * stored by one test stay in place for the others. Each assertion checks the returned HTML by
 * substring.
 */
package de.calbezo.confluence.plugins.addlink;

import static org.junit.jupiter.api.Assertions.*;

import example.SiteExample;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AddLinkActionTest {
    static SiteExample site;
    /**
     * Holds only the output of the start script, which the first test reads.
     */
    static StringBuilder opened = new StringBuilder();

    @BeforeAll
    static void start() throws Exception {
        site = new SiteExample();
        site.run(List.of("user admin \"Admin\" admin", "as admin", "space ORG \"<b>R&D</b>\"", "space ENG \"Eng\" parent=ORG",
                "page ORG \"Links\"", "{subspaces:addlink=true}", "end", "page ORG \"No links\"", "{subspaces}", "end", "action addlink!default"), opened);
    }

    @Test
    void formOpensEmptyBeforeAnyLinkIsStored() {
        // Captured at start, before any save: one row of inputs with no value attributes and
        // numberOfRows 1.
        assertTrue(opened.toString().contains("<form method=\"post\" action=\"addlink.action\">\n<p><input name=\"newalias_0\"/> "
                + "<input name=\"newadress_0\"/></p>\n<input type=\"hidden\" name=\"numberOfRows\" value=\"1\"/>"), opened.toString());
    }


    @Test
    void storedLinksShowOnTheConfigurationScreenAndInSubspaces() throws Exception {
        // The alias holds double quotes, so the later checks can see them escaped as &quot; on the
        // configuration screen and in the rendered list.
        assertTrue(site.run("action addlink numberOfRows=2 newalias_0=Say\"hi\" newadress_0=https://docs.example.org newalias_1=Wiki newadress_1=ftp://wiki")
                .contains("result: success\n<h2>Subspace configuration</h2>\n<p class=\"success\">The links have been saved.</p>"));
        assertTrue(site.run("action configuration").contains("<p><input name=\"newalias_0\" value=\"Say&quot;hi&quot;\"/> <input name=\"newadress_0\" value=\"https://docs.example.org\"/>\n"
                + "</p>\n<p><input name=\"newalias_1\" value=\"Wiki\"/> <input name=\"newadress_1\" value=\"ftp://wiki\"/>\n</p>\n<p><input name=\"newalias_2\"/>"));
        // The space name contains markup and an ampersand; the hierarchy must show them escaped,
        // with ENG nested under ORG.
        assertTrue(site.run("action configuration").contains("<h3>Space hierarchy</h3>\n<ul>\n<li>&lt;b&gt;R&amp;D&lt;/b&gt; (ORG)\n<ul>\n<li>Eng (ENG)\n</li>\n</ul></li>\n</ul>"));
        // Only the page whose macro has addlink=true lists the stored links.
        assertTrue(site.run("render ORG \"Links\"").contains("<ul class=\"subspaces-links\">\n<li><a href=\"https://docs.example.org\">Say&quot;hi&quot;</a></li>\n"
                + "<li><a href=\"ftp://wiki\">Wiki</a></li>\n</ul>"));
        assertFalse(site.run("render ORG \"No links\"").contains("docs.example.org"));
    }

    @Test
    void emptyAliasEmptyAddressAndAddressWithoutSchemeAreFieldErrors() throws Exception {
        // Each of the three rows breaks one rule: an empty alias, an empty address, and an address
        // without a scheme.
        String out = site.run("action addlink numberOfRows=3 newalias_0= newadress_0=http://x newalias_1=B newadress_1= newalias_2=C newadress_2=www.x.org");
        // The field error keys drop the "new" prefix of the request names, so newalias_0 is
        // reported as alias_0.
        assertTrue(out.startsWith("== action addlink numberOfRows=3 newalias_0= newadress_0=http://x newalias_1=B newadress_1= newalias_2=C newadress_2=www.x.org\n"
                + "result: input\nfield errors: {alias_0=[addlink.error.alias.empty], adress_1=[addlink.error.adress.empty], adress_2=[addlink.error.adress.protocol]}"), out);
        assertTrue(out.contains("value=\"http://x\"/>\n<span class=\"error\">The alias must not be empty.</span> </p>"), out);
        // The rejected scheme-less address never reaches the stored links.
        assertFalse(site.run("action configuration").contains("www.x.org"));
    }
}
