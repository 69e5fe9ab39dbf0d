package org.cyrivan.confluence.plugins.metadata.space;

import com.atlassian.confluence.spaces.Space;

import java.util.ArrayList;
import java.util.List;

import org.cyrivan.confluence.plugins.metadata.AbstractMetadataMacro;

/**
 * Base for the macros that report on spaces (and on what lives in them).
 */
public abstract class AbstractSpaceMetadataMacro extends AbstractMetadataMacro {

    protected AbstractSpaceMetadataMacro(String macroName) {
        super(macroName);
    }

    /**
     * The spaces the current user may view, at most max of them. Reaching the cap sets the limit
     * flag, so the report says that more spaces may exist.
     */
    protected List<Space> findSpacesForCurrentUser(int max) {
        List<Space> spaces = new ArrayList<>(getSpaceManager().getPermittedSpaces(getUser()));
        if (spaces.size() >= max) {
            reportLimitHitFlag.set(true);
            spaces = new ArrayList<>(spaces.subList(0, max));
        }
        return spaces;
    }
}
