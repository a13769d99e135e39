/*
 * Declares the analytics surface: events, user and device attributes, MBI properties, attribute
 * and attribution getters, and crash reporting.
 */
package com.dravorio.sdk.event;

import java.util.Map;

/**
 * Analytics events, attributes and crash reports.
 */
public interface IEvent {
    void traceEvent(int type, String eventName, String jsonString);

    void traceCompleteTutorial();

    void setUserProperties(Map<String, Object> properties);

    void setExtendDeviceAttrs(Map<String, Object> attrs);

    void setSessionTimeoutDuration(long interval);

    void addMBIProperty(String key, String value);

    String getMBIBasics();

    String getMBIProperties();

    String getKPIAttrs();

    /**
     * The only attribute getter that returns a map; the others return strings.
     */
    Map<String, Object> getBIAttrs();

    String getAdjustAttribution();

    String getAPFBaseAttrs();

    void setCrashUserId(String userId);

    void setCrashCustomKey(Map<String, Object> keys);

    void recordException(String name, String reason, String stackTrace);
}
