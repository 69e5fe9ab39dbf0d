package org.cyrivan.confluence.plugins.metadata.content;

import com.atlassian.confluence.core.ContentEntityObject;

/**
 * Reads, writes and removes text and string entries and reads entry types, keyed by name, on a
 * content object's property set; DefaultComalaPropertiesSetManager implements it over Confluence's
 * property set manager.
 */
public interface ComalaPropertiesSetManager {

    void setTextProperty(ContentEntityObject content, String key, String data);

    String getTextProperty(ContentEntityObject content, String key);

    void setStringProperty(ContentEntityObject content, String key, String data);

    String getStringProperty(ContentEntityObject content, String key);

    void removeProperty(ContentEntityObject content, String key);

    Integer getTypeProperty(ContentEntityObject content, String key);

}
