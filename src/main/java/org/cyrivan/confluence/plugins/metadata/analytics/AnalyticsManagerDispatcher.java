/*
 * Implements AnalyticsManager by forwarding nearly every call to whichever manager
 * AnalyticsManagerFacade picks at the moment of that call, so a change of license between calls
 * switches the target without rebuilding this component. The two analytics entry methods are
 * answered here and never reach a delegate, and canResolveAnalytics uses the interface's default
 * body.
 */
package org.cyrivan.confluence.plugins.metadata.analytics;

import com.comalatech.confluence.analytics.AnalyticsManager;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class AnalyticsManagerDispatcher implements AnalyticsManager {

    /**
     * The delegate is looked up again on each call and never cached here, so two calls in a row
     * may reach different managers if the license state changes in between.
     */
    private final AnalyticsManagerFacade analyticsManagerFacade;

    public AnalyticsManagerDispatcher(AnalyticsManagerFacade analyticsManagerFacade) {
        this.analyticsManagerFacade = analyticsManagerFacade;
    }

    @Override
    public String getPrefix() {
        return analyticsManagerFacade.getAnalyticsManager().getPrefix();
    }

    @Override
    public boolean isDebugEnabled() {
        return analyticsManagerFacade.getAnalyticsManager().isDebugEnabled();
    }

    @Override
    public boolean isDevMode() {
        return analyticsManagerFacade.getAnalyticsManager().isDevMode();
    }

    @Override
    public boolean isEnabled() {
        return analyticsManagerFacade.getAnalyticsManager().isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        analyticsManagerFacade.getAnalyticsManager().setEnabled(enabled);
    }

    @Override
    public boolean hasStats() {
        return analyticsManagerFacade.getAnalyticsManager().hasStats();
    }

    @Override
    public void resolveAnalytics() {
        analyticsManagerFacade.getAnalyticsManager().resolveAnalytics();
    }

    /**
     * As with every forwarding method, the delegate is chosen afresh, so a resolveAnalytics,
     * popStats and ackStats sequence reaches one manager only while the license state stays the
     * same.
     */
    @Override
    public Map<String, Object> popStats() {
        return analyticsManagerFacade.getAnalyticsManager().popStats();
    }

    @Override
    public void ackStats() {
        analyticsManagerFacade.getAnalyticsManager().ackStats();
    }

    @Override
    public int countPagesWithMacro(String name) {
        return analyticsManagerFacade.getAnalyticsManager().countPagesWithMacro(name);
    }

    @Override
    public boolean showDisableAnalyticsToggleButton() {
        return analyticsManagerFacade.getAnalyticsManager().showDisableAnalyticsToggleButton();
    }

    @Override
    public long getTimestampAnalyticsEntry(String bandanaKey) {
        return analyticsManagerFacade.getAnalyticsManager().getTimestampAnalyticsEntry(bandanaKey);
    }

    @Override
    public void setTimestampAnalyticsEntry(String bandanaKey) {
        analyticsManagerFacade.getAnalyticsManager().setTimestampAnalyticsEntry(bandanaKey);
    }

    /**
     * Discards the key and value: nothing is stored and no delegate is called.
     */
    @Override
    public void setAnalyticsEntry(String s, Object o) {
        //intentionally empty
    }

    /**
     * Returns null for every key, so a value passed to setAnalyticsEntry cannot be read back
     * through this class.
     */
    @Override
    public Object getAnalyticsEntry(String s) {
        return null;
    }

    /**
     * Calls the interface's default body directly, so any override in the selected delegate is
     * bypassed.
     */
    @Override
    public boolean canResolveAnalytics() {
        return AnalyticsManager.super.canResolveAnalytics();
    }

}
