/*
 * Checks MetadataSupplier through supply commands that ask for one value of a rendered page by
 * name, for a value of a page found through search (with or without the metadata: prefix), and for
 * all values of a page at once.
 */
package org.cyrivan.confluence.plugins.metadata.supplier;

import static org.junit.jupiter.api.Assertions.*;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.servicerocket.confluence.randombits.supplier.core.SupplierContext;
import example.SiteExample;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MetadataSupplierTest {
    static SiteExample site;

    @BeforeAll
    static void start() throws Exception {
        site = new SiteExample();
        site.run(List.of("user ann \"Ann\" admin", "as ann"), new StringBuilder());
    }


    @Test
    void suppliesValuesOfPagesAndSearchResults() throws Exception {
        String out = site.run("space OPS \"Operations\"", "page OPS \"Runbook\"", "{metadata:Owner}Bob{metadata}",
                "{metadata:Review}2025-01-31{metadata}", "end", "render OPS \"Runbook\"",
                "supply OPS \"Runbook\" Owner", "supply search \"runbook\" metadata:Owner", "supply search \"runbook\" Review",
                "supply OPS \"Runbook\"");
        // Each supplied value is printed with its class name in brackets.
        assertTrue(out.contains("== supply OPS Runbook Owner\nBob (String)\n"), out);
        assertTrue(out.contains("== supply search runbook metadata:Owner\nBob (String)\n"), out);
        // Through search the Review value comes back as a Date; its printed time zone depends on
        // the machine, hence the \S+.
        assertTrue(out.matches("(?s).*== supply search runbook Review\nFri Jan 31 00:00:00 \\S+ 2025 \\(Date\\)\n.*"), out);
        String all = out.substring(out.indexOf("== supply OPS Runbook\n"));
        assertTrue(all.contains("Owner=Bob") && all.contains("Review=2025-01-31") && all.contains("] (EntrySet)"), all);
    }

    @Test
    void missingValuesAndOtherObjects() throws Exception {
        // 2025-13-45 is not a valid date, so Code stays a String, and a name that was never set
        // gives null.
        String out = site.run("space MIS \"Misc\"", "page MIS \"Note\"", "{metadata:Code}2025-13-45{metadata}", "end", "render MIS \"Note\"",
                "supply MIS \"Note\" Code", "supply MIS \"Note\" Missing", "supply MIS \"Note\" \" \"");
        assertTrue(out.contains("== supply MIS Note Code\n2025-13-45 (String)\n"), out);
        assertTrue(out.contains("== supply MIS Note Missing\nnull\n"), out);
        // Only the blank-name supply is left to print this entry list, so a blank name acts as no
        // name.
        assertTrue(out.contains("[Code=2025-13-45]"), out);
        Space space = site.<SpaceManager>get("spaceManager").getSpace("MIS");
        // With a space rather than a page as context, getContent returns the space itself.
        assertSame(space, ((MetadataSupplier) site.modules.get("metadataSupplier")).getContent(new SupplierContext(space), "Code"));
    }
}
