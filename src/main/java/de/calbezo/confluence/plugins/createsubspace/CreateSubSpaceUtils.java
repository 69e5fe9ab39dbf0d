package de.calbezo.confluence.plugins.createsubspace;

import org.cyrivan.confluence.plugins.metadata.content.ComalaPropertiesSetManager;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.UserManager;

import java.util.HashSet;
import java.util.Set;

import org.cyrivan.confluence.plugins.metadata.space.SpaceUtils;
import org.cyrivan.confluence.utils.ContentService;

public class CreateSubSpaceUtils {

	/**
	 * Built once from container components on first use. It is not synchronised, so concurrent
	 * first calls may each build one.
	 */
	private static ContentService contentService = null;

	private final static ContentService getContentService() {
		if (contentService == null) {
			contentService = new ContentService(
					getContentPropertyManager(), getSpaceManager(),
					getUserManager(), getFormatSettingsManager());
		}

		return contentService;
	}
	
	
	private final static FormatSettingsManager getFormatSettingsManager() {
		return (FormatSettingsManager) ContainerManager
				.getComponent("formatSettingsManager");
	}

	private final static UserManager getUserManager() {
		return (UserManager) ContainerManager.getComponent("userManager");
	}

	private final static ComalaPropertiesSetManager getContentPropertyManager() {
		return (ComalaPropertiesSetManager) ContainerManager
				.getComponent("contentPropertyManager");
	}

	private final static SpaceManager getSpaceManager() {
		return (SpaceManager) ContainerManager.getComponent("spaceManager");
	}

	public static boolean assignParentSpace(Space parentSpace,
			Space childSpace) {
		// A null parent leaves the child unchanged. The result is true in every case.
		if (parentSpace != null) {
			SpaceUtils.setParentSpace(getContentService(), childSpace,
					parentSpace);
		}
		
		// @TODO
		// check if parent can't be set 

		return true;
	}

	public static boolean spaceEquals(Space space_1,
			Space space_2) {
		// Keys are compared case-sensitively. A null space or key throws.
		return space_1.getKey().equals(space_2.getKey());
	}

	public static Space getParentSpace(Space spc) {
		Space parent = null;
		try {
			// Any exception is swallowed and reported as no parent.
			parent = SpaceUtils.getParentSpace(getContentService(), spc);
		} catch (Exception e) {
		}
		return parent;
	}

	/*
	 * returns true if a cyclic reference in the hierarchy is detected
	 */
	public static boolean hasCyclicReference(Space parentSpace,
			Space childSpace) {
		boolean isCyclic = false;
		Set<String> visited = new HashSet<String>();

		// Walks up from parentSpace and reports true if childSpace is met. For example, moving A
		// under its grandchild C visits C, then B, then A. The loop ends on reaching childSpace, a
		// space without a parent, or a space already visited (a cycle above childSpace).
		while (!isCyclic && parentSpace != null && visited.add(parentSpace.getKey())) {
			if (spaceEquals(parentSpace, childSpace)) {
				isCyclic = true;
			}
			parentSpace = getParentSpace(parentSpace);
		}

		return isCyclic;
	}
}
