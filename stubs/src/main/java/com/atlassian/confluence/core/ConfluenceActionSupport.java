// Stand-in for Confluence's ConfluenceActionSupport: webwork-style action base (errors, i18n texts, permission types).
package com.atlassian.confluence.core;

import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.GeneralUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfluenceActionSupport {
    public static final String SUCCESS = "success";
    public static final String ERROR = "error";
    public static final String INPUT = "input";

    protected final Logger log = LoggerFactory.getLogger(getClass());
    protected PermissionManager permissionManager;

    private final Map<String, List<String>> fieldErrors = new LinkedHashMap<>();
    private final List<String> actionErrors = new ArrayList<>();

    /** The framework calls validate() first and execute() only when there are no errors. */
    public String execute() throws Exception {
        return hasErrors() ? INPUT : SUCCESS;
    }

    /** Shows the action's form. */
    public String doDefault() throws Exception {
        return INPUT;
    }

    public void validate() {
        // The base action has no fields of its own to check; subclasses add their field errors here.
    }

    public void addFieldError(String fieldName, String message) {
        fieldErrors.computeIfAbsent(fieldName, f -> new ArrayList<>()).add(message);
    }

    public Map<String, List<String>> getFieldErrors() {
        return fieldErrors;
    }

    public void addActionError(String message) {
        actionErrors.add(message);
    }

    public Collection<String> getActionErrors() {
        return actionErrors;
    }

    public boolean hasFieldErrors() {
        return !fieldErrors.isEmpty();
    }

    public boolean hasErrors() {
        return hasFieldErrors() || !actionErrors.isEmpty();
    }

    /** The text of key from the i18n bundle; a text that is no key comes back as it is. */
    public String getText(String key) {
        return GeneralUtil.getI18n().getText(key);
    }

    public ConfluenceUser getRemoteUser() {
        return AuthenticatedUserThreadLocal.get();
    }

    /** What the remote user needs to run this action: USECONFLUENCE, ADMINISTRATECONFLUENCE or CREATESPACE. */
    protected List<String> getPermissionTypes() {
        List<String> types = new ArrayList<>();
        types.add("USECONFLUENCE");
        return types;
    }

    protected void addPermissionTypeTo(String permissionType, List permissionTypes) {
        if (!permissionTypes.contains(permissionType)) {
            permissionTypes.add(permissionType);
        }
    }

    /** Whether the remote user holds every permission type of getPermissionTypes(). */
    public boolean isPermitted() {
        ConfluenceUser user = getRemoteUser();
        for (Object type : getPermissionTypes()) {
            boolean granted;
            switch ((String) type) {
                case "USECONFLUENCE":
                    granted = permissionManager.hasPermission(user, Permission.VIEW, PermissionManager.TARGET_APPLICATION);
                    break;
                case "ADMINISTRATECONFLUENCE":
                    granted = permissionManager.hasPermission(user, Permission.ADMINISTER, PermissionManager.TARGET_APPLICATION);
                    break;
                case "CREATESPACE":
                    granted = permissionManager.hasCreatePermission(user, PermissionManager.TARGET_APPLICATION, Space.class);
                    break;
                default:
                    throw new IllegalStateException("Unknown permission type " + type);
            }
            if (!granted) {
                return false;
            }
        }
        return true;
    }

    public void setPermissionManager(PermissionManager permissionManager) {
        this.permissionManager = permissionManager;
    }
}
