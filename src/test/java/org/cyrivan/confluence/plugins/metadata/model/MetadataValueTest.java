/*
 * Checks MetadataValue comparison, boolean reading, equality and escaping on values built from
 * plain strings.
 */
package org.cyrivan.confluence.plugins.metadata.model;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MetadataValueTest {

    static int compare(String a, String b) {
        return Integer.signum(new MetadataValue("n", a).compareTo(new MetadataValue("n", b)));
    }

    @Test
    void comparesAsDateThenNumberThenText() {
        // Read as day/month dates, this is 5 January before 4 February, hence -1; text order would
        // give 1.
        assertEquals(-1, compare("05/01/2024", "04/02/2024"));
        assertEquals(1, compare("10", "9"));
        assertEquals(1, compare("2d", "3h 30m"));
        assertEquals(-1, compare("1.5", "2"));
        // The default compareTo is case-sensitive here, so "B" precedes "a", while the istring
        // form below reverses that.
        assertEquals(-1, compare("B", "a"));
        assertEquals(1, compare("x", "10"));
        MetadataValue upper = new MetadataValue("n", "B"), lower = new MetadataValue("n", "a");
        assertEquals(1, Integer.signum(upper.compareValueAsIStringTo(lower)));
        assertEquals(-1, Integer.signum(upper.compareValueAsStringTo(lower)));
        // A value that is not a number sorts after a number.
        assertEquals(1, Integer.signum(new MetadataValue("n", "x").compareValueAsNumberTo(new MetadataValue("n", "10"))));
    }

    @Test
    void readsBooleansAndEqualsIgnoringWiki() {
        assertTrue(new MetadataValue("n", "Y").getValueAsBoolean());
        assertFalse(new MetadataValue("n", "no").getValueAsBoolean());
        // Built from the int 1 rather than from text, the value gives no boolean.
        assertNull(new MetadataValue("n", 1, "1").getValueAsBoolean());
        assertEquals(new MetadataValue("n", 5, "five"), new MetadataValue("n", 5, "5"));
        assertNotEquals(new MetadataValue("n", "5"), new MetadataValue("m", "5"));
        assertEquals("&lt;b&gt;", new MetadataValue("n", "<b>").getValue());
    }
}
