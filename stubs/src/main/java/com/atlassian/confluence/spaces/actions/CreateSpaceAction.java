// Stand-in for Confluence's CreateSpaceAction: validates a new space key and creates the space for the current user.
package com.atlassian.confluence.spaces.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;

import java.util.List;

public class CreateSpaceAction extends ConfluenceActionSupport {
    protected String key;
    protected String name;
    protected Space space;
    protected SpaceManager spaceManager;
    protected SettingsManager settingsManager;

    @Override
    public void validate() {
        super.validate();
        if (!isValidSpaceKey()) {
            addFieldError("key", getText("space.key.invalid"));
        } else if (spaceManager.getSpace(key) != null) {
            addFieldError("key", getText("space.key.exists"));
        }
    }

    public boolean isValidSpaceKey() {
        return Space.isValidSpaceKey(key);
    }

    /** SUCCESS when key is a valid key no space has yet, else ERROR. */
    public String spaceKeyAvailable() {
        return isValidSpaceKey() && spaceManager.getSpace(key) == null ? SUCCESS : ERROR;
    }

    @Override
    public String execute() throws Exception {
        if (hasErrors()) {
            return INPUT;
        }
        space = spaceManager.createSpace(key, name, null, getRemoteUser());
        return SUCCESS;
    }

    @Override
    public List<String> getPermissionTypes() {
        List<String> types = super.getPermissionTypes();
        addPermissionTypeTo("CREATESPACE", types);
        return types;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The space with the action's key: the one created, or else the one the key names. */
    public Space getSpace() {
        if (space == null && key != null) {
            space = spaceManager.getSpace(key);
        }
        return space;
    }

    public void setSpaceManager(SpaceManager spaceManager) {
        this.spaceManager = spaceManager;
    }

    public void setSettingsManager(SettingsManager settingsManager) {
        this.settingsManager = settingsManager;
    }
}
