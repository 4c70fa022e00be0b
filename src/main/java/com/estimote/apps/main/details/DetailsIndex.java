/*
 * Defines the fixed set of rows a device-details screen can show, each constant carrying the
 * display title that `toString` returns. Titles are not unique: "Temperature", "Advertising
 * Interval", "Transmit Power", "Namespace" and "Instance" each label several constants, so code
 * must tell rows apart by constant, never by title. `DeviceDetail` copies `title` into its name
 * and compares details by constant alone. Constants are grouped by packet type, sensor, cloud
 * field and cellular field, and each `HEADER_*` constant labels the group that follows it.
 */
package com.estimote.apps.main.details;

public enum DetailsIndex {

    /**
     * Default index of a `DeviceDetail` built with no arguments. Its title is not shown through
     * `getName`, because that constructor leaves the name null.
     */
    HEADER("HEADER VIEW"),
    /**
     * Empty title, so a separator row renders no text even when its name is read.
     */
    SEPARATOR(""),
    FOOTER("Footer"),

    /**
     * Row for the primary packet type. `SECONDARY_PACKET` below is its counterpart.
     */
    BROADCASTING_SCHEME("Primary Packet Type"),
    //IBEACON Packet
    UUID("UUID"),
    //URL Packet
    URL("URL"),
    NAMESPACE("Namespace"),
    INSTANCE("Instance"),
    MAJOR("Major"),
    MINOR("Minor"),
    MAC_ADDRESS("MAC Address"),
    COLOR("Color"),
    NAME("Name"),
    BROADCASTING_POWER("Transmit Power (Tx)"),
    ADVERTISING_INTERVAL_TELEMETRY("Advertising Interval"),
    BATTERY_LIFETIME("Remaining Battery Life"),
    FIRMWARE_VERSION("Firmware Version"),
    HARDWARE_VERSION("Hardware Revision"),
    TEMPERATURE_SENSOR("Temperature"),
    MOTION_SENSOR("Motion"),
    SECURE("Secure"),
    SECURE_UUID("Secure UUID"),
    SHAKE_TO_CONNECT("Shake To Connect"),

    SECONDARY_PACKET("Secondary Packet Type"),
    BATTERY_VOLTAGE("Battery Voltage"),
    TEMPERATURE("Temperature"),
    UPTIME("Uptime"),
    PACKETS_SINCE_RESET("Packets sent since reset"),
    ADVERTISING_INTERVAL("Advertising Interval"),

    NEARABLE_TYPE("Nearable Type"),
    NEARABLE_TEMPERATURE("Temperature"),
    NEARABLE_MOTION_STATE("Nearable In Motion"),
    NEARABLE_MOTION_DATA("Motion Data"),
    NEARABLE_BATTERY_STATUS("Battery Status"),
    NEARABLE_IDENTIFIER("Nearable identifier"),
    NEARABLE_FIRMWARE("Firmware update"),
    NEARABLE_HARDWARE("Hardware Revision"),
    NEARABLE_CURRENT_MOTION_STATE_DURATION("Current Motion State Duration"),
    NEARABLE_PREVIOUS_MOTION_STATE_DURATION("Previous Motion State Duration"),
    NEARABLE_MOTION_ONLY_ADVERTISING("Motion Only Advertising"),
    TRANSMITTED_PACKETS("Transmitted packets"),
    NEARABLE_ADVERTISING_INTERVAL_STILL("Advertising Interval(still)"),
    NEARABLE_ADVERTISING_INTERVAL_MOTION("Advertising Interval(motion)"),

    /**
     * Section titles for the per-packet groups. Several match the titles of the `*_ENABLED`
     * toggles further down, such as "iBeacon" and "Eddystone URL".
     */
    HEADER_IBEACON("iBeacon"),
    HEADER_ESTIMOTE_MONITORING("Estimote Monitoring"),
    HEADER_ESTIMOTE_LOCATION("Estimote Location"),
    HEADER_EDDYSTONE("Eddystone"),
    HEADER_EDDYSTONE_UID("Eddystone UID"),
    HEADER_EDDYSTONE_URL("Eddystone URL"),
    HEADER_ESTIMOTE_TELEMETRY("Estimote Telemetry"),
    HEADER_EDDYSTONE_TLM("Eddystone TLM"),
    HEADER_EDDYSTONE_EID("Eddystone EID"),

    /**
     * Switch rows. Each `*_ENABLED` constant turns one packet type on or off, and the `*_INTERVAL`
     * and `*_POWER` constants after it tune that same packet.
     */
    IBEACON_ENABLED("iBeacon"),
    EDDYSTONE_POWER("Transmit Power"),

    EDDYSTONE_URL_ENABLED("Eddystone URL"),
    EDDYSTONE_URL("URL"),
    EDDYSTONE_URL_INTERVAL("Advertising Interval"),
    EDDYSTONE_URL_POWER("Transmit Power"),

    EDDYSTONE_UID_ENABLED("Eddystone UID"),
    EDDYSTONE_UID_NAMESPACE("Namespace"),
    EDDYSTONE_UID_INSTANCE("Instance"),
    EDDYSTONE_UID_INTERVAL("Advertising Interval"),
    EDDYSTONE_UID_POWER("Transmit Power"),

    EDDYSTONE_TLM_ENABLED("Eddystone TLM"),
    EDDYSTONE_TLM_INTERVAL("Advertising Interval"),
    EDDYSTONE_TLM_POWER("Transmit Power"),

    EDDYSTONE_EID_ENABLED("Eddystone EID"),
    EDDYSTONE_EID_NAMESPACE("Namespace"),
    EDDYSTONE_EID_INSTANCE("Instance"),
    EDDYSTONE_EID_INTERVAL("Advertising Interval"),
    EDDYSTONE_EID_POWER("Transmit Power"),

    TELEMETRY_ENABLED("Estimote Telemetry"),
    TELEMETRY_INTERVAL("Advertising Interval"),
    TELEMETRY_POWER("Transmit Power"),

    LIGHT_LEVEL("Light Level"),
    PRESSURE_LEVEL("Pressure Level"),

    NFC("NFC"),
    NFC_APPLICATION_RECORD("Android Application Record"),
    NFC_URI("URI"),

    BATTERY_LEVEL("Battery Level"),
    BATTERY_STATUS("Battery Status"),

    TAGS("Tags"),

    //CLOUD KEYS
    IDENTIFIER("Identifier"),
    MEASURED_POWER("Measured Power"),
    EID("EID"),
    BEACON_NAME("Name"),
    BEACON_DESCRIPTION("Description"),
    /**
     * Fallback with an empty title, the same as `SEPARATOR`. The two differ only by constant,
     * which matters to `DeviceDetail.equals`.
     */
    UNKNOWN(""),
    INDOOR_LOCATION("Indoor Location"),
    BEACON_IN_MOTION("Beacon In Motion"),

    GPIO("General Purpose I/O (GPIO)"),

    MESH("Mesh"),
    OWNER("Owner"),
    ACCESS_MODE("Access Mode"),

    ESTIMOTE_LOCATION_ENABLED("Estimote Location"),
    ESTIMOTE_LOCATION_INTERVAL("Advertising Interval"),
    ESTIMOTE_LOCATION_POWER("Transmit Power"),

    ESTIMOTE_MONITORING_ENABLED("Estimote Monitoring"),
    ESTIMOTE_MONITORING_INTERVAL("Advertising Interval"),
    ESTIMOTE_MONITORING_POWER("Transmit Power"),

    MODEM_FIRMWARE("Modem Firmware"),

    LAST_KNOWN_LOCATION("Last Known Location"),

    SYNC_INTERVAL("Sync interval"),
    LAST_SYNC("Last sync"),
    IMSI("ICCID (SIM Card) Number"),
    IMEI("IMEI Number"),

    DATA_USAGE("Data usage"),
    CURRENT_MICRO_APP("Current Micro-App"),
    ASSIGNED_MICRO_APP("Assigned Micro-App"),
    MICRO_APP_STATUS("Micro-App Status"),

    SENSORS_TEMPERATURE("Sensors/Temperature"),
    LAST_CARRIER("Last Carrier"),

    AVAILABLE_LTE_M_NETWORKS("AVAILABLE LTE-M NETWORKS"),
    PLAY("Play"),
    PLUS("Plus"),
    ORANGE("Orange"),
    TMOBILE("T-Mobile"),

    AVAILABLE_NB_IOT_NETWORKS("AVAILABLE NB-IOT NETWORKS"),

    CURRENT_SYNC_FREQUENCY("Current Sync Frequency"),
    NEXT_SCHEDULED_SYNC("Next scheduled sync"),

    ESTIMATED_BATTERY_LIFETIME("Estimated battery lifetime");

    /**
     * Set once by the constructor and read directly by `DeviceDetail` as the row name.
     */
    public String title;

    /**
     * Enum constructor: stores the literal given in each constant declaration above.
     */
    DetailsIndex(String title) {
        this.title = title;
    }

    /**
     * Returns the display title rather than the constant name, so string concatenation and
     * adapters show, for example, "MAC Address" instead of "MAC_ADDRESS".
     */
    @Override
    public String toString() {
        return title;
    }
}
