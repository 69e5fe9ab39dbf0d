/*
 * Gives static code access to four Confluence managers through one lazily built singleton. Every
 * static getter goes through the synchronized getInstance, so the first call from any thread
 * creates the instance and has the Spring container fill it through the public setters, and later
 * calls reuse that same object.
 */
package de.calbezo.confluence.plugins.util;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.spring.container.ContainerManager;

public class ComponentManager {
    /**
     * Stays null until the first static getter runs; from then on every getter reads its manager
     * from this one object.
     */
    private static ComponentManager INSTANCE = null;

    private BandanaManager bandanaManager;
    private SpaceManager spaceManager;
    private LabelManager labelManager;
    private PermissionManager permissionManager;

    /**
     * Private so that getInstance is the only place an instance is made.
     */
    private ComponentManager() {
    }

    // Lazily creates the singleton and lets the container inject the managers through the setters.
    private static synchronized ComponentManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ComponentManager();
            // Autowiring runs once, right after construction and before the instance is handed
            // out, so later calls never inject again; a manager the container leaves unset stays
            // null unless its setter is called directly.
            ContainerManager.autowireComponent(INSTANCE);
        }

        return INSTANCE;
    }

    public void setBandanaManager(BandanaManager bm) {
        this.bandanaManager = bm;
    }

    public static BandanaManager getBandanaManager() {
        return getInstance().bandanaManager;
    }

    public void setSpaceManager(SpaceManager sm) {
        this.spaceManager = sm;
    }

    public static SpaceManager getSpaceManager() {
        return getInstance().spaceManager;
    }

    public static LabelManager getLabelManager() {
        return getInstance().labelManager;
    }

    public void setLabelManager(LabelManager lm) {
        this.labelManager = lm;
    }
    public static PermissionManager getPermissionManager() {
        return getInstance().permissionManager;
    }

    public void setPermissionManager(PermissionManager pm) {
        this.permissionManager = pm;
    }
}
