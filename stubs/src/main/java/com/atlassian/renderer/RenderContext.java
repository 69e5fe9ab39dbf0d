// Stand-in for the host's RenderContext: the render mode, output type and site root of one rendering.
package com.atlassian.renderer;

import com.atlassian.renderer.v2.RenderMode;

public class RenderContext {
    private RenderMode renderMode = RenderMode.ALL;
    private String outputType = "display";
    private String siteRoot = "";

    public RenderMode getRenderMode() {
        return renderMode;
    }

    public void setRenderMode(RenderMode renderMode) {
        this.renderMode = renderMode;
    }

    public String getOutputType() {
        return outputType;
    }

    public void setOutputType(String outputType) {
        this.outputType = outputType;
    }

    public String getSiteRoot() {
        return siteRoot;
    }

    public void setSiteRoot(String siteRoot) {
        this.siteRoot = siteRoot;
    }
}
