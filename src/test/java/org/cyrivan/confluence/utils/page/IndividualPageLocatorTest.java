/*
 * Checks how IndividualPageLocator resolves a page name against PageManager: plain titles in the
 * context's space, a space key before a colon, id: forms, and the @self and @parent keywords. It
 * also checks the error raised for each failed lookup.
 */
package org.cyrivan.confluence.utils.page;

import static org.junit.jupiter.api.Assertions.*;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.macro.MacroException;
import org.junit.jupiter.api.Test;

class IndividualPageLocatorTest {
    final PageManager pages = new PageManager();
    final SpaceManager spaces = new SpaceManager(new PermissionManager(), pages);
    final IndividualPageLocator locator = new IndividualPageLocator(pages);
    /**
     * Two spaces each hold a page titled Notes, so the tests can tell which space a plain title
     * was looked up in.
     */
    final Space a = spaces.createSpace("A", "A", "", null), b = spaces.createSpace("B", "B", "", null);
    final Page notes = pages.createPage(a, "Notes", "", null, null), otherNotes = pages.createPage(b, "Notes", "", null, null);
    /**
     * X:Y has a colon but no space key, and Notes: v2 has a second colon after its space key.
     */
    final Page colon = pages.createPage(a, "X:Y", "", notes, null), version = pages.createPage(b, "Notes: v2", "", null, null);
    /**
     * Resolving from X:Y looks up plain titles in space A, and the parent of X:Y is Notes in A.
     */
    final PageContext inA = new PageContext(colon);

    String error(String name, RenderContext context) {
        return assertThrows(MacroException.class, () -> locator.find(name, context, null)).getMessage();
    }

    @Test
    void resolvesEachNameForm() throws Exception {
        assertSame(notes, locator.find("Notes", inA, null));
        assertSame(otherNotes, locator.find("Notes", inA, "B"));
        assertSame(colon, locator.find("X:Y", inA, null));
        // Only the first colon separates the space key, so the title Notes: v2 stays whole.
        assertSame(version, locator.find("B:Notes: v2", inA, null));
        assertSame(otherNotes, locator.find("id:" + otherNotes.getId(), inA, null));
        assertSame(colon, locator.find("@self", inA, null));
        assertSame(notes, locator.find("@parent", inA, null));
    }

    @Test
    void missingPagesAndUnknownFormsThrow() {
        assertEquals("No such page \"Gone\"", error("Gone", inA));
        assertEquals("No such page Gone on the space key B", error("B:Gone", inA));
        // The message has no space before the number.
        assertEquals("No such page with id" + 999999, error("id:999999", inA));
        assertTrue(error("id:12a", inA).startsWith("Id page pattern is not correct"));
        assertTrue(error("@parent", new PageContext(notes)).startsWith("Cannot get parent page from context"));
        assertTrue(error("@self", new RenderContext()).startsWith("Cannot get self pages from context"));
        // An unknown keyword, an empty name and null all end in the same message.
        for (String name : new String[] {"@other", "", null}) {
            assertEquals("Cannot find a page named \"" + name + "\"", error(name, inA));
        }
    }
}
