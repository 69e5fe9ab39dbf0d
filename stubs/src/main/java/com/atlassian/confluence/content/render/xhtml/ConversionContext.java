// Stand-in for Confluence's ConversionContext: properties of one conversion, over a render context.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.renderer.RenderContext;

public interface ConversionContext {
    Object getProperty(String name);

    void setProperty(String name, Object value);

    RenderContext getRenderContext();
}
