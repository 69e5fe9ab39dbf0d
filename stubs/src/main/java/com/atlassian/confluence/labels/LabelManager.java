// Stand-in for the host's LabelManager: the labels in use and the content carrying each of them.
package com.atlassian.confluence.labels;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceDescription;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LabelManager {

    private final Map<Label, List<ContentEntityObject>> labelledContent = new LinkedHashMap<>();

    public void addLabel(ContentEntityObject content, Label label) {
        if (!content.getLabels().contains(label)) {
            content.getLabels().add(label);
            labelledContent.computeIfAbsent(label, key -> new ArrayList<>()).add(content);
        }
    }

    /** The label written as text ("team:x", "my:x" of the current user...); null when no content carries it. */
    public Label getLabel(String labelText) {
        ParsedLabelName parsed = LabelParser.parse(labelText, AuthenticatedUserThreadLocal.get());
        return parsed != null ? known(parsed.toLabel()) : null;
    }

    /** A personal label is the current user's. */
    public Label getLabel(String name, Namespace namespace) {
        return name != null ? known(new Label(name, namespace, userName())) : null;
    }

    private Label known(Label label) {
        return labelledContent.containsKey(label) ? label : null;
    }

    private static String userName() {
        return AuthenticatedUserThreadLocal.get() != null ? AuthenticatedUserThreadLocal.get().getName() : null;
    }

    /** Pages, blog posts and space descriptions carrying the label, as a new list. */
    public List<ContentEntityObject> getCurrentContentForLabel(Label label) {
        return new ArrayList<>(labelledContent.getOrDefault(label, new ArrayList<>()));
    }

    /** The spaces whose description carries the label, as a new list. */
    public List<Space> getSpacesWithLabel(Label label) {
        List<Space> spaces = new ArrayList<>();
        for (ContentEntityObject content : labelledContent.getOrDefault(label, new ArrayList<>())) {
            if (content instanceof SpaceDescription) {
                spaces.add(((SpaceDescription) content).getSpace());
            }
        }
        return spaces;
    }

    /** The team labels on these spaces, each once, sorted by name. */
    public List<Label> getTeamLabelsForSpaces(Collection<Space> spaces) {
        List<Label> labels = new ArrayList<>();
        for (Space space : spaces) {
            for (Label label : space.getDescription().getLabels()) {
                if (label.getNamespace() == Namespace.TEAM && !labels.contains(label)) {
                    labels.add(label);
                }
            }
        }
        labels.sort(Comparator.comparing(Label::getName));
        return labels;
    }

    /** The spaces the user labelled "my:favourite". */
    public List<Space> getFavouriteSpaces(String userName) {
        return getSpacesWithLabel(new Label("favourite", Namespace.PERSONAL, userName));
    }
}
