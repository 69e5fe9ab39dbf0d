// Stand-in for the analytics library's AnalyticsManager: a plug-in's usage statistics, kept by the host.
package com.comalatech.confluence.analytics;

import java.util.Map;

public interface AnalyticsManager {
    String getPrefix();

    boolean isDebugEnabled();

    boolean isDevMode();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    boolean hasStats();

    /** Works out every stat field now and stores the values as the pending stats. */
    void resolveAnalytics();

    /** The pending stats (empty when there are none); they stay pending until ackStats(). */
    Map<String, Object> popStats();

    /** The pending stats were taken: drop them and note the time. */
    void ackStats();

    int countPagesWithMacro(String name);

    boolean showDisableAnalyticsToggleButton();

    long getTimestampAnalyticsEntry(String bandanaKey);

    void setTimestampAnalyticsEntry(String bandanaKey);

    void setAnalyticsEntry(String key, Object value);

    Object getAnalyticsEntry(String key);

    /** Stats are worked out only while they are switched on. */
    default boolean canResolveAnalytics() {
        return isEnabled();
    }
}
