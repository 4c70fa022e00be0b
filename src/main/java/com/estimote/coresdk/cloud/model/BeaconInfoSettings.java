/*
 * Immutable settings record for one beacon, holding battery, hardware and firmware, broadcasting,
 * power-mode, eddystone and security values. Gson maps it to JSON through the @SerializedName
 * keys, and Android passes it through a Parcel; BeaconInfo carries one instance in its settings
 * field. builder() copies an instance into a mutable Builder whose build() gives a changed copy.
 * equals and hashCode use the same fourteen fields, and writeToParcel and the Parcel constructor
 * must keep one shared field order, with enums stored by ordinal and -1 standing for null.
 */
package com.estimote.coresdk.cloud.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

public class BeaconInfoSettings implements Parcelable {

    /**
     * The JSON keys mix snake_case and camelCase ("advertisingInterval"), so each key must match
     * the service format exactly rather than follow a naming pattern.
     */
    @SerializedName("battery")
    public final Integer batteryLevel;
    @SerializedName("hardware")
    public final String hardware;
    @SerializedName("firmware")
    public final String firmware;
    /**
     * The JSON key is "range" while the Java field is broadcastingPower.
     */
    @SerializedName("range")
    public final BroadcastingPower broadcastingPower;
    @SerializedName("advertisingInterval")
    public final Integer advertisingIntervalMillis;
    @SerializedName("basic_power_mode")
    public final Boolean basicPowerMode;
    @SerializedName("smart_power_mode")
    public final Boolean smartPowerMode;
    @SerializedName("conditional_broadcasting")
    public final ConditionalBroadcasting conditionalBroadcasting;
    @SerializedName("broadcasting_scheme")
    public final BroadcastingScheme broadcastingScheme;
    @SerializedName("firmware_newest")
    public final Boolean isFirmwareUpToDate;
    @SerializedName("eddystone_namespace_id")
    public final String eddystoneNamespace;
    @SerializedName("eddystone_instance_id")
    public final String eddystoneInstance;
    @SerializedName("eddystone_url")
    public final String eddystoneUrl;
    /**
     * The JSON key "security" maps to the Boolean field secure; like the other boxed fields it
     * stays null when absent from the JSON.
     */
    @SerializedName("security")
    public final Boolean secure;

    /**
     * Assigns each argument to the field of the same name; nothing is checked, so any field may be
     * null.
     */
    public BeaconInfoSettings(Integer batteryLevel, String hardware, String firmware, BroadcastingPower broadcastingPower,
                              Integer advertisingIntervalMillis, Boolean basicPowerMode, Boolean smartPowerMode,
                              ConditionalBroadcasting conditionalBroadcasting, BroadcastingScheme broadcastingScheme,
                              Boolean isFirmwareUpToDate, String eddystoneNamespace, String eddystoneInstance,
                              String eddystoneUrl, Boolean secure) {
        this.batteryLevel = batteryLevel;
        this.hardware = hardware;
        this.firmware = firmware;
        this.broadcastingPower = broadcastingPower;
        this.advertisingIntervalMillis = advertisingIntervalMillis;
        this.basicPowerMode = basicPowerMode;
        this.smartPowerMode = smartPowerMode;
        this.conditionalBroadcasting = conditionalBroadcasting;
        this.broadcastingScheme = broadcastingScheme;
        this.isFirmwareUpToDate = isFirmwareUpToDate;
        this.eddystoneNamespace = eddystoneNamespace;
        this.eddystoneInstance = eddystoneInstance;
        this.eddystoneUrl = eddystoneUrl;
        this.secure = secure;
    }

    /**
     * Strings are quoted, as is secure even though it is a Boolean; numbers and enum constants are
     * printed bare.
     */
    @Override
    public String toString() {
        return "BeaconInfoSettings{" +
                "batteryLevel=" + batteryLevel +
                ", hardware='" + hardware + '\'' +
                ", firmware='" + firmware + '\'' +
                ", broadcastingPower=" + broadcastingPower +
                ", advertisingIntervalMillis=" + advertisingIntervalMillis +
                ", basicPowerMode=" + basicPowerMode +
                ", smartPowerMode=" + smartPowerMode +
                ", conditionalBroadcasting=" + conditionalBroadcasting +
                ", broadcastingScheme=" + broadcastingScheme +
                ", isFirmwareUpToDate=" + isFirmwareUpToDate +
                ", eddystoneNamespace='" + eddystoneNamespace + '\'' +
                ", eddystoneInstance='" + eddystoneInstance + '\'' +
                ", eddystoneUrl='" + eddystoneUrl + '\'' +
                ", secure='" + secure + '\'' +
                '}';
    }

    /**
     * Requires the exact same class, then checks the fourteen fields in declaration order,
     * returning false at the first difference; two nulls count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BeaconInfoSettings that = (BeaconInfoSettings) o;

        if (batteryLevel != null ? !batteryLevel.equals(that.batteryLevel) : that.batteryLevel != null)
            return false;
        if (hardware != null ? !hardware.equals(that.hardware) : that.hardware != null)
            return false;
        if (firmware != null ? !firmware.equals(that.firmware) : that.firmware != null)
            return false;
        // The three enum fields are compared by identity, which is correct for enum constants and
        // handles null without a call.
        if (broadcastingPower != that.broadcastingPower) return false;
        if (advertisingIntervalMillis != null ? !advertisingIntervalMillis.equals(that.advertisingIntervalMillis) : that.advertisingIntervalMillis != null)
            return false;
        if (basicPowerMode != null ? !basicPowerMode.equals(that.basicPowerMode) : that.basicPowerMode != null)
            return false;
        if (smartPowerMode != null ? !smartPowerMode.equals(that.smartPowerMode) : that.smartPowerMode != null)
            return false;
        if (conditionalBroadcasting != that.conditionalBroadcasting) return false;
        if (broadcastingScheme != that.broadcastingScheme) return false;
        if (isFirmwareUpToDate != null ? !isFirmwareUpToDate.equals(that.isFirmwareUpToDate) : that.isFirmwareUpToDate != null)
            return false;
        if (eddystoneNamespace != null ? !eddystoneNamespace.equals(that.eddystoneNamespace) : that.eddystoneNamespace != null)
            return false;
        if (eddystoneInstance != null ? !eddystoneInstance.equals(that.eddystoneInstance) : that.eddystoneInstance != null)
            return false;
        if (eddystoneUrl != null ? !eddystoneUrl.equals(that.eddystoneUrl) : that.eddystoneUrl != null)
            return false;
        return !(secure != null ? !secure.equals(that.secure) : that.secure != null);

    }

    /**
     * Same fields as equals, each folded in with 31 * result + hash, with null contributing 0. An
     * instance with every field null hashes to 0; with only batteryLevel = 1 the result is 1
     * multiplied by 31 thirteen times, wrapping in int arithmetic.
     */
    @Override
    public int hashCode() {
        int result = batteryLevel != null ? batteryLevel.hashCode() : 0;
        result = 31 * result + (hardware != null ? hardware.hashCode() : 0);
        result = 31 * result + (firmware != null ? firmware.hashCode() : 0);
        result = 31 * result + (broadcastingPower != null ? broadcastingPower.hashCode() : 0);
        result = 31 * result + (advertisingIntervalMillis != null ? advertisingIntervalMillis.hashCode() : 0);
        result = 31 * result + (basicPowerMode != null ? basicPowerMode.hashCode() : 0);
        result = 31 * result + (smartPowerMode != null ? smartPowerMode.hashCode() : 0);
        result = 31 * result + (conditionalBroadcasting != null ? conditionalBroadcasting.hashCode() : 0);
        result = 31 * result + (broadcastingScheme != null ? broadcastingScheme.hashCode() : 0);
        result = 31 * result + (isFirmwareUpToDate != null ? isFirmwareUpToDate.hashCode() : 0);
        result = 31 * result + (eddystoneNamespace != null ? eddystoneNamespace.hashCode() : 0);
        result = 31 * result + (eddystoneInstance != null ? eddystoneInstance.hashCode() : 0);
        result = 31 * result + (eddystoneUrl != null ? eddystoneUrl.hashCode() : 0);
        result = 31 * result + (secure != null ? secure.hashCode() : 0);
        return result;
    }

    /**
     * Seeds a Builder with this instance's values so callers can change a few fields and build a
     * copy; isFirmwareUpToDate is copied through setIsFirmwareUpToDate, which stores it in the
     * Builder's isUpToDate field.
     */
    public Builder builder() {
        return new Builder()
                .setBatteryLevel(batteryLevel)
                .setHardware(hardware)
                .setFirmware(firmware)
                .setBroadcastingPower(broadcastingPower)
                .setAdvertisingIntervalMillis(advertisingIntervalMillis)
                .setBasicPowerMode(basicPowerMode)
                .setSmartPowerMode(smartPowerMode)
                .setConditionalBroadcasting(conditionalBroadcasting)
                .setBroadcastingScheme(broadcastingScheme)
                .setIsFirmwareUpToDate(isFirmwareUpToDate)
                .setEddystoneNamespace(eddystoneNamespace)
                .setEddystoneInstance(eddystoneInstance)
                .setEddystoneUrl(eddystoneUrl)
                .setSecure(secure);
    }

    /**
     * Mutable twin of the settings whose public fields start as null; each setter returns this for
     * chaining, and unset fields reach build() as null.
     */
    public static class Builder {
        public Integer batteryLevel;
        public String hardware;
        public String firmware;
        public BroadcastingPower broadcastingPower;
        public Integer advertisingIntervalMillis;
        public Boolean basicPowerMode;
        public Boolean smartPowerMode;
        public ConditionalBroadcasting conditionalBroadcasting;
        public BroadcastingScheme broadcastingScheme;
        /**
         * Named differently from the settings field isFirmwareUpToDate, so code reading the
         * Builder's fields directly must use this name.
         */
        public Boolean isUpToDate;
        public String eddystoneNamespace;
        public String eddystoneInstance;
        public String eddystoneUrl;
        public Boolean secure;

        public Builder setBatteryLevel(Integer batteryLevel) {
            this.batteryLevel = batteryLevel;
            return this;
        }

        public Builder setHardware(String hardware) {
            this.hardware = hardware;
            return this;
        }

        public Builder setFirmware(String firmware) {
            this.firmware = firmware;
            return this;
        }

        public Builder setBroadcastingPower(BroadcastingPower broadcastingPower) {
            this.broadcastingPower = broadcastingPower;
            return this;
        }

        public Builder setAdvertisingIntervalMillis(Integer advertisingIntervalMillis) {
            this.advertisingIntervalMillis = advertisingIntervalMillis;
            return this;
        }

        public Builder setBasicPowerMode(Boolean basicPowerMode) {
            this.basicPowerMode = basicPowerMode;
            return this;
        }

        public Builder setSmartPowerMode(Boolean smartPowerMode) {
            this.smartPowerMode = smartPowerMode;
            return this;
        }

        public Builder setConditionalBroadcasting(ConditionalBroadcasting conditionalBroadcasting) {
            this.conditionalBroadcasting = conditionalBroadcasting;
            return this;
        }

        public Builder setBroadcastingScheme(BroadcastingScheme broadcastingScheme) {
            this.broadcastingScheme = broadcastingScheme;
            return this;
        }

        /**
         * Stores into isUpToDate, which build() passes into the isFirmwareUpToDate constructor
         * slot.
         */
        public Builder setIsFirmwareUpToDate(Boolean isUpToDate) {
            this.isUpToDate = isUpToDate;
            return this;
        }

        public Builder setEddystoneNamespace(String eddystoneNamespace) {
            this.eddystoneNamespace = eddystoneNamespace;
            return this;
        }

        public Builder setEddystoneInstance(String eddystoneInstance) {
            this.eddystoneInstance = eddystoneInstance;
            return this;
        }

        public Builder setEddystoneUrl(String eddystoneUrl) {
            this.eddystoneUrl = eddystoneUrl;
            return this;
        }

        public Builder setSecure(Boolean secure) {
            this.secure = secure;
            return this;
        }

        /**
         * Arguments follow the constructor's parameter order exactly; several neighbours share a
         * type (three Strings in a row, two Booleans), so a swap here would still compile.
         */
        public BeaconInfoSettings build() {
            return new BeaconInfoSettings(batteryLevel, hardware, firmware, broadcastingPower,
                    advertisingIntervalMillis, basicPowerMode, smartPowerMode, conditionalBroadcasting, broadcastingScheme,
                    isUpToDate, eddystoneNamespace, eddystoneInstance, eddystoneUrl, secure);
        }
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match BeaconInfoSettings(Parcel) exactly, since a Parcel holds no
     * field names and a mismatch shifts every later value. Boxed values use writeValue, which
     * records a type tag so null can be restored; strings use writeString, which also handles
     * null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.batteryLevel);
        dest.writeString(this.hardware);
        dest.writeString(this.firmware);
        // Enum fields are stored as ordinals with -1 for null, so adding or reordering constants
        // in these enums changes how previously written parcels decode.
        dest.writeInt(this.broadcastingPower == null ? -1 : this.broadcastingPower.ordinal());
        dest.writeValue(this.advertisingIntervalMillis);
        dest.writeValue(this.basicPowerMode);
        dest.writeValue(this.smartPowerMode);
        dest.writeInt(this.conditionalBroadcasting == null ? -1 : this.conditionalBroadcasting.ordinal());
        // The same null-to-minus-one rule as the two enum writes above, only with the ternary
        // condition inverted.
        dest.writeInt(this.broadcastingScheme != null ? this.broadcastingScheme.ordinal() : -1);
        dest.writeValue(this.isFirmwareUpToDate);
        dest.writeString(this.eddystoneNamespace);
        dest.writeString(this.eddystoneInstance);
        dest.writeString(this.eddystoneUrl);
        dest.writeValue(this.secure);
    }

    /**
     * Reads fields back in the write order; each enum is restored from its ordinal, with -1
     * becoming null.
     */
    protected BeaconInfoSettings(Parcel in) {
        this.batteryLevel = (Integer) in.readValue(Integer.class.getClassLoader());
        this.hardware = in.readString();
        this.firmware = in.readString();
        int tmpBroadcastingPower = in.readInt();
        // Example: a stored 0 yields BroadcastingPower.values()[0], the first declared constant; a
        // number outside the current enum's range throws ArrayIndexOutOfBoundsException.
        this.broadcastingPower = tmpBroadcastingPower == -1 ? null : BroadcastingPower.values()[tmpBroadcastingPower];
        this.advertisingIntervalMillis = (Integer) in.readValue(Integer.class.getClassLoader());
        this.basicPowerMode = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.smartPowerMode = (Boolean) in.readValue(Boolean.class.getClassLoader());
        int tmpConditionalBroadcasting = in.readInt();
        this.conditionalBroadcasting = tmpConditionalBroadcasting == -1 ? null : ConditionalBroadcasting.values()[tmpConditionalBroadcasting];
        int tmpBroadcastingScheme = in.readInt();
        // The same decoding as for broadcastingPower and conditionalBroadcasting, applied to
        // BroadcastingScheme.
        this.broadcastingScheme = tmpBroadcastingScheme == -1 ? null : BroadcastingScheme.values()[tmpBroadcastingScheme];
        this.isFirmwareUpToDate = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.eddystoneNamespace = in.readString();
        this.eddystoneInstance = in.readString();
        this.eddystoneUrl = in.readString();
        this.secure = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Required by Android's Parcelable contract; BeaconInfo reaches it through readParcelable when
     * rebuilding its settings field.
     */
    public static final Creator<BeaconInfoSettings> CREATOR = new Creator<BeaconInfoSettings>() {
        public BeaconInfoSettings createFromParcel(Parcel source) {
            return new BeaconInfoSettings(source);
        }

        public BeaconInfoSettings[] newArray(int size) {
            return new BeaconInfoSettings[size];
        }
    };
}
