// Stand-in for the reporting library's @SupplierKey: the key pattern a supplier method answers, with {param} placeholders.
package com.servicerocket.confluence.randombits.supplier.core.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SupplierKey {
    String value();
}
