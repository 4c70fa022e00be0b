/*
 * Mutable readings that VirtualBeacon updates and providers read; rssi holds transmit power.
 */
package com.estimote.apps.main.virtualbeacon;

public class TelemetryData {
    public int rssi;
    public float batteryVoltage;
    public float temperature;
}
