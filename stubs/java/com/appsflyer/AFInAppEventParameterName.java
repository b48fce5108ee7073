/** Stand-in for the AppsFlyer SDK's AFInAppEventParameterName: keys of standard in-app event values (plain stand-in). */
package com.appsflyer;

public interface AFInAppEventParameterName {
    String CONTENT_ID = "af_content_id";
    String CONTENT_TYPE = "af_content_type";
    String REVENUE = "af_revenue";
    String CURRENCY = "af_currency";
}
