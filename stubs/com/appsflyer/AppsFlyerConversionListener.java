/*
 * Stand-in for the AppsFlyer attribution SDK's conversion listener, which can't be had here: the
 * four answers the SDK can give about how the app was installed and opened.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onInstallConversionDataLoaded(Map<String, String> data);

    void onInstallConversionFailure(String error);

    void onAppOpenAttribution(Map<String, String> data);

    void onAttributionFailure(String error);
}
