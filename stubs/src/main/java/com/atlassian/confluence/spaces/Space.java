// Stand-in for the host's Space: a global or personal space with its description and home page.
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.pages.Page;

public class Space extends ConfluenceEntityObject implements Cloneable {

    private String key;
    private String name;
    private SpaceType spaceType = SpaceType.GLOBAL;
    private SpaceDescription description;
    private Page homePage;
    private SpaceGroup spaceGroup;

    /** Letters and digits only, as the host asks of new space keys. */
    public static boolean isValidSpaceKey(String key) {
        return key != null && key.matches("[A-Za-z0-9]+");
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

    public SpaceType getSpaceType() {
        return spaceType;
    }

    public void setSpaceType(SpaceType spaceType) {
        this.spaceType = spaceType;
    }

    public boolean isPersonal() {
        return spaceType == SpaceType.PERSONAL;
    }

    public SpaceDescription getDescription() {
        return description;
    }

    public void setDescription(SpaceDescription description) {
        this.description = description;
    }

    public Page getHomePage() {
        return homePage;
    }

    public void setHomePage(Page homePage) {
        this.homePage = homePage;
    }

    public SpaceGroup getSpaceGroup() {
        return spaceGroup;
    }

    public void setSpaceGroup(SpaceGroup spaceGroup) {
        this.spaceGroup = spaceGroup;
    }

    public String getUrlPath() {
        return "/display/" + key;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /** Spaces with the same key are the same space; a space without a key equals only itself. */
    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof Space && key != null && key.equals(((Space) other).key);
    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : System.identityHashCode(this);
    }
}
