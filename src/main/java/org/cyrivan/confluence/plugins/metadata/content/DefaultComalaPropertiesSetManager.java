/*
 * Implements the property-set operations by fetching the content's PropertySet from the injected
 * ConfluencePropertySetManager on every call and delegating to it. Each method tolerates a null
 * property set: setters and remove then do nothing, and getters return null. Getters also return
 * null for a key that does not exist, so a null result cannot tell a missing key from a missing
 * set.
 */
package org.cyrivan.confluence.plugins.metadata.content;

import com.atlassian.confluence.core.ConfluencePropertySetManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.opensymphony.module.propertyset.PropertySet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DefaultComalaPropertiesSetManager implements ComalaPropertiesSetManager {

    private static final Logger log = LoggerFactory.getLogger(DefaultComalaPropertiesSetManager.class);

    private final ConfluencePropertySetManager confluencePropertySetManager;

    public DefaultComalaPropertiesSetManager(@ComponentImport ConfluencePropertySetManager confluencePropertySetManager) {
        this.confluencePropertySetManager = confluencePropertySetManager;
    }

    @Override
    public void setTextProperty(ContentEntityObject content, String key, String data) {
        PropertySet propertySet = confluencePropertySetManager.getPropertySet(content);
        if (propertySet != null) {
            propertySet.setText(key, data);
            // The isDebugEnabled guard skips building the concatenated message, which includes the
            // stored data, when debug logging is off.
            if (log.isDebugEnabled()) {
                log.debug(key + " content property set with " + data + " value for content " + content.getIdAsString());
            }
        }
    }

    @Override
    public String getTextProperty(ContentEntityObject content, String key) {
        PropertySet propertySet = confluencePropertySetManager.getPropertySet(content);
        // exists is checked first, so an absent key yields null instead of whatever PropertySet
        // returns for unknown keys.
        if (propertySet != null && propertySet.exists(key)) {
            return propertySet.getText(key);
        }

        return null;
    }

    @Override
    public void setStringProperty(ContentEntityObject content, String key, String data) {
        PropertySet propertySet = confluencePropertySetManager.getPropertySet(content);
        if (propertySet != null) {
            propertySet.setString(key, data);
            if (log.isDebugEnabled()) {
                log.debug(key + " content property set with " + data + " value for content " + content.getIdAsString());
            }
        }
    }

    @Override
    public String getStringProperty(ContentEntityObject content, String key) {
        PropertySet propertySet = confluencePropertySetManager.getPropertySet(content);
        if (propertySet != null && propertySet.exists(key)) {
            return propertySet.getString(key);
        }

        return null;
    }

    @Override
    public void removeProperty(ContentEntityObject content, String key) {
        PropertySet propertySet = confluencePropertySetManager.getPropertySet(content);
        if (propertySet != null) {
            // There is no exists check here, so removing an absent key is passed straight to the
            // PropertySet.
            propertySet.remove(key);
        }
    }

    @Override
    public Integer getTypeProperty(ContentEntityObject content, String key) {
        PropertySet propertySet = confluencePropertySetManager.getPropertySet(content);
        if (propertySet != null && propertySet.exists(key)) {
            // The PropertySet's int type code is boxed to Integer so that null can stand for a
            // missing key or a missing set.
            return propertySet.getType(key);
        }

        return null;
    }

}
