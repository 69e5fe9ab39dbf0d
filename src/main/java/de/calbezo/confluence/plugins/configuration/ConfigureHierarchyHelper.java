/*
 * Static factory that returns a new HierarchyBuilder over all global spaces with the string
 * "creation"; the private constructor prevents instances.
 */
package de.calbezo.confluence.plugins.configuration;

import com.atlassian.confluence.spaces.SpaceType;

import de.calbezo.confluence.plugins.displaysubspace.HierarchyBuilder;
import de.calbezo.confluence.plugins.util.ComponentManager;

public class ConfigureHierarchyHelper {
	private ConfigureHierarchyHelper() {
	}

	public static HierarchyBuilder getHierarchyBuilder() {
		return new HierarchyBuilder(ComponentManager.getSpaceManager()
				.getSpacesByType(SpaceType.GLOBAL), "creation");
	}
}
