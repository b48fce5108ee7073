/** Stand-in for the Facebook SDK's LoggingBehavior: the kinds of logging FacebookSdk can be told to do (plain stand-in). */
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
