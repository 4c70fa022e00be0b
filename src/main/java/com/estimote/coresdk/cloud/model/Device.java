/*
 * Maps the cloud's JSON description of a single device onto public fields, each bound to its JSON
 * key by Gson's @SerializedName, with one nested static class per nested JSON object. Settings
 * bundles the general, advertiser and GPIO blocks and is used twice, for the "settings" and the
 * "pending_settings" keys. Advertisers keeps one list per broadcast kind, and each list element is
 * an Advertiser subclass that adds protocol fields to the shared enabled, interval, power, name
 * and index. Every scalar field except Carrier.status is a wrapper or reference type, so a key the
 * JSON leaves out stays null rather than becoming zero or false. No class here has logic, so
 * readers must null-check each level before descending.
 */
package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Has only the implicit no-argument constructor, so Gson builds it normally and every field whose
 * key is absent from the JSON keeps its null default.
 */
public class Device {

    @SerializedName("settings")
    public Settings settings;

    /**
     * Same Settings shape as settings but read from its own key, so both arrive in one response
     * and either may be null on its own.
     */
    @SerializedName("pending_settings")
    public Settings pendingSettings;

    /**
     * Kept as the raw string; Color.fromString turns it into the enum by an exact, case-sensitive
     * match on the display text ("Mint Cocktail" matches, "mint cocktail" gives UNKNOWN), but it
     * must not be given null, which this field can be.
     */
    @SerializedName("color")
    public String color;

    @SerializedName("identifier")
    public DeviceId identifier;

    @SerializedName("hardware_type")
    public String hardwareType;

    @SerializedName("hardware_revision")
    public String hardwareRevision;

    @SerializedName("form_factor")
    public String formFactor;

    @SerializedName("shadow")
    public Shadow shadow;

    @SerializedName("status_report")
    public Status status;

    @SerializedName("heartbeat")
    public Heartbeat heartbeat;

    @SerializedName("carrier_report")
    public CarrierReport carrierReport;

    @SerializedName("hardware_footprint")
    public String hardwareFootprint;

    @SerializedName("iot_app")
    public IotApp iotApp;

    @SerializedName("lte_data_usage")
    public LteDataUsage lteDataUsage;

    /**
     * Each of the three blocks is read independently and is null when its key is missing.
     */
    public static class Settings {

        @SerializedName("general")
        public GeneralSettings generalSettings;

        @SerializedName("advertisers")
        public Advertisers advertisers;

        @SerializedName("gpio")
        public Gpio gpio;

    }

    public static class Gpio {

        @SerializedName("interrupt_enabled")
        public Boolean interruptEnable;

        @SerializedName("gpio_0_state_led_indicator_enabled")
        public Boolean reflect_gpio_0_state_on_led;

        /**
         * Byte is signed, so port_data and the config_N values sit in -128 to 127; a bit pattern
         * of 0xFF reads as -1, and callers wanting 0 to 255 must mask with 0xFF.
         */
        @SerializedName("port_data")
        public Byte portData;

        @SerializedName("config_0")
        public Byte config0;

        @SerializedName("config_1")
        public Byte config1;

        @SerializedName("config_2")
        public Byte config2;

        @SerializedName("config_3")
        public Byte config3;
    }

    /**
     * Every kind is a List, so a device may report several advertisers of one kind; an absent kind
     * is null while an empty JSON array gives an empty list. Telemetry and location kinds use the
     * plain Advertiser and so carry only its shared fields.
     */
    public static class Advertisers {

        @SerializedName("ibeacon")
        public List<BeaconAdvertiser> iBeacon;

        @SerializedName("mesh")
        public List<MeshAdvertiser> mesh;

        @SerializedName("nearable")
        public List<NearableAdvertiser> nearable;

        @SerializedName("estimote_telemetry")
        public List<Advertiser> estimoteTelemetry;

        @SerializedName("estimote_location")
        public List<Advertiser> estimoteLocation;

        @SerializedName("eddystone_url")
        public List<EddystoneUrlAdvertiser> eddystoneUrl;

        @SerializedName("eddystone_uid")
        public List<EddystoneUidAdvertiser> eddystoneUid;

        @SerializedName("eddystone_telemetry")
        public List<Advertiser> eddystoneTelemetry;

        @SerializedName("eddystone_eid")
        public List<EddystoneEidAdvertiser> eddystoneEid;

        @SerializedName("link_network")
        public List<LinkNetworkAdvertiser> linkNetwork;

        @SerializedName("generic")
        public List<GenericAdvertiser> generic;

        @SerializedName("connectivity")
        public List<ConnectivityAdvertiser> connectivity;
    }

    public static class GeneralSettings {

        @SerializedName("conditional_broadcasting")
        public ConditionalBroadcasting conditionalBroadcasting;

        @SerializedName("automatic_firmware_update_enabled")
        public Boolean automaticFirmwareUpdateEnabled;

        @SerializedName("motion_detection_enabled")
        public Boolean motionDetection;

        @SerializedName("motion_only_enabled")
        public Boolean motionOnlyEnabled;

        @SerializedName("motion_only_delay")
        public Integer motionOnlyDelay;

        /**
         * A raw integer list whose length comes entirely from the JSON array; nothing here checks
         * its size.
         */
        @SerializedName("magnetometer_settings")
        public List<Integer> magnetometerSettings;

        @SerializedName("flip_to_sleep_enabled")
        public Boolean flipToSleepEnabled;

        @SerializedName("temperature_offset")
        public Float temperatureOffset;

        @SerializedName("eddystone_configuration_service_enabled")
        public Boolean eddystoneConfigurationServiceEnabled;

        @SerializedName("estimote_secure_monitoring")
        public EstimoteSecureMonitoring estimoteSecureMonitoring;

        @SerializedName("smart_power_mode_enabled")
        public Boolean smartPowerModeEnabled;

        @SerializedName("dark_to_sleep_enabled")
        public Boolean darkToSleepEnabled;

        @SerializedName("dark_to_sleep_threshold")
        public Float darkToSleepThreshold;

        @SerializedName("nfc_records")
        public List<NdefRecord> nfcRecords;
    }

    /**
     * Base of every advertiser subclass; Gson reads inherited fields from the same JSON object, so
     * a subclass entry carries these five plus its own.
     */
    public static class Advertiser {

        @SerializedName("enabled")
        public Boolean enabled;

        @SerializedName("interval")
        public Integer interval;

        @SerializedName("power")
        public Integer power;

        @SerializedName("name")
        public String name;

        @SerializedName("index")
        public Integer index;
    }

    /**
     * Declares uuid, major and minor itself instead of sharing them with NearableAdvertiser, so a
     * change to one class's identifier fields does not carry over to the other. Gson parses uuid
     * from its string form into java.util.UUID.
     */
    public static class BeaconAdvertiser extends Advertiser {

        @SerializedName("uuid")
        public UUID uuid;

        @SerializedName("major")
        public Integer major;

        @SerializedName("minor")
        public Integer minor;

        @SerializedName("non_strict_mode_enabled")
        public Boolean nonStrictMode;

        /**
         * Only this advertiser kind has a nested Security block; it is null when the key is
         * absent.
         */
        @SerializedName("security")
        public Security security;
    }

    public static class NearableAdvertiser extends Advertiser {

        @SerializedName("uuid")
        public UUID uuid;

        @SerializedName("major")
        public Integer major;

        @SerializedName("minor")
        public Integer minor;

        @SerializedName("eddystone_url")
        public String eddystoneUrl;

        @SerializedName("broadcasting_scheme")
        public NearableMode broadcastingScheme;
    }

    /**
     * Uses the same interval_scaler key as EddystoneEidAdvertiser, but as a separate object nested
     * under an iBeacon advertiser.
     */
    public static class Security {

        @SerializedName("enabled")
        public Boolean enabled;

        @SerializedName("interval_scaler")
        public Integer intervalScaler;
    }

    public static class EddystoneUrlAdvertiser extends Advertiser {

        @SerializedName("url")
        public String url;
    }

    public static class EddystoneUidAdvertiser extends Advertiser {

        @SerializedName("namespace_id")
        public String namespace;

        @SerializedName("instance_id")
        public String instance;
    }

    public static class EddystoneEidAdvertiser extends Advertiser {

        @SerializedName("interval_scaler")
        public Integer intervalScaler;

        @SerializedName("identity_key")
        public String identityKey;
    }

    /**
     * Groups name, tags, two location objects and the development flag; location and
     * indoorLocation are separate objects that may each be null independently.
     */
    public static class Shadow {

        @SerializedName("id")
        public Integer id;

        @SerializedName("name")
        public String name;

        @SerializedName("tags")
        public List<String> tags;

        @SerializedName("location")
        public Location location;

        @SerializedName("indoor_location")
        public IndoorLocation indoorLocation;

        @SerializedName("development_mode")
        public Boolean developmentMode;
    }

    /**
     * Coordinates and accuracy are Double wrappers, so an unset position stays null instead of
     * appearing as 0,0.
     */
    public static class Location {

        @SerializedName("location_id")
        public Integer locationId;

        @SerializedName("latitude")
        public Double latitude;

        @SerializedName("longitude")
        public Double longitude;

        @SerializedName("accuracy")
        public Double accuracy;

        @SerializedName("country")
        public String country;

        @SerializedName("state")
        public String state;

        @SerializedName("state_code")
        public String stateCode;

        @SerializedName("city")
        public String city;

        @SerializedName("zipcode")
        public String zipcode;

        @SerializedName("street_number")
        public String streetNumber;

        @SerializedName("street_name")
        public String streetName;

        @SerializedName("timezone")
        public String timezone;
    }

    public static class IndoorLocation {

        /**
         * Named id but bound to the "identifier" key, which matters when matching fields against
         * the JSON.
         */
        @SerializedName("identifier")
        public String id;

        @SerializedName("name")
        public String name;
    }

    /**
     * Battery is given both as voltage and as percentage, each a Float that can be null on its
     * own; values are stored exactly as the JSON gives them, with no unit conversion.
     */
    public static class Status {

        @SerializedName("last_synced")
        public Date lastSynced;

        @SerializedName("firmware_version")
        public String firmwareVersion;

        @SerializedName("battery_voltage")
        public Float batteryVoltage;

        @SerializedName("battery_percentage")
        public Float batteryPercentage;

        @SerializedName("estimated_battery_lifetime")
        public Integer estimatedBatteryLifetime;

        @SerializedName("clock_offset")
        public Integer clockOffset;
    }

    public static class LinkNetworkAdvertiser extends Advertiser {

        @SerializedName("domain")
        public String domain;

        @SerializedName("link_id")
        public Integer linkId;

        /**
         * A signed Byte like the GPIO fields, so values above 127 read as negative.
         */
        @SerializedName("measurement_period")
        public Byte measuredPeriod;
    }

    public static class GenericAdvertiser extends Advertiser {

        @SerializedName("payload")
        public String payload;
    }

    /**
     * Pairs one sync time with a list of Carrier entries; an absent list is null, not empty.
     */
    public static class CarrierReport {

        @SerializedName("last_synced")
        public Date lastSynced;

        @SerializedName("carriers")
        public List<Carrier> carriers;
    }

    /**
     * Unlike the rest of this model, status is a primitive int. A missing key reads as 0, which
     * cannot be told apart from an explicit 0.
     */
    public static class Carrier {

        @SerializedName("name")
        public String name;

        @SerializedName("status")
        public int status;

        /**
         * The network's kind as the app's carrier lists read it: "lte-m" or "nb-iot".
         */
        @SerializedName("type")
        public String type;

    }

    /**
     * Has its own last_synced, firmware_version and battery_percentage, separate from Status, so
     * the two reports can differ and each must be read from its own object.
     */
    public static class Heartbeat {

        @SerializedName("last_synced")
        public Date lastSynced;

        @SerializedName("firmware_version")
        public String firmwareVersion;

        @SerializedName("modem_firmware_version")
        public String modemFirmwareVersion;

        /**
         * Long rather than Integer, so a value above 2147483647 still fits.
         */
        @SerializedName("heartbeat_interval")
        public Long heartbeatInterval;

        @SerializedName("battery_percentage")
        public Float batteryPercentage;

        @SerializedName("connected_to_power")
        public Boolean connectedToPower;

        @SerializedName("network_carrier")
        public String networkCarrier;

        @SerializedName("network_carrier_name")
        public String networkCarrierName;

        @SerializedName("sim_card_number")
        public String simCardNumber;

        @SerializedName("imei_number")
        public String imeiNumber;

        @SerializedName("formatted_address")
        public String formattedAddress;

        @SerializedName("latitude")
        public Double latitude;

        @SerializedName("longitude")
        public Double longitude;

    }

    /**
     * Holds two parallel sets of app fields, one plain and one prefixed "current_"; nothing here
     * relates them, so any comparison happens outside this class.
     */
    public static class IotApp {

        @SerializedName("app_id")
        public String appId;

        @SerializedName("app_name")
        public String appName;

        @SerializedName("app_release")
        public Integer appRelease;

        @SerializedName("release_id")
        public String releaseId;

        @SerializedName("current_app_id")
        public String currentAppId;

        @SerializedName("current_app_name")
        public String currentAppName;

        @SerializedName("current_app_release")
        public Integer currentAppRelease;

        @SerializedName("current_release_id")
        public String currentReleaseId;

        @SerializedName("uapp_status")
        public String uappStatus;

        @SerializedName("uapp_installation_error")
        public Boolean uappInstallationError;

    }

    /**
     * usedData is a Long while usedPings is an Integer, so a large data count does not overflow.
     */
    public static class LteDataUsage {

        @SerializedName("used_data")
        public Long usedData;

        @SerializedName("used_pings")
        public Integer usedPings;

        @SerializedName("period_from")
        public Date periodFrom;
    }

    /**
     * Adds two Boolean flags that are null when absent, so a missing value and false must be told
     * apart with a null check.
     */
    public static class ConnectivityAdvertiser extends Advertiser {

        @SerializedName("near_to_connect_enabled")
        public Boolean nearToConnectEnabled;

        @SerializedName("shake_to_connect_enabled")
        public Boolean shakeToConnectEnabled;

    }

    /**
     * Nested under the general settings, not under Advertisers; seed is kept as an unparsed
     * string.
     */
    public static class EstimoteSecureMonitoring {

        @SerializedName("enabled")
        public Boolean enabled;

        @SerializedName("krps")
        public Integer krps;

        @SerializedName("prps")
        public Integer prps;

        @SerializedName("seed")
        public String seed;

    }

    public static class MeshAdvertiser extends Advertiser {

        // device's current mesh identifier
        @SerializedName("mesh_identifier")
        public Integer meshIdentifier;

        /**
         * The key arrives as a plain string on each mesh advertiser, under the same "mesh_key"
         * name that MeshInfo uses at mesh level.
         */
        @SerializedName("mesh_key")
        public String meshKey;

        // does the device have synchronization of settings enabled
        @SerializedName("settings_sync_enabled")
        public Boolean settingsSyncEnabled;

        // settings version for devices with settings synchronization enabled
        @SerializedName("settings_version")
        public Integer settingsVersion;

        @SerializedName("firmware_sync_enabled")
        public Boolean firmwareSyncEnabled;

        @SerializedName("nearables_scan_enabled")
        public Boolean nearablesScanEnabled;

        @SerializedName("hop_counter")
        public Integer hopCounter;

        // devices with which this particular device should synchronize
        @SerializedName("synchronisation_list")
        public List<String> syncList;
    }

    /**
     * Each entry of GeneralSettings.nfcRecords pairs a type with data and extra strings, which are
     * kept unparsed.
     */
    public static class NdefRecord {

        @SerializedName("type")
        public NfcRecordType type;

        @SerializedName("data")
        public String data;

        @SerializedName("extra")
        public String extra;
    }
}
