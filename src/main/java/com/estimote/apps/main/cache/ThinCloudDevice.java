/*
 * Plain mutable holder. Every field starts as null or false and is set through its own setter, and
 * every getter returns the field as stored, with no checks or defaults.
 */
package com.estimote.apps.main.cache;

import com.estimote.coresdk.recognition.packets.DeviceType;

/**
 * The few cloud settings of a user's device that the scanner shows: its name, battery and the
 * first iBeacon, Eddystone-URL and Eddystone-UID advertiser. Filled by CacheMapper.
 */
public class ThinCloudDevice {

    private String identifier;
    private String name;
    /**
     * A boxed Float, so a missing battery reading stays null; callers must check before unboxing.
     */
    private Float batteryPercentage;
    /**
     * Booleans cannot be null, so an advertiser flag that is never set reads as disabled.
     */
    private boolean iBeaconEnabled;
    /**
     * The iBeacon identifier values are held as text, not numbers, so no range check happens here.
     */
    private String UUID;
    private String major;
    private String minor;
    private boolean eddystoneUrlEnabled;
    private String url;
    private boolean eddystoneUidEnabled;
    /**
     * The setters are independent, so namespace, instance or url may hold a value while the
     * matching enabled flag is false.
     */
    private String namespace;
    private String instance;
    private DeviceType deviceType;

    /**
     * An empty constructor: objects are created first and then filled through the setters.
     */
    public ThinCloudDevice() {
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Float getBatteryPercentage() {
        return batteryPercentage;
    }

    public void setBatteryPercentage(Float batteryPercentage) {
        this.batteryPercentage = batteryPercentage;
    }

    public boolean isiBeaconEnabled() {
        return iBeaconEnabled;
    }

    public void setiBeaconEnabled(boolean iBeaconEnabled) {
        this.iBeaconEnabled = iBeaconEnabled;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getMinor() {
        return minor;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public boolean isEddystoneUrlEnabled() {
        return eddystoneUrlEnabled;
    }

    public void setEddystoneUrlEnabled(boolean eddystoneUrlEnabled) {
        this.eddystoneUrlEnabled = eddystoneUrlEnabled;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isEddystoneUidEnabled() {
        return eddystoneUidEnabled;
    }

    public void setEddystoneUidEnabled(boolean eddystoneUidEnabled) {
        this.eddystoneUidEnabled = eddystoneUidEnabled;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getInstance() {
        return instance;
    }

    public void setInstance(String instance) {
        this.instance = instance;
    }

    /**
     * Null when it was never set.
     */
    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }
}
