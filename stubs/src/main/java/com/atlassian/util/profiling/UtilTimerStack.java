// Stand-in for the host's UtilTimerStack: nested timers per thread; pop must match the last push.
package com.atlassian.util.profiling;

import java.util.ArrayDeque;
import java.util.Deque;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UtilTimerStack {
    private static final Logger log = LoggerFactory.getLogger(UtilTimerStack.class);
    private static final ThreadLocal<Deque<Object[]>> STACK = ThreadLocal.withInitial(ArrayDeque::new);

    public static void push(String name) {
        STACK.get().push(new Object[] {name, System.nanoTime()});
    }

    public static void pop(String name) {
        Object[] top = STACK.get().peek();
        if (top == null || !top[0].equals(name)) {
            throw new IllegalStateException("pop(" + name + ") does not match push(" + (top == null ? "nothing" : top[0]) + ")");
        }
        STACK.get().pop();
        log.debug("{}: {} ms", name, (System.nanoTime() - (Long) top[1]) / 1_000_000);
    }
}
