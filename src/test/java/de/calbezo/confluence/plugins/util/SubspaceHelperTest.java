package de.calbezo.confluence.plugins.util;

import static org.junit.jupiter.api.Assertions.*;

import example.SiteExample;
import java.util.List;
import org.junit.jupiter.api.Test;

class SubspaceHelperTest {
    @Test
    void topLevelAndParentSpaceOfAThirdLevelSpace() throws Exception {
        StringBuilder out = new StringBuilder();
        new SiteExample().run(List.of("user jane \"Jane\"", "as jane", "space TOP \"Top\"", "space MID \"Mid\" parent=TOP", "space LOW \"Low\" parent=MID",
                "subspace LOW", "subspace TOP"), out);
        assertEquals("== subspace LOW\ntop: TOP, parent: MID\n\n== subspace TOP\ntop: TOP, parent: null\n\n", out.toString());
    }
}
