/*
 * Checks how sort strings are parsed into MetadataSortOrder entries and how the resulting
 * comparator orders MetadataContent built from pages with an Hours value. Pages get their values
 * through the same properties manager that the ContentService reads, so content() and sorted()
 * depend on these two fields sharing it.
 */
package org.cyrivan.confluence.plugins.metadata.model;

import static org.junit.jupiter.api.Assertions.*;

import com.atlassian.confluence.core.ConfluencePropertySetManager;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.pages.Page;
import com.atlassian.renderer.v2.macro.MacroException;
import java.util.ArrayList;
import java.util.List;
import org.cyrivan.confluence.plugins.metadata.MetadataUtils;
import org.cyrivan.confluence.plugins.metadata.content.DefaultComalaPropertiesSetManager;
import org.cyrivan.confluence.utils.ContentService;
import org.junit.jupiter.api.Test;

class MetadataSortOrderTest {
    final DefaultComalaPropertiesSetManager properties = new DefaultComalaPropertiesSetManager(new ConfluencePropertySetManager());
    final ContentService service = new ContentService(properties, null, null, new FormatSettingsManager());

    /**
     * Prints each order as [name|direction|method] so that a whole parse can be checked as one
     * string.
     */
    static String parsed(String sort) throws MacroException {
        StringBuilder out = new StringBuilder();
        for (MetadataSortOrder order : MetadataSortOrder.getMetadataSortOrders(sort)) {
            out.append('[').append(order.getMetadataName()).append('|').append(order.isAscending() ? "asc" : "desc").append('|')
                    .append(order.sortMethod).append(']');
        }
        return out.toString();
    }

    MetadataContent content(String title, String hours) {
        Page page = new Page();
        page.setTitle(title);
        if (hours != null) {
            MetadataUtils.setMetadataValue(properties, page, "Hours", hours);
        }
        return new MetadataContent(service, page);
    }

    List<String> sorted(String sort) throws MacroException {
        // Pages e and a have no Hours, and b and c tie at 9, so both the missing-value rule and
        // the tie rule are exercised.
        List<MetadataContent> contents = new ArrayList<>(List.of(content("e", null), content("d", "10"), content("c", "9"),
                content("b", "9"), content("a", null)));
        contents.sort(MetadataSortOrder.getComparator(MetadataSortOrder.getMetadataSortOrders(sort), "Title"));
        return contents.stream().map(c -> c.getMetadataValue("Title").getWikiSnippet()).toList();
    }

    @Test
    void parsesNamesDirectionsAndMethods() throws Exception {
        // Leading spaces and a trailing comma are dropped, an unstated direction is ascending, and
        // an unstated method is as istring.
        assertEquals("[Status|desc|as istring][Hours|asc|as number]", parsed(" Status desc, Hours as number,"));
        assertEquals("[Due Date|asc|as istring][Priority|desc|as istring][Created|desc|as date]",
                parsed("Due Date,Priority descending,Created as date DESC"));
        assertNull(MetadataSortOrder.getMetadataSortOrders("  "));
        assertEquals("Missing metadata name for sort value \"a,,b\"",
                assertThrows(MacroException.class, () -> MetadataSortOrder.getMetadataSortOrders("a,,b")).getMessage());
    }

    @Test
    void sortsByMethodWithMissingValuesLastAndTitleBreakingTies() throws Exception {
        // As numbers, 9, 9, 10 ascending gives b and c, with the tie broken by the Title fallback,
        // then d; a and e lack Hours, so they come last in title order.
        assertEquals(List.of("b", "c", "d", "a", "e"), sorted("Hours as number"));
        assertEquals(List.of("d", "b", "c", "a", "e"), sorted("Hours as number desc"));
        assertEquals(List.of("d", "b", "c", "a", "e"), sorted("Hours desc as number"));
        // With the default istring method, "10" sorts before "9" as text, so the result matches
        // the numeric descending one.
        assertEquals(List.of("d", "b", "c", "a", "e"), sorted("Hours"));
        assertEquals(List.of("a", "b", "c", "d", "e"), sorted(""));
    }
}
