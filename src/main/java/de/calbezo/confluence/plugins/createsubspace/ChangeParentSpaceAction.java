/*
 * Moves an existing space, found by key, under a new parent space or to the top level. The key and
 * parentKey parameters are bound first; getSpace and getParentSpace look spaces up lazily and
 * cache them. validate checks that both spaces exist and that the move would not form a cycle. The
 * parent key "dashboard", in any case, skips every check, and execute then assigns a new Space
 * with an empty key as the parent. Administer Confluence permission joins the required permissions
 * whenever the space resolves.
 */
package de.calbezo.confluence.plugins.createsubspace;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.util.GeneralUtil;

import java.util.List;

public class ChangeParentSpaceAction extends ConfluenceActionSupport {
	private static final long serialVersionUID = -7381066909888180812L;

	private String parentKey = null;
	/**
	 * Cached by getParentSpace; setParentKey does not clear it.
	 */
	private Space parentSpace = null;
	protected String key;
	protected Space space;
	/**
	 * Clone taken when getSpace first loads the space.
	 */
	protected Space originalSpace;

	protected SpaceManager spaceManager;

	@Override
	public String execute() throws Exception {
		// The parent is assigned only when the inherited execute returns success; the action
		// returns success either way.
		String res = super.execute();
		if (res == "success") {
		    if (parentKey.equalsIgnoreCase(CreateSpaceHierarchyAction.SPACE_KEY_DASHBOARD)) {
			// A non-null parent is needed here, since assignParentSpace does nothing when given
			// null.
			Space parentSpace = new Space();
			parentSpace.setKey("");
			CreateSubSpaceUtils.assignParentSpace(parentSpace, getSpace());
		    } else {
			CreateSubSpaceUtils.assignParentSpace(getParentSpace(), getSpace());			
		    }
		}
		return "success";
	}

	@Override
	public String doDefault() throws Exception {
		return super.doDefault();
	}
	
	
	/**
	 * Null when the space does not resolve or no parent is found; lookup errors are caught inside
	 * CreateSubSpaceUtils.getParentSpace.
	 */
	public String getOldParentKey() {
		String spcKey = null;
		Space spc = getSpace();
		if (spc != null) {
			Space parentSpace = CreateSubSpaceUtils.getParentSpace(spc);
			if (parentSpace != null) {
				spcKey = parentSpace.getKey();
			}
		}
		return spcKey;
	}

	public Space getParentSpace() {
		if (parentSpace == null) {
			parentSpace = spaceManager.getSpace(getParentKey());
		}
		return parentSpace;
	}

	@Override
	public void validate() {
	        if (!parentKey.equalsIgnoreCase(CreateSpaceHierarchyAction.SPACE_KEY_DASHBOARD)) {
		    if (getSpace() == null) {
			addFieldError("parentKey", getText(GeneralUtil.getI18n().getText(
				"change.parentspace.action.java.null")));
		    } else {
			// The parent must exist before the cycle check walks up from it; moving A under A
			// itself is reported as a cycle because the walk starts at the parent.
			if (spaceManager.getSpace(getParentKey()) == null) {
			    addFieldError("parentKey", getText(GeneralUtil.getI18n().getText(
				    "change.parentspace.action.java.null2")));
			} else if (CreateSubSpaceUtils.hasCyclicReference(
				getParentSpace(), getSpace())) {
			    addFieldError("parentKey", getText(GeneralUtil.getI18n().getText(
				    "change.parentspace.action.java.cycle")));
											
			}
		    }
		    // The inherited checks run only for a parent other than dashboard.
		    super.validate();
	    }
	}

	public void setParentKey(String parentKey) {
		this.parentKey = parentKey;
	}

	public String getParentKey() {
		return parentKey;
	}

	@Override
	protected List getPermissionTypes() {
		List permissionTypes = super.getPermissionTypes();
		if (getSpace() != null) {
			addPermissionTypeTo("ADMINISTRATECONFLUENCE", permissionTypes);
		}
		return permissionTypes;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		// Trims the key and drops the cached space so the next getSpace looks the new key up.
		this.key = key.trim();
		space = null;
	}

	public boolean isValidSpaceKey() {
		return Space.isValidSpaceKey(key);
	}

	public void setSpace(Space space) {
		this.space = space;
	}

	public Space getSpace() {
		// An invalid key leaves space null, which validate reports as a missing space.
		if (space == null && isValidSpaceKey()) {
			space = spaceManager.getSpace(key);
			if (space != null) {
				try {
					originalSpace = (Space) space.clone();
				} catch (CloneNotSupportedException e) {
					// A failed clone is only logged; the loaded space is still returned.
					log.error("Could not clone space?" + e, e);
				}
			}
		}
		return space;
	}

	public void setSpaceManager(SpaceManager spaceManager) {
		this.spaceManager = spaceManager;
	}
}
