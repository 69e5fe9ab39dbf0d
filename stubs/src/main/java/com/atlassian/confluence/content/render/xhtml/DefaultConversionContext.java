// Stand-in for Confluence's DefaultConversionContext: a ConversionContext keeping its properties in a map.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.renderer.RenderContext;

import java.util.HashMap;
import java.util.Map;

public class DefaultConversionContext implements ConversionContext {
    private final RenderContext renderContext;
    private final Map<String, Object> properties = new HashMap<>();

    public DefaultConversionContext(RenderContext renderContext) {
        this.renderContext = renderContext;
    }

    @Override
    public Object getProperty(String name) {
        return properties.get(name);
    }

    @Override
    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    @Override
    public RenderContext getRenderContext() {
        return renderContext;
    }
}
