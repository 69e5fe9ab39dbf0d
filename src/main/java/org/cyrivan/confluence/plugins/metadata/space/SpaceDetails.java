package org.cyrivan.confluence.plugins.metadata.space;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

/**
 * One space in a hierarchy: its key, name and address, its parent and its children. A node with
 * all three values null stands for a space that was not found.
 */
@Getter
@RequiredArgsConstructor
public class SpaceDetails {

    private final String spaceKey;
    private final String name;
    private final String urlPath;
    @Setter
    private SpaceDetails parent;
    private final List<SpaceDetails> children = new ArrayList<>();

    public void addChildren(SpaceDetails child) {
        children.add(child);
    }
}
