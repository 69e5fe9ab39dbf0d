/*
 * Runtime marker for methods whose String and String[] arguments HtmlEncodingAspect escapes before
 * the call.
 */
package org.cyrivan.confluence.plugins.metadata.aop;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface HtmlEncodingParameter {

}
