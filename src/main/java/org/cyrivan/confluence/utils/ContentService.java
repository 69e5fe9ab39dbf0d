/*
 * Holds the services that metadata code reaches through one object and derives an entity's
 * built-in values from its type. Pages and blog posts give their title and space, and space
 * descriptions give their space and, for personal spaces, the owner. Personal information gives
 * its user. createMetadataValue then wraps such a value, or a default, together with its wiki
 * text.
 */
package org.cyrivan.confluence.utils;

import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceDescription;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.PersonalInformation;
import com.atlassian.user.User;
import com.atlassian.user.UserManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.cyrivan.confluence.plugins.metadata.content.ComalaPropertiesSetManager;
import org.cyrivan.confluence.plugins.metadata.model.MetadataValue;
import org.cyrivan.confluence.plugins.metadata.space.SpaceUtils;

/**
 * The services metadata is read through, and the values every content has of its own: "Title",
 * "Space", "User", "Blog Post", "Creator" ("Created by"), "Created", "Modified" ("Last Modified").
 */
public class ContentService {

	private final ComalaPropertiesSetManager contentPropertyManager;
	private final SpaceManager spaceManager;
	private final UserManager userManager;
	private final FormatSettingsManager formatSettingsManager;

	public ContentService(ComalaPropertiesSetManager contentPropertyManager, SpaceManager spaceManager,
			UserManager userManager, FormatSettingsManager formatSettingsManager) {
		this.contentPropertyManager = contentPropertyManager;
		this.spaceManager = spaceManager;
		this.userManager = userManager;
		this.formatSettingsManager = formatSettingsManager;
	}

	public ComalaPropertiesSetManager getContentPropertyManager() {
		return contentPropertyManager;
	}

	public SpaceManager getSpaceManager() {
		return spaceManager;
	}

	/**
	 * Names are matched in any case. Unknown names, or values the content lacks, give null.
	 */
	public Object getContentValue(ConfluenceEntityObject ceo, String name) {
		if (ceo == null || name == null) {
			return null;
		}
		// Only space descriptions and pages or blog posts have a space here; for personal
		// information and any other entity it is null, so "Space" gives null for them.
		Space space = (ceo instanceof SpaceDescription) ? ((SpaceDescription) ceo).getSpace()
				: (ceo instanceof AbstractPage) ? ((AbstractPage) ceo).getSpace() : null;
		// Trimming and lower-casing make a name such as " Created By " reach the "created by"
		// case.
		switch (name.trim().toLowerCase()) {
			case "title":
				if (ceo instanceof AbstractPage) {
					return ((AbstractPage) ceo).getTitle();
				}
				// Entities that are not pages fall back to another name: personal information
				// answers with its user's full name and a space description with its space's name,
				// so a "Title" column is filled for those rows too.
				return getContentValue(ceo, (ceo instanceof PersonalInformation) ? "User" : "Space");
			case "blog post":
				return (ceo instanceof BlogPost) ? ((BlogPost) ceo).getTitle() : null;
			case "space":
				return (space != null) ? space.getName() : null;
			case "user":
				if (ceo instanceof PersonalInformation) {
					return fullName(((PersonalInformation) ceo).getUser());
				}
				// The owner is looked up only for space descriptions; for a space that is not
				// personal, or when the user lookup throws, getPersonalSpaceOwner gives null and
				// so does this.
				return (ceo instanceof SpaceDescription && space != null) ? fullName(SpaceUtils.getPersonalSpaceOwner(userManager, space)) : null;
			case "creator":
			case "created by":
				return fullName(ceo.getCreator());
			case "created":
				return ceo.getCreationDate();
			case "modified":
			case "last modified":
				return ceo.getLastModificationDate();
			default:
				return null;
		}
	}

	/**
	 * Gives the full name rather than the user name, and null for a missing creator or owner.
	 */
	private static String fullName(User user) {
		return (user != null) ? user.getFullName() : null;
	}

	/**
	 * The default stands in for a null value; both null gives null. Dates are written in the
	 * site's date format, other values as their text.
	 */
	public MetadataValue createMetadataValue(String name, Object value, Object defaultValue) {
		if (value == null) {
			value = defaultValue;
		}
		if (value == null) {
			return null;
		}
		// A new SimpleDateFormat per call picks up the site's current date format setting and
		// avoids sharing a formatter that is not thread-safe; the value and its text are both
		// passed to MetadataValue.
		String wiki = (value instanceof Date)
				? new SimpleDateFormat(formatSettingsManager.getDateFormat()).format((Date) value) : value.toString();
		return new MetadataValue(name, value, wiki);
	}
}
