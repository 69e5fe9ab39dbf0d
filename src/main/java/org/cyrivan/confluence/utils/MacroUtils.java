/*
 * Reads typed values from a macro's raw parameter map, builds error output for macros and renders
 * text through a sub-renderer. The integer, int and boolean readers all go through
 * getStringParameter, so a missing key gives null or a default, while a non-numeric integer value
 * raises MacroException. The "debug" parameter, read through isDebugMode, chooses the error
 * format. For HTML output it picks between a plain preformatted block and the renderer's standard
 * block error. For wiki output it picks between the full stack trace and just the message.
 */
package org.cyrivan.confluence.utils;

import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.util.HtmlUtil;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.RenderMode;
import com.atlassian.renderer.v2.RenderUtils;
import com.atlassian.renderer.v2.SubRenderer;
import com.atlassian.renderer.v2.macro.MacroException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import org.cyrivan.confluence.plugins.metadata.aop.HtmlEncoding;
import org.cyrivan.confluence.plugins.metadata.aop.HtmlEncodingParameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MacroUtils {
	private static final Logger log = LoggerFactory.getLogger(MacroUtils.class);

	private static final String DEBUG_KEY = "debug";

	/**
	 * The map value is cast to String, so a non-String value under this key throws
	 * ClassCastException. A missing key fails only when isRequired is true.
	 */
	public static String getStringParameter(Map parameters, String name,
			boolean isRequired) throws MacroException {
		String val = (String) parameters.get(name);
		if ((val == null) && (isRequired)) {
			throw new MacroException("Required parameter \"" + name
					+ "\" not provided");
		}
		return val;
	}

	public static String getStringParameter(Map parameters, String name,
			String defaultValue) throws MacroException {
		String parameter = getStringParameter(parameters, name, false);
		return (parameter != null) ? parameter : defaultValue;
	}

	/**
	 * Returns null for a missing key so callers can tell "absent" apart from zero: "12" gives 12,
	 * while "12a" gives a MacroException that names both the parameter and the value.
	 */
	public static Integer getIntegerParameter(Map parameters, String name)
			throws MacroException {
		String value = getStringParameter(parameters, name, false);
		if (value == null) {
			return null;
		}
		try {
			return Integer.valueOf(value);
		} catch (NumberFormatException e) {
			throw new MacroException("Non-integer value for parameter \""
					+ name + "\": " + value);
		}
	}

	public static int getIntParameter(Map parameters, String name,
			int defaultValue) throws MacroException {
		Integer i = getIntegerParameter(parameters, name);
		return (i != null) ? i.intValue() : defaultValue;
	}

	public static boolean getBooleanParameter(Map parameters, String name)
			throws MacroException {
		return getBooleanParameter(parameters, name, false);
	}

	public static boolean getBooleanParameter(Map parameters, String name,
			boolean defaultValue) throws MacroException {
		return getBooleanParameter(parameters, name, "true", defaultValue);
	}

	/**
	 * The match is exact and case-sensitive. With trueKey "true", a value of "TRUE" or "yes" gives
	 * false rather than the default, because the default is used only when the key is absent.
	 */
	public static boolean getBooleanParameter(Map parameters, String name,
			String trueKey, boolean defaultValue) throws MacroException {
		String value = getStringParameter(parameters, name, null);
		return (value != null) ? trueKey.equals(value) : defaultValue;
	}

	/**
	 * Any MacroException counts as debug off, so building an error message never fails on the
	 * debug lookup itself.
	 */
	public static boolean isDebugMode(Map parameters) {
		try {
            return getBooleanParameter(parameters, DEBUG_KEY, false);
		} catch (MacroException e) {
			return false;
		}
	}

	@HtmlEncoding
    public static String getExceptionString(Throwable e) {
		StringWriter stringWriter = new StringWriter();
		e.printStackTrace(new PrintWriter(stringWriter));
		return stringWriter.toString();
	}

	@HtmlEncoding
    public static String getExceptionMessage(Throwable e) {
		String message = e.getMessage();
		if (message == null) {
			message = e.toString();
		}
		return message;
	}

	public static String showRenderedExceptionString(Map parameters,
			String title, Throwable e) {
        log.error("Exception thrown from macro:" + e.getMessage());
		// Only the exception message is HTML-encoded here; the title goes into both output forms
		// as given.
		String exceptionString = HtmlUtil.htmlEncode(e.getMessage());
		if (isDebugMode(parameters)) {
            return "<div class=\"error\"><h3>" + title + "</h3>\n" +
                    "<pre>" + exceptionString + "</pre></div>\n";
		}
		return RenderUtils.blockError(title + ":", exceptionString);
	}

	@HtmlEncodingParameter
    public static String showRenderedExceptionString(Map parameters,
			String title, String message) {
        log.error("Exception thrown from macro:" + message);
		if (isDebugMode(parameters)) {
            return "<div class=\"error\"><h3>" + title + "</h3>\n" +
                    "<pre>" + message + "</pre></div>\n";
		}
		return RenderUtils.blockError(title + ":", message);
	}

	/**
	 * Returns wiki markup for later rendering, not HTML. In debug mode the printed stack trace is
	 * wrapped in noformat so that its lines stay literal.
	 */
	public static String showUnrenderedExceptionString(Map parameters,
			String title, Throwable e) {
		if (isDebugMode(parameters)) {
            return "{warning:title=" + title + "}{noformat}" + getExceptionString(e)
                    + "{noformat}{warning}\n";
		}
		return "{warning:title=" + title + "}" + getExceptionMessage(e)
				+ "{warning}\n";
	}

	public static String renderValue(SubRenderer subRenderer,
			RenderContext renderContext, String value) {
		// A null value renders as empty text. The render mode passed on is the context's own mode
		// with flag 256 suppressed.
		return subRenderer.render((value == null) ? "" : value, renderContext,
				renderContext.getRenderMode().and(RenderMode.suppress(256L)));
	}

	public static String renderValue(SubRenderer subRenderer,
			RenderContext renderContext, ConfluenceEntityObject ceo,
			String value) {
		// A new PageContext for the entity, built from the current one, is used only when the
		// context is a PageContext and the entity is a ContentEntityObject. Any other pairing
		// renders with the given context.
		if ((renderContext instanceof PageContext)
				&& ((ceo instanceof ContentEntityObject))) {
            PageContext pageContext = new PageContext((ContentEntityObject) ceo,
                    (PageContext) renderContext);
			return renderValue(subRenderer, pageContext, value);
		}
		return renderValue(subRenderer, renderContext, value);
	}
}
