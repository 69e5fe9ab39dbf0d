// Stand-in for UPM's PluginLicense: a plug-in's licence (the stand-in licence server never hands one out).
package com.atlassian.upm.api.license.entity;

import com.atlassian.upm.api.util.Option;

public interface PluginLicense {
    /** The reason the licence is not valid (expired, wrong version...), if any. */
    Option<String> getError();

    boolean isEvaluation();

    Option<String> getSupportEntitlementNumber();
}
