// Stand-in for Confluence's VelocityUtils: renders classpath templates with Velocity 1.7.
package com.atlassian.confluence.util.velocity;

import java.io.StringWriter;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

public class VelocityUtils {
    private static VelocityEngine engine;

    /**
     * A bare Velocity engine that loads from the classpath only; the host's own configured engine,
     * with its global macro libraries, is not used.
     */
    private static synchronized VelocityEngine getEngine() {
        if (engine == null) {
            Properties p = new Properties();
            p.setProperty("resource.loader", "class");
            p.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
            p.setProperty("input.encoding", "UTF-8");
            p.setProperty("output.encoding", "UTF-8");
            p.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.CommonsLogLogChute");
            VelocityEngine e = new VelocityEngine();
            e.init(p);
            engine = e;
        }
        return engine;
    }

    public static String getRenderedTemplate(String templatePath, Map<String, Object> context) {
        Template template = getEngine().getTemplate(templatePath, "UTF-8");
        StringWriter out = new StringWriter();
        template.merge(new VelocityContext(context), out);
        return out.toString();
    }
}
