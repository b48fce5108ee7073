/** Stand-in for the AppsFlyer SDK's AFInAppEventType: names of standard in-app events (plain stand-in). */
package com.appsflyer;

public interface AFInAppEventType {
    String COMPLETE_REGISTRATION = "af_complete_registration";
    String PURCHASE = "af_purchase";
    String TUTORIAL_COMPLETION = "af_tutorial_completion";
}
