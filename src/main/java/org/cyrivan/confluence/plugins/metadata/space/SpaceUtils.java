/*
 * Static helpers that keep space relations as metadata on a space's description: Parent holds the
 * parent space key and UsersSpace a true or false flag, each written and read back through the
 * metadata utilities; one more helper looks up the owner of a personal space from its creator.
 */
package org.cyrivan.confluence.plugins.metadata.space;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceDescription;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.user.EntityException;
import com.atlassian.user.User;
import com.atlassian.user.UserManager;

import lombok.extern.slf4j.Slf4j;

import org.cyrivan.confluence.plugins.metadata.MetadataUtils;
import org.cyrivan.confluence.plugins.metadata.content.ComalaPropertiesSetManager;
import org.cyrivan.confluence.plugins.metadata.model.MetadataValue;
import org.cyrivan.confluence.utils.ContentService;

@Slf4j
public class SpaceUtils {

    public static final String PARENT_SPACE_METADATA_NAME = "Parent";
    public static final String USERS_SPACE_METADATA_NAME = "UsersSpace";

    /**
     * Non-personal spaces have no owner here; a lookup failure also yields null.
     */
    public static User getPersonalSpaceOwner(UserManager userManager, Space space) {
        if (!space.isPersonal()) {
            return null;
        }

        String userName = space.getCreator() != null ? space.getCreator().getName() : null;
        try {
            return userManager.getUser(userName);
        } catch (EntityException e) {
            return null;
        }
    }


    /**
     * Reads the raw Parent value and looks its text up as a space key, so a missing value, missing
     * description or unknown key all give null.
     */
    public static Space getParentSpace(ContentService contentService, Space space) {
        SpaceDescription description = space.getDescription();

        if (description == null) {
            log.warn("There is no space description for the space {}", space.getKey());
            return null; //prevent NullPointerException
        }
        MetadataValue parentKey = MetadataUtils.getRawMetadataValue(contentService, description,
                PARENT_SPACE_METADATA_NAME, null);

        SpaceManager spaceManager = contentService.getSpaceManager();
        return parentKey != null ? spaceManager.getSpace(parentKey.getWikiSnippet()) : null;
    }

    /**
     * parentSpace must be non-null, since its key is read directly; that key is what
     * getParentSpace later resolves.
     */
    public static void setParentSpace(ContentService contentService, Space space, Space parentSpace) {
        SpaceDescription spaceDescription = space.getDescription();

        ComalaPropertiesSetManager contentPropertyManager = contentService.getContentPropertyManager();

        //the parent is stored by its space key
        String parentKey = parentSpace.getKey();
        MetadataUtils.setMetadataValue(contentPropertyManager, spaceDescription, PARENT_SPACE_METADATA_NAME, parentKey);
    }

    public static boolean isUsersSpace(ContentService contentService, Space space) {
        SpaceDescription description = space.getDescription();
        MetadataValue isUsersSpaceValue = MetadataUtils.getRawMetadataValue(contentService, description,
                USERS_SPACE_METADATA_NAME, null);
        // Only a value that reads as Boolean true counts; a missing value or a null boolean
        // reading gives false.
        Boolean isUsersSpace = isUsersSpaceValue != null ? isUsersSpaceValue.getValueAsBoolean() : null;

        return isUsersSpace != null && isUsersSpace == true;
    }

    public static void setUsersSpace(ContentService contentService, Space space, boolean isUsersSpace) {
        SpaceDescription spaceDescription = space.getDescription();

        ComalaPropertiesSetManager contentPropertyManager = contentService.getContentPropertyManager();
        // Writes the flag as the text true or false, read back by isUsersSpace through
        // getValueAsBoolean.
        MetadataUtils.setMetadataValue(contentPropertyManager, spaceDescription, USERS_SPACE_METADATA_NAME, isUsersSpace ? "true" : "false");
    }

}
