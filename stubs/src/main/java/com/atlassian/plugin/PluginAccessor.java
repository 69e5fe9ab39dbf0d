// Stand-in for the plugin system's PluginAccessor: the plug-ins described by the atlassian-plugin.xml files on the classpath.
package com.atlassian.plugin;

import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PluginAccessor {
    private Map<String, Plugin> plugins;

    /** The plug-in with that key, or null when no descriptor names it. */
    public Plugin getPlugin(String key) {
        return plugins().get(key);
    }

    public Collection<Plugin> getPlugins() {
        return plugins().values();
    }

    /**
     * Descriptors are read once and then cached, so plug-ins installed or removed later are never
     * seen, unlike the live host accessor.
     */
    private synchronized Map<String, Plugin> plugins() {
        if (plugins == null) {
            plugins = readDescriptors();
        }
        return plugins;
    }

    private static Map<String, Plugin> readDescriptors() {
        Map<String, Plugin> found = new HashMap<>();
        try {
            Enumeration<URL> urls = PluginAccessor.class.getClassLoader().getResources("atlassian-plugin.xml");
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
                    // Takes the first version element anywhere in the descriptor, not just the one
                    // inside plugin-info.
                    NodeList versions = root.getElementsByTagName("version");
                    String version = versions.getLength() > 0 ? versions.item(0).getTextContent().trim() : null;
                    String key = root.getAttribute("key");
                    found.put(key, new Plugin(key, root.getAttribute("name"), new PluginInformation(version)));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read atlassian-plugin.xml", e);
        }
        return found;
    }
}
