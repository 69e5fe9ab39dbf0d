/*
 * Creates a new space as a child of an existing one on top of Confluence's CreateSpaceAction. The
 * inherited key and space fields hold the parent here, while childSpaceKey and childSpace hold the
 * new space. execute, validate, spaceKeyAvailable and the key check swap the two pairs around each
 * inherited call so it acts on the new space. After creation the child is linked under the parent
 * and removed if linking fails.
 */
package de.calbezo.confluence.plugins.createsubspace;

import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.settings.Settings;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.actions.CreateSpaceAction;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CreateSpaceHierarchyAction extends CreateSpaceAction {
	private static final long serialVersionUID = 7215641065103630518L;

	private static final Logger LOG = Logger
			.getLogger(CreateSpaceHierarchyAction.class);
	
	public static final String SPACE_KEY_DASHBOARD = "dashboard";

	/**
	 * These trade places with the inherited key and space on every swap.
	 */
	private Space childSpace = null;
	private String childSpaceKey = null;

	@Override
	public String execute() throws Exception {
		switchSpaceProperties();
		// The inherited result is not checked.
		super.execute();
		switchSpaceProperties();
		String res = "success";
		// getSpace is the parent; getChildSpace looks the child up by key when the field is null.
		boolean succ = CreateSubSpaceUtils.assignParentSpace(getSpace(),
				getChildSpace());
		if (!succ) {
			doRollback();
			res = "error";
		}
		return res;
	}

	/*
	 * swaps key and space with the child space key and child space so that
	 * the inherited methods work on the child space
	 */
	private void switchSpaceProperties() {
		// Swaps must come in pairs; after an odd number the action points at the wrong space.
		String tmpKey = key;
		key = childSpaceKey;
		childSpaceKey = tmpKey;

		Space tmpSpc = space;
		space = childSpace;
		childSpace = tmpSpc;
	}

	@Override
	public String spaceKeyAvailable() {
		switchSpaceProperties();
		String res = super.spaceKeyAvailable();
		switchSpaceProperties();
		return res;
	}

	private boolean isValidChildSpaceKey() {
		// Dashboard, in any case, is the top-level key that ChangeParentSpaceAction accepts, so it
		// is refused as a child key before the inherited rules run.
		if (StringUtils.equalsIgnoreCase(getChildSpaceKey(), SPACE_KEY_DASHBOARD)) {
			return false;
		} else {
			switchSpaceProperties();
			boolean valid = super.isValidSpaceKey();
			switchSpaceProperties();

			return valid;
		}
	}

	@Override
	public void validate() {
		switchSpaceProperties();
		super.validate();
		switchSpaceProperties();

		if (!isValidChildSpaceKey()) {
			addFieldError("childSpaceKey", getText("space.key.invalid"));
		}
		
		// An existing key adds a second error to the same field if the key was also invalid.
		if (spaceManager.getSpace(getChildSpaceKey()) != null) {
			addFieldError("childSpaceKey", getText("space.key.exists"));
		}
	}

	public Space getChildSpace() {
		String spcKey = getChildSpaceKey();
		if (childSpace == null && spcKey != null) {
			childSpace = spaceManager.getSpace(spcKey);
		}
		return childSpace;
	}

	public String getChildSpaceKey() {
		return childSpaceKey;
	}

	public void setChildSpaceKey(String spaceKey) {
		childSpaceKey = spaceKey;
	}

	protected void doRollback() {
		Space spc = getChildSpace();
		spaceManager.removeSpace(spc);
	}

	@Override
	public List getPermissionTypes() {
		List permissionTypes = super.getPermissionTypes();

		if (getSpace() != null) {
			// With a parent, the global create-space permission is dropped; isPermitted then
			// requires administer permission on that parent, or application administer permission
			// when there is none.
			permissionTypes.remove("CREATESPACE");
		}

		return permissionTypes;
	}

	public Settings getSettings() {
		return settingsManager.getGlobalSettings();
	}

	@Override
	public boolean isPermitted() {
		boolean perm = false;
		if (super.isPermitted()) {
			Space spc = getSpace();
			if (spc == null) {
				perm = permissionManager.hasPermission(getRemoteUser(),
						Permission.ADMINISTER,
						PermissionManager.TARGET_APPLICATION);
			} else {
				perm = permissionManager.hasPermission(getRemoteUser(),
						Permission.ADMINISTER, spc);
			}
		}
		return perm;
	}
}
