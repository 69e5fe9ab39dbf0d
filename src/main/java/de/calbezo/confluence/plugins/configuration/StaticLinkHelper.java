/*
 * Loads and saves the whole link list as one value under a fixed key in Confluence's Bandana
 * store. Both paths pass a null space to ConfluenceBandanaContext, which selects the global
 * context, so the list is shared rather than kept per space. Load and store must use the same key
 * string for a saved list to be read back.
 */
package de.calbezo.confluence.plugins.configuration;

import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.spaces.Space;

import de.calbezo.confluence.plugins.addlink.Link;
import de.calbezo.confluence.plugins.util.ComponentManager;

import java.util.ArrayList;
import java.util.List;

public class StaticLinkHelper {
	private StaticLinkHelper() {
	}

	public static List<Link> loadLinks() {
		// The stored value must be an ArrayList, or this cast throws. Nothing stored gives an empty
		// list.
		ArrayList<Link> links = (ArrayList<Link>) loadViaBandana(null,
				"de.calbezo.confluence.plugins.subspace.links");
		return links != null ? links : new ArrayList<Link>();
	}

	public static void storeLinks(List<Link> links) {
		storeViaBandana(null, "de.calbezo.confluence.plugins.subspace.links", links);
	}

	private static void storeViaBandana(Space context, String key, Object data) {
		// The stored value is replaced as a whole; nothing is merged with the earlier list.
		ComponentManager.getBandanaManager().setValue(new ConfluenceBandanaContext(context), key, data);
	}
	
	private static Object loadViaBandana(Space context, String key) {
		return ComponentManager.getBandanaManager().getValue(new ConfluenceBandanaContext(context), key);
	}
}
