/*
 * Escapes HTML around methods carrying the two marker annotations. One advice runs the method and
 * escapes its returned value, and the other escapes the arguments before running it. Both pass
 * values through one dispatcher that escapes String and String[] values with HtmlEscaper and
 * returns anything else unchanged.
 */
package org.cyrivan.confluence.plugins.metadata.aop;

import com.atlassian.renderer.v2.components.HtmlEscaper;

import java.util.Arrays;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTML escaping aspect. It is to be used as annotation to add escaping to the method response @see {@link HtmlEncoding} or to the method
 * parameters @see {@link HtmlEncodingParameter}.
 */
@Aspect
public class HtmlEncodingAspect {

    private static final Logger log = LoggerFactory.getLogger(HtmlEncodingAspect.class);

    /**
     * Escaping happens only after proceed, so the annotated method itself still works with the raw
     * text.
     */
    @Around("@annotation(org.cyrivan.confluence.plugins.metadata.aop.HtmlEncoding) && execution(* *(..))")
    public Object encodeMetadataValue(final ProceedingJoinPoint pjp) throws Throwable {
        log.debug(pjp.toShortString());
        final Object value = pjp.proceed();
        return escapeHtml(value);
    }

    @Around("@annotation(org.cyrivan.confluence.plugins.metadata.aop.HtmlEncodingParameter) && execution(* *(..))")
    public Object encodeMetadataParameter(final ProceedingJoinPoint pjp) throws Throwable {
        log.debug(pjp.toShortString());
        final Object[] args = pjp.getArgs();
        log.debug("args of {}", pjp.getSourceLocation());
        // A String argument is replaced by an escaped copy, but a String[] argument is escaped in
        // place, so the caller's array changes too.
        return pjp.proceed(Arrays.stream(args).map(this::escapeHtml).toArray());
    }

    /**
     * A null value fails both instanceof tests and is returned unchanged.
     */
    private Object escapeHtml(final Object value) {
        if (value instanceof String) {
            return escapeHtml((String) value);
        }
        if (value instanceof String[]) {
            return escapeHtml((String[]) value);
        }
        return value;
    }

    private String[] escapeHtml(final String[] values) {
        for (int i = 0; i < values.length; i++) {
            values[i] = escapeHtml(values[i]);
        }
        return values;
    }

    private String escapeHtml(String value) {
        value = HtmlEscaper.escapeAll(value, true);
        log.debug("the value has been escaped to '{}'", value);
        return value;
    }

}
