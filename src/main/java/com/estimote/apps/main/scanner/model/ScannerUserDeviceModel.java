package com.estimote.apps.main.scanner.model;

/**
 * A device of the logged-in user: the scanned model with the name, battery and advertiser
 * settings its cloud record holds.
 */
public class ScannerUserDeviceModel extends ScannerDeviceModel {

    private String deviceName;
    private Float batteryPercentage;
    private boolean iBeaconEnabled;
    private String uuid;
    private String major;
    private String minor;
    private boolean eddystoneUrlEnabled;
    private String url;
    private boolean eddystoneUidEnabled;
    private String uidNamespace;
    private String uidInstance;

    public ScannerUserDeviceModel() {
    }

    /**
     * Starts from what the scanner already knows of the device: identifier, color, distance, type
     * and the button and shake flags.
     */
    public ScannerUserDeviceModel(ScannerDeviceModel scannerDeviceModel) {
        super(scannerDeviceModel.getIdentifier(), scannerDeviceModel.getBeaconColor(),
                scannerDeviceModel.getBeaconDistance(), scannerDeviceModel.getDeviceType());
        setButtonPressed(scannerDeviceModel.isButtonPressed());
        setShaken(scannerDeviceModel.isShaken());
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Null when the cloud has no battery status for the device.
     */
    public Float getBatteryPercentage() {
        return batteryPercentage;
    }

    public void setBatteryPercentage(Float batteryPercentage) {
        this.batteryPercentage = batteryPercentage;
    }

    public void setIBeaconEnabled(boolean iBeaconEnabled) {
        this.iBeaconEnabled = iBeaconEnabled;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public void setEddystoneUrlEnabled(boolean eddystoneUrlEnabled) {
        this.eddystoneUrlEnabled = eddystoneUrlEnabled;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setEddystoneUidEnabled(boolean eddystoneUidEnabled) {
        this.eddystoneUidEnabled = eddystoneUidEnabled;
    }

    public void setUidNamespace(String uidNamespace) {
        this.uidNamespace = uidNamespace;
    }

    public void setUidInstance(String uidInstance) {
        this.uidInstance = uidInstance;
    }
}
