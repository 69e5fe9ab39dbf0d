// Stand-in for the reporting library's @SupportedTypes: the context value types a supplier handles.
package com.servicerocket.confluence.randombits.supplier.core.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SupportedTypes {
    Class<?>[] value();
}
