// Stand-in for the host's BaseMacro: a wiki macro the SubRenderer runs as {name:params}body{name}.
package com.atlassian.renderer.v2.macro;

import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.RenderMode;

import java.util.Map;

public abstract class BaseMacro {
    public abstract String execute(Map parameters, String body, RenderContext renderContext) throws MacroException;

    /** Whether the macro takes the text up to its closing {name} as body. */
    public boolean hasBody() {
        return false;
    }

    /** How the body is rendered before it is handed to execute. */
    public RenderMode getBodyRenderMode() {
        return RenderMode.NO_RENDER;
    }

    public boolean isInline() {
        return false;
    }

    public boolean suppressMacroRenderingDuringWysiwyg() {
        return true;
    }
}
