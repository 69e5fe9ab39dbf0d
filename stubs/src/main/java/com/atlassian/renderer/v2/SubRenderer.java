// Stand-in for the host's SubRenderer: escapes wiki text and runs the registered macros and transformers.
package com.atlassian.renderer.v2;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.transformers.Transformer;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.components.HtmlEscaper;
import com.atlassian.renderer.v2.macro.BaseMacro;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubRenderer {
    /** {name} or {name:params}; params run up to the first '}'. */
    private static final Pattern TAG = Pattern.compile("\\{([A-Za-z0-9_-]+)(?::([^}]*))?\\}");

    private final Map<String, BaseMacro> macros = new HashMap<>();
    private final List<Transformer> transformers = new ArrayList<>();

    public void registerMacro(String name, BaseMacro macro) {
        macros.put(name, macro);
    }

    public void registerTransformer(Transformer transformer) {
        transformers.add(transformer);
    }

    /**
     * Only macros are handled: all other text is HTML-escaped and kept as it is, whereas the
     * host's wiki renderer also turns markup such as headings, links and emphasis into HTML.
     */
    public String render(String wiki, RenderContext context, RenderMode mode) {
        if (wiki == null || mode == null || mode.rendersNothing()) {
            return wiki;
        }
        StringBuilder html = new StringBuilder();
        Matcher m = TAG.matcher(wiki);
        int pos = 0;
        while (m.find(pos)) {
            BaseMacro macro = mode.renders(RenderMode.F_MACROS) ? macros.get(m.group(1)) : null;
            // An unregistered macro name stays as escaped text here, where the host shows an
            // unknown-macro error instead.
            if (macro == null) {
                html.append(HtmlEscaper.escapeAll(wiki.substring(pos, m.end()), true));
                pos = m.end();
                continue;
            }
            html.append(HtmlEscaper.escapeAll(wiki.substring(pos, m.start()), true));
            String name = m.group(1);
            String body = null;
            pos = m.end();
            if (macro.hasBody()) {
                int close = findClose(wiki, name, pos);
                if (close >= 0) {
                    body = render(wiki.substring(pos, close), context, macro.getBodyRenderMode());
                    pos = close + name.length() + 2;
                }
            }
            html.append(runMacro(name, macro, parseParameters(m.group(2)), body, context));
        }
        return html.append(HtmlEscaper.escapeAll(wiki.substring(pos), true)).toString();
    }

    /** Index of the {name} closing the macro opened before from; same-named macros with parameters nest. */
    private static int findClose(String wiki, String name, int from) {
        Matcher m = TAG.matcher(wiki);
        int depth = 0;
        while (m.find(from)) {
            from = m.end();
            if (!m.group(1).equals(name)) {
                continue;
            }
            if (m.group(2) != null) {
                depth++;
            } else if (depth-- == 0) {
                return m.start();
            }
        }
        return -1;
    }

    /** "first|second|key=value" -> {"0": first, "1": second, "key": value}. */
    private static Map<String, String> parseParameters(String params) {
        // The map lacks the raw parameter string that the host also passes under
        // Macro.RAW_PARAMS_KEY, so a macro reading that key gets null here.
        Map<String, String> map = new HashMap<>();
        if (params == null || params.isEmpty()) {
            return map;
        }
        int positional = 0;
        for (String part : params.split("\\|", -1)) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                map.put(part.substring(0, eq).trim(), part.substring(eq + 1));
            } else {
                map.put(String.valueOf(positional++), part);
            }
        }
        return map;
    }

    private String runMacro(String name, BaseMacro macro, Map<String, String> params, String body, RenderContext context) {
        try {
            String out = macro.execute(params, body, context);
            for (Transformer transformer : transformers) {
                ConversionContext conversionContext = new DefaultConversionContext(context);
                conversionContext.setProperty("macroDefinition", new MacroDefinition(name));
                out = transformer.transform(new StringReader(out == null ? "" : out), conversionContext);
            }
            return out;
        } catch (Exception e) {
            String message = e.getMessage() != null ? e.getMessage() : e.toString();
            return "<span class=\"error\">Error rendering macro '" + HtmlEscaper.escapeAll(name, false) + "': "
                    + HtmlEscaper.escapeAll(message, false) + "</span>";
        }
    }
}
