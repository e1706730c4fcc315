/*
 * Stand-in for the AppsFlyer attribution SDK's in-app event value names, which can't be had here.
 */
package com.appsflyer;

public class AFInAppEventParameterName {
    public static final String REVENUE = "af_revenue";
    public static final String CURRENCY = "af_currency";
}
