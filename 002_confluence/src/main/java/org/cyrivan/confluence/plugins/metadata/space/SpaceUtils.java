package org.cyrivan.confluence.plugins.metadata.space;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceDescription;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.user.EntityException;
import com.atlassian.user.User;
import com.atlassian.user.UserManager;

import org.cyrivan.confluence.plugins.metadata.MetadataUtils;
import org.cyrivan.confluence.plugins.metadata.content.ComalaPropertiesSetManager;
import org.cyrivan.confluence.plugins.metadata.model.MetadataValue;
import org.cyrivan.confluence.utils.ContentService;

/**
 * Static helpers that read and write space-level metadata, kept on each space's description under
 * the keys below.
 */
public class SpaceUtils {

	public static final String USERS_SPACE_METADATA_NAME = "UsersSpace";
	public static final String PARENT_SPACE_METADATA_NAME = "Parent";

	/**
	 * Returns null for a non-personal space, or when the user lookup throws EntityException. A
	 * space with no creator passes a null name to getUser.
	 */
	public static User getPersonalSpaceOwner(UserManager userManager, Space space) {
		if (!space.isPersonal()) {
			return null;
		}

		// The creator of the space is taken as the owner
		String userName = space.getCreator() != null ? space.getCreator()
				.getName() : null;
		try {
			return userManager.getUser(userName);
		} catch (EntityException ee) {
			return null;
		}
	}

	// Get the value of the metadata key Parent for the given space
	public static Space getParentSpace(ContentService contentService, Space space) {
		final SpaceDescription spaceDescription = space.getDescription();
		final MetadataValue parentKey = MetadataUtils.getRawMetadataValue(contentService,
				spaceDescription, PARENT_SPACE_METADATA_NAME, null);

		final SpaceManager spaceManager = contentService.getSpaceManager();
		// Parent holds a space key, looked up again on every read. A null metadata value gives a
		// null parent.
		return parentKey != null ? spaceManager.getSpace(parentKey.getWikiSnippet()) : null;
	}

	// Set the value of the metadata key Parent for the given space
	public static void setParentSpace(ContentService contentService, Space space, Space parentSpace) {
		final SpaceDescription spaceDescription = space.getDescription();
		final ComalaPropertiesSetManager contentPropertyManager = contentService.getContentPropertyManager();

		// parentSpace must not be null. Only its key is stored, so a later rename of the parent
		// space object is not tracked beyond that key.
		final String parentKey = parentSpace.getKey();
		MetadataUtils.setMetadataValue(contentPropertyManager, spaceDescription, PARENT_SPACE_METADATA_NAME, parentKey);
	}

	// Get the value of the metadata key UsersSpace for the given space
	public static boolean isUsersSpace(ContentService contentService, Space space) {
		final SpaceDescription spaceDescription = space.getDescription();
		final MetadataValue isUsersSpaceValue = MetadataUtils.getRawMetadataValue(contentService,
				spaceDescription, USERS_SPACE_METADATA_NAME, null);
		final Boolean isUsersSpace = isUsersSpaceValue != null ? isUsersSpaceValue.getValueAsBoolean() : null;

		// A missing value counts as false
		return isUsersSpace != null ? isUsersSpace : false;
	}

	// Set the value of the metadata value UsersSpace for the given space.
	public static void setUsersSpace(ContentService contentService, Space space,
			boolean isUsersSpace) {
		final SpaceDescription spaceDescription = space.getDescription();
		final ComalaPropertiesSetManager contentPropertyManager = contentService.getContentPropertyManager();

		// The flag is stored as the literal text "true" or "false" and read back through
		// getValueAsBoolean in isUsersSpace.
		MetadataUtils.setMetadataValue(contentPropertyManager, spaceDescription,
				USERS_SPACE_METADATA_NAME, isUsersSpace ? "true" : "false");
	}
}
