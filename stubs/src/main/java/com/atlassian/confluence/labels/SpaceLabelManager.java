// Stand-in for the host's SpaceLabelManager: labels on spaces, kept on each space's description.
package com.atlassian.confluence.labels;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

import java.util.ArrayList;
import java.util.List;

public class SpaceLabelManager {

    private final LabelManager labelManager;
    private final SpaceManager spaceManager;

    public SpaceLabelManager(LabelManager labelManager, SpaceManager spaceManager) {
        this.labelManager = labelManager;
        this.spaceManager = spaceManager;
    }

    /** Labels the space with a label written as text ("team:x", "my:favourite" of the current user...). */
    public void addLabel(Space space, String labelText) {
        ParsedLabelName parsed = LabelParser.parse(labelText, AuthenticatedUserThreadLocal.get());
        if (parsed == null) {
            throw new IllegalArgumentException("Not a valid label: " + labelText);
        }
        labelManager.addLabel(space.getDescription(), parsed.toLabel());
    }

    /** Empty for an unknown space. */
    public List<Label> getTeamLabelsOnSpace(String spaceKey) {
        Space space = spaceManager.getSpace(spaceKey);
        return space != null ? labelManager.getTeamLabelsForSpaces(List.of(space)) : new ArrayList<>();
    }
}
