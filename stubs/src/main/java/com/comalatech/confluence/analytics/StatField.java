// Stand-in for the analytics library's StatField: a named statistic and how to work out its value.
package com.comalatech.confluence.analytics;

public class StatField {
    public interface Processor {
        Object execute();
    }

    private final String name;
    private final Processor processor;

    public StatField(String name, Processor processor) {
        this.name = name;
        this.processor = processor;
    }

    public String getName() {
        return name;
    }

    public Processor getProcessor() {
        return processor;
    }
}
