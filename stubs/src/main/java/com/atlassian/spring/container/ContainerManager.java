// Stand-in for the host's ContainerManager: a static registry of named components, with setter autowiring by name.
package com.atlassian.spring.container;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ContainerManager {
    private static final Map<String, Object> COMPONENTS = Collections.synchronizedMap(new LinkedHashMap<>());

    public static void registerComponent(String name, Object component) {
        COMPONENTS.put(name, component);
    }

    public static Object getComponent(String name) {
        return COMPONENTS.get(name);
    }

    /** Every registered component by name (read-only), for constructor injection by type. */
    public static Map<String, Object> getComponents() {
        return Collections.unmodifiableMap(COMPONENTS);
    }

    /** Calls each public setXxx(T) of o whose "xxx" names a registered component assignable to T. */
    public static void autowireComponent(Object o) {
        for (Method m : o.getClass().getMethods()) {
            String name = m.getName();
            if (!name.startsWith("set") || name.length() < 4 || m.getParameterCount() != 1 || Modifier.isStatic(m.getModifiers())) {
                continue;
            }
            Object component = COMPONENTS.get(Character.toLowerCase(name.charAt(3)) + name.substring(4));
            if (component != null && m.getParameterTypes()[0].isInstance(component)) {
                try {
                    m.invoke(o, component);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot autowire " + name + " of " + o.getClass().getName(), e);
                }
            }
        }
    }
}
