/*
 * Checks the top-level space and parent space reported by the "subspace" script command, on a site
 * built fresh inside the test.
 */
package de.calbezo.confluence.plugins.util;

import static org.junit.jupiter.api.Assertions.*;

import example.SiteExample;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class SubspaceHelperTest {
    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void topLevelAndParentSpaceOfAThirdLevelSpace() throws Exception {
        StringBuilder out = new StringBuilder();
        new SiteExample().run(List.of("user jane \"Jane\"", "as jane", "space TOP \"Top\"", "space MID \"Mid\" parent=TOP", "space LOW \"Low\" parent=MID",
                "subspace LOW", "subspace TOP", "space PPP \"P\" parent=QQQ", "space QQQ \"Q\" parent=PPP", "space XXX \"X\" parent=PPP",
                "subspace XXX"), out);
        // LOW gets TOP and MID. TOP has no parent, so its parent prints as null. XXX hangs under
        // the PPP–QQQ cycle and gets PPP for both, and the timeout stops a lookup that never ends.
        assertEquals("== subspace LOW\ntop: TOP, parent: MID\n\n== subspace TOP\ntop: TOP, parent: null\n\n"
                + "== subspace XXX\ntop: PPP, parent: PPP\n\n", out.toString());
    }
}
