// Stand-in for the reporting library's @SupplierPrefix: the key prefix a supplier answers to, e.g. "metadata".
package com.servicerocket.confluence.randombits.supplier.core.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SupplierPrefix {
    String value();
}
