/*
 * Chooses which analytics manager serves a call by reading the app's license from the plugin
 * license manager on every request.
 */
package org.cyrivan.confluence.plugins.metadata.analytics;

import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.comalatech.confluence.analytics.AnalyticsManager;

import org.springframework.stereotype.Component;

@Component
public class AnalyticsManagerFacade {

    private final PluginLicenseManager pluginLicenseManager;
    private final ExtendedAnalyticsManager extendedAnalyticsManager;
    private final EvaluationAnalyticsManager evaluationAnalyticsManager;

    public AnalyticsManagerFacade(@ComponentImport PluginLicenseManager pluginLicenseManager,
                                  ExtendedAnalyticsManager extendedAnalyticsManager,
                                  EvaluationAnalyticsManager evaluationAnalyticsManager) {
        this.pluginLicenseManager = pluginLicenseManager;
        this.extendedAnalyticsManager = extendedAnalyticsManager;
        this.evaluationAnalyticsManager = evaluationAnalyticsManager;
    }

    /**
     * Returns the evaluation manager for an evaluation or missing license and the extended manager
     * otherwise, and repeats this decision on every call.
     */
    public AnalyticsManager getAnalyticsManager() {
        if (isEvaluationLicense()) {
            return evaluationAnalyticsManager;
        } else {
            return extendedAnalyticsManager;
        }
    }

    /**
     * A license that is not defined counts as evaluation, so an unlicensed install gets the
     * evaluation manager; the license is fetched twice, once to test it and once to read it.
     */
    public boolean isEvaluationLicense() {
        if (pluginLicenseManager.getLicense().isDefined()) {
            return pluginLicenseManager.getLicense().get().isEvaluation();
        } else return true;
    }

}
