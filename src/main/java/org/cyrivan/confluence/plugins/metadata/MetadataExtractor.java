package org.cyrivan.confluence.plugins.metadata;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.plugins.index.api.Extractor2;
import com.atlassian.confluence.plugins.index.api.FieldDescriptor;
import com.atlassian.confluence.plugins.index.api.TextFieldDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.cyrivan.confluence.plugins.metadata.model.MetadataValue;
import org.cyrivan.confluence.utils.ContentService;

/**
 * Makes every registered metadata value of a content object searchable, both as default search
 * text and as one stored field per metadata name.
 */
public class MetadataExtractor implements Extractor2 {
    private final ContentService contentService;

    public MetadataExtractor(ContentService contentService) {
        this.contentService = contentService;
    }
    /**
     * Returns the searchable text for the given object for the default search field.
     * @param object the object to be indexed. An object that is not supported by this extractor will be ignored
     */
    @Override
    public StringBuilder extractText(final Object object) {
        final StringBuilder text = new StringBuilder();
        if (object instanceof ContentEntityObject) {
            final ContentEntityObject entity = (ContentEntityObject) object;
            List<String> metadataNames = MetadataUtils.getAllMetadataNames(contentService.getContentPropertyManager(), entity);
            for (String metadataName : metadataNames) {
                // Values that come back null are skipped; names registered on the entity but
                // resolving to nothing add no text.
                MetadataValue metadataValue = MetadataUtils.getMetadataValue(contentService, entity, metadataName, "");
                if (metadataValue != null) {
                    text.append(metadataValue.getWikiSnippet());
                    // The space keeps neighbouring snippets apart, so the values "a" and "b" index
                    // as "a b " rather than "ab".
                    text.append(" ");
                }
            }
        }
        // Objects that are not content get an empty builder, never null.
        return text;
    }

    /**
     * Returns additional field descriptors for the given object for the field defined in the FieldDescriptor. Therefore, each FieldDescriptor can be for a unique field name and should contain all the relevant value for that field.
     * @param object the object to be indexed. An object that is not supported by this extractor will be ignored
     */
    @Override
    public Collection<FieldDescriptor> extractFields(final Object object) {
        final ArrayList<FieldDescriptor> fieldList = new ArrayList<>();
        if (object instanceof ContentEntityObject) {
            final ContentEntityObject entity = (ContentEntityObject) object;
            List<String> metadataNames = MetadataUtils.getAllMetadataNames(contentService.getContentPropertyManager(), entity);
            for (String metadataName : metadataNames) {
                MetadataValue metadataValue = MetadataUtils.getMetadataValue(contentService, entity, metadataName, "");
                if (metadataValue != null) {
                    // The field name is the metadata name as registered. Store.YES keeps the
                    // snippet retrievable from the index, not just searchable.
                    fieldList.add(new TextFieldDescriptor(metadataName, metadataValue.getWikiSnippet(), FieldDescriptor.Store.YES));
                }
            }
        }
        // Unsupported objects yield an empty list.
        return fieldList;
    }

}
