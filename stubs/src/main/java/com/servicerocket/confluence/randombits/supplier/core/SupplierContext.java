// Stand-in for the reporting library's SupplierContext: the object a supplier is asked about.
package com.servicerocket.confluence.randombits.supplier.core;

public class SupplierContext {
    private final Object value;

    public SupplierContext(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
