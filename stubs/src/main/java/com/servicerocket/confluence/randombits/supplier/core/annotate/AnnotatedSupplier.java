// Stand-in for the reporting library's AnnotatedSupplier: answers "prefix:key" by calling the matching @SupplierKey method.
package com.servicerocket.confluence.randombits.supplier.core.annotate;

import com.servicerocket.confluence.randombits.supplier.core.SupplierContext;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AnnotatedSupplier {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^}]+)\\}");

    /**
     * The value for key (with or without "prefix:") about the context's value; null when the value's type is not
     * supported or no @SupplierKey pattern matches the key.
     */
    public Object supply(SupplierContext context, String key) throws Exception {
        SupplierPrefix prefix = getClass().getAnnotation(SupplierPrefix.class);
        if (prefix != null && key.startsWith(prefix.value() + ":")) {
            key = key.substring(prefix.value().length() + 1);
        }
        SupportedTypes types = getClass().getAnnotation(SupportedTypes.class);
        if (types != null && !isSupported(types.value(), context.getValue())) {
            return null;
        }
        for (Method method : getClass().getMethods()) {
            SupplierKey supplierKey = method.getAnnotation(SupplierKey.class);
            if (supplierKey == null) {
                continue;
            }
            List<String> names = new ArrayList<>();
            Matcher m = match(supplierKey.value(), key, names);
            if (m != null) {
                try {
                    return method.invoke(this, arguments(method, context, names, m));
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
            }
        }
        return null;
    }

    private static boolean isSupported(Class<?>[] types, Object value) {
        for (Class<?> type : types) {
            if (type.isInstance(value)) {
                return true;
            }
        }
        return false;
    }

    /** Matches key against a pattern such as "{key}" or "page {title}"; collects the placeholder names. */
    private static Matcher match(String pattern, String key, List<String> names) {
        StringBuilder regex = new StringBuilder();
        Matcher p = PLACEHOLDER.matcher(pattern);
        int pos = 0;
        while (p.find()) {
            regex.append(Pattern.quote(pattern.substring(pos, p.start()))).append("(.*)");
            names.add(p.group(1));
            pos = p.end();
        }
        regex.append(Pattern.quote(pattern.substring(pos)));
        Matcher m = Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(key);
        return m.matches() ? m : null;
    }

    private static Object[] arguments(Method method, SupplierContext context, List<String> names, Matcher m) {
        Annotation[][] annotations = method.getParameterAnnotations();
        Object[] args = new Object[annotations.length];
        for (int i = 0; i < args.length; i++) {
            for (Annotation a : annotations[i]) {
                if (a instanceof KeyContext) {
                    args[i] = context;
                } else if (a instanceof KeyParam) {
                    args[i] = m.group(names.indexOf(((KeyParam) a).value()) + 1);
                }
            }
        }
        return args;
    }
}
