package org.cyrivan.confluence.plugins.metadata.model;

import com.atlassian.confluence.core.ConfluenceEntityObject;

import java.util.HashMap;
import java.util.Map;

import org.cyrivan.confluence.plugins.metadata.MetadataUtils;
import org.cyrivan.confluence.utils.ContentService;

/**
 * An entity (page, blog post, space description, personal information) and its metadata values,
 * each looked up once per name and kept, missing ones (null) included.
 */
public class MetadataContent {

  private final ContentService contentService;
  private final ConfluenceEntityObject entity;
  private final Map<String, MetadataValue> values = new HashMap<>();

  public MetadataContent(ContentService contentService, ConfluenceEntityObject entity) {
    this.contentService = contentService;
    this.entity = entity;
  }

  public ConfluenceEntityObject getEntity() {
    return entity;
  }

  public MetadataValue getMetadataValue(String name) {
    if (!values.containsKey(name)) {
      values.put(name, MetadataUtils.getMetadataValue(contentService, entity, name, null));
    }
    return values.get(name);
  }
}
