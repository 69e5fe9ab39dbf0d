/*
 * Tests the analytics managers. They count pages per macro type, report app details and sign
 * appSen, hostSen and timestamp with HMAC-SHA256 keyed by the site's server id. analytics is the
 * dispatcher taken from the site, and evaluationAnalyticsManager is a second manager checked
 * beside it. The tests share the site, so stats popped or acknowledged in one test affect what the
 * next sees. sign rebuilds the expected token.
 */
package org.cyrivan.confluence.plugins.metadata.analytics;

import static org.junit.jupiter.api.Assertions.*;

import com.atlassian.confluence.core.ConfluenceSidManager;
import com.comalatech.confluence.analytics.AnalyticsManager;
import example.SiteExample;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AnalyticsManagerDispatcherTest {
    static SiteExample site;
    static AnalyticsManager analytics;

    @BeforeAll
    static void start() throws Exception {
        site = new SiteExample();
        analytics = site.get("analyticsManager");
    }

    @Test
    void statsCountPagesPerMacro() throws Exception {
        StringBuilder out = new StringBuilder();
        // Page A holds one metadata and one metadata-list, page B two metadata macros, and blog C
        // one report macro.
        site.run(List.of("user ann \"Ann\" admin", "as ann", "space OPS \"Operations\"", "page OPS \"A\"", "{metadata:X}1{metadata}",
                "{metadata-list}", "|| Y | 2 |", "{metadata-list}", "end", "page OPS \"B\"", "{metadata:X}3{metadata} {metadata:Z}4{metadata}", "end",
                "blog OPS \"C\"", "{blog-posts-report:X}", "end", "stats"), out);
        String stats = out.toString();
        // metadataMacroTotal is 2 for three metadata macros, so the count is per page and not per
        // macro.
        for (String field : List.of("metadataMacroTotal=2", "metadataListMacroTotal=1", "metadataBlogReportMacroTotal=1", "metadataFromMacroTotal=0",
                "app=Subspaces and Metadata", "version=1.0.0", "appSen=---", "hostSen=---")) {
            // Requiring "{" or a space before and "," or "}" after each field keeps, for example,
            // "Total=2" from matching "Total=20".
            assertTrue(stats.matches("(?s).*[{ ]" + field + "[,}].*"), field + " in " + stats);
        }
        // Thirteen digits fits a timestamp in milliseconds, and after the ack hasStats turns
        // false.
        assertTrue(stats.matches("(?s)== stats\nhasStats=true \\{.*timestamp=\\d{13}.*\nafter ack hasStats=false\n.*"), stats);
        // Sixty-four hex digits are the 32 bytes of a SHA-256 MAC.
        assertTrue(stats.matches("(?s).*comalatechToken=[0-9a-f]{64}[,}].*"), stats);
    }

    @Test
    void tokenSignsBothSensAndTimestamp() throws Exception {
        // A fresh resolve and pop give stats whose token must match the placeholder sens and their
        // own timestamp.
        analytics.resolveAnalytics();
        Map<String, Object> first = analytics.popStats();
        assertEquals(sign("---", "---", first.get("timestamp")), first.get("comalatechToken"));
        // The anonymous subclass returns a fixed entitlement number, so the second token differs
        // only by hostSen.
        EvaluationAnalyticsManager withSen = new EvaluationAnalyticsManager(site.get("bandanaManager"), site.get("confluenceSidManager"),
                site.get("systemInformationService"), site.get("pluginAccessor"), site.get("pluginLicenseManager"), site.get("searchManager")) {
            @Override
            protected String getConfluenceSupportEntitlementNumber() {
                return "SEN-1";
            }
        };
        withSen.resolveAnalytics();
        Map<String, Object> third = withSen.popStats();
        assertEquals(sign("---", "SEN-1", third.get("timestamp")), third.get("comalatechToken"));
        // The differing token shows that hostSen is covered by the signature.
        assertNotEquals(sign("---", "---", third.get("timestamp")), third.get("comalatechToken"));
    }

    @Test
    void dispatcherDropsAndHidesSingleEntries() throws Exception {
        // The ack comes first, so the evaluation manager holds an "ack" entry. A "note" set
        // through the dispatcher then appears in neither manager, and the dispatcher also returns
        // null for "ack".
        analytics.ackStats();
        AnalyticsManager evaluation = site.get("evaluationAnalyticsManager");
        analytics.setAnalyticsEntry("note", "x");
        assertNull(evaluation.getAnalyticsEntry("note"));
        assertNull(analytics.getAnalyticsEntry("note"));
        assertNotNull(evaluation.getAnalyticsEntry("ack"));
        assertNull(analytics.getAnalyticsEntry("ack"));
    }

    static String sign(String appSen, String hostSen, Object timestamp) throws Exception {
        // The HMAC covers these exact bytes, so the spacing and quoting must stay character for
        // character as the managers build them.
        String token = "{ \"appSen\" : \"" + appSen + "\" , \"hostSen\" : \"" + hostSen + "\" , \"timestamp\": \"" + timestamp + "\" }";
        Mac mac = Mac.getInstance("HmacSHA256");
        // The key is the server id encoded as UTF-8, so both sides must use the same encoding.
        mac.init(new SecretKeySpec(site.<ConfluenceSidManager>get("confluenceSidManager").getSid().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return HexFormat.of().formatHex(mac.doFinal(token.getBytes(StandardCharsets.UTF_8)));
    }
}
