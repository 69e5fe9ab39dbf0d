/*
 * Finds the parent and the top-level space for a space key, reading each space's parent link
 * through SpaceUtils with a ContentService. The four managers are injected through setters and
 * must all be set before the first lookup. The ContentService is built from them only once and
 * then kept in a static field shared by every instance.
 */
package de.calbezo.confluence.plugins.util;

import org.cyrivan.confluence.plugins.metadata.content.ComalaPropertiesSetManager;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.user.UserManager;

import de.calbezo.confluence.plugins.createsubspace.CreateSubSpaceUtils;

import org.cyrivan.confluence.plugins.metadata.space.SpaceUtils;
import org.cyrivan.confluence.utils.ContentService;

public class SubspaceHelper {
	/**
	 * Static, so the first instance that calls getContentService fixes the managers that all later
	 * instances use, even when those instances have other managers injected.
	 */
	private static ContentService contentService;

	private SpaceManager spaceManager;
	private ComalaPropertiesSetManager contentPropertyManager;
	private UserManager userManager;
	private FormatSettingsManager formatSettingsManager;

	/**
	 * Follows parent links until a space has none, or its parent leads back to it in a cycle, and
	 * returns that space. A null key gives null.
	 */
	public Space getToplevelSpace(String spaceKey) {
		if (spaceKey == null) {
			return null;
		}

		Space parentSpace = getParentSpace(spaceKey);

		// When the parent exists but hasCyclicReference reports a loop back to the current space,
		// the walk stops here and returns the current space instead of recursing around the loop
		// forever.
		if (parentSpace == null || CreateSubSpaceUtils.hasCyclicReference(parentSpace, spaceManager.getSpace(spaceKey))) {
			return spaceManager.getSpace(spaceKey);
		}

		// Each step recurses with the parent's key, so a space A whose parent B has no parent
		// takes two calls: the call for A hands off to the call for B, which returns B.
		return getToplevelSpace(parentSpace.getKey());
	}

	public Space getParentSpace(String spaceKey) {
		return SpaceUtils.getParentSpace(getContentService(), spaceManager.getSpace(spaceKey));
	}

	private ContentService getContentService() {
		// Built lazily from whatever managers this instance holds at that moment, so calling it
		// before the setters have run would capture null managers.
		if (contentService == null) {
			contentService = new ContentService(contentPropertyManager, spaceManager, userManager, formatSettingsManager);
		}

		return contentService;
	}

	public void setSpaceManager(SpaceManager spaceManager) {
		this.spaceManager = spaceManager;
	}

	public SpaceManager getSpaceManager() {
		return spaceManager;
	}

	public void setContentPropertyManager(ComalaPropertiesSetManager contentPropertyManager) {
		this.contentPropertyManager = contentPropertyManager;
	}

	public ComalaPropertiesSetManager getContentPropertyManager() {
		return contentPropertyManager;
	}

	public void setUserManager(UserManager userManager) {
		this.userManager = userManager;
	}

	public UserManager getUserManager() {
		return userManager;
	}

	public void setFormatSettingsManager(FormatSettingsManager formatSettingsManager) {
		this.formatSettingsManager = formatSettingsManager;
	}

	public FormatSettingsManager getFormatSettingsManager() {
		return formatSettingsManager;
	}
}
