/*
 * Immutable beacon record that Gson maps to JSON and Android can pass between components as a
 * Parcelable. Values come in through the constructor, Gson or the Parcel constructor, and
 * builder() turns an instance back into a mutable Builder so a modified copy can be made with
 * build(). equals and hashCode cover the same eight fields, so instances work as map keys and set
 * members. writeToParcel and the Parcel constructor must handle fields in the same order, and the
 * nested BeaconInfoSettings travels through its own Parcelable code.
 */
package com.estimote.coresdk.cloud.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class BeaconInfo implements Parcelable {

    @SerializedName("uuid")
    public final UUID uuid;
    @SerializedName("major")
    public final Integer major;
    @SerializedName("minor")
    public final Integer minor;
    @SerializedName("mac")
    public final MacAddress macAddress;
    @SerializedName("name")
    public final String name;
    @SerializedName("color")
    public final Color color;
    @SerializedName("battery_life_expectancy_in_days")
    public final Double batteryLifeExpectancyInDays;
    @SerializedName("settings")
    public final BeaconInfoSettings settings;

    public BeaconInfo(UUID uuid, Integer major, Integer minor, MacAddress macAddress, String name, Color color,
                      Double batteryLifeExpectancyInDays, BeaconInfoSettings settings) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.macAddress = macAddress;
        this.name = name;
        this.color = color;
        this.batteryLifeExpectancyInDays = batteryLifeExpectancyInDays;
        this.settings = settings;
    }

    /**
     * Quotes string-like values and leaves numbers, the color constant and the nested settings
     * unquoted, with settings printed through its own toString.
     */
    @Override
    public String toString() {
        return "BeaconInfo{" +
                "uuid='" + uuid + '\'' +
                ", major=" + major +
                ", minor=" + minor +
                ", macAddress='" + macAddress + '\'' +
                ", name='" + name + '\'' +
                ", color=" + color +
                ", batteryLifeExpectancyInDays=" + batteryLifeExpectancyInDays +
                ", settings=" + settings +
                '}';
    }

    /**
     * Requires the exact same class, then compares the eight fields one by one, treating two nulls
     * as equal and a null against a non-null as different.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BeaconInfo that = (BeaconInfo) o;

        if (uuid != null ? !uuid.equals(that.uuid) : that.uuid != null) return false;
        if (major != null ? !major.equals(that.major) : that.major != null) return false;
        if (minor != null ? !minor.equals(that.minor) : that.minor != null) return false;
        if (macAddress != null ? !macAddress.equals(that.macAddress) : that.macAddress != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        // Color is an enum, since it supports ordinal(), so identity comparison is enough and also
        // handles null on either side.
        if (color != that.color) return false;
        if (batteryLifeExpectancyInDays != null ? !batteryLifeExpectancyInDays.equals(that.batteryLifeExpectancyInDays) : that.batteryLifeExpectancyInDays != null)
            return false;
        return !(settings != null ? !settings.equals(that.settings) : that.settings != null);

    }

    /**
     * Folds each field into the result with the factor 31, using 0 for null. With only major = 5
     * set: 0, 5, 155, 4805, 148955, 4617605, 143145755, and the last step 4437518405 wraps in int
     * arithmetic to 142551109.
     */
    @Override
    public int hashCode() {
        int result = uuid != null ? uuid.hashCode() : 0;
        result = 31 * result + (major != null ? major.hashCode() : 0);
        result = 31 * result + (minor != null ? minor.hashCode() : 0);
        result = 31 * result + (macAddress != null ? macAddress.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (color != null ? color.hashCode() : 0);
        result = 31 * result + (batteryLifeExpectancyInDays != null ? batteryLifeExpectancyInDays.hashCode() : 0);
        result = 31 * result + (settings != null ? settings.hashCode() : 0);
        return result;
    }

    /**
     * Copies every field into a new Builder; settings is passed as the same reference rather than
     * rebuilt. Because the fields are final, changing the Builder never affects this instance.
     */
    public Builder builder() {
        return new Builder()
                .setUuid(uuid)
                .setMajor(major)
                .setMinor(minor)
                .setMacAddress(macAddress)
                .setName(name)
                .setColor(color)
                .setBatteryLifeExpectancy(batteryLifeExpectancyInDays)
                .setSettings(settings);
    }

    /**
     * Mutable counterpart whose public fields start as null; each setter returns the Builder so
     * calls chain, and build() can be called repeatedly to produce separate instances.
     */
    public static class Builder {
        public UUID uuid;
        public Integer major;
        public Integer minor;
        public MacAddress macAddress;
        public String name;
        public Color color;
        public Double batteryLifeExpectancy;
        public BeaconInfoSettings settings;

        public Builder setUuid(UUID uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder setMajor(Integer major) {
            this.major = major;
            return this;
        }

        public Builder setMinor(Integer minor) {
            this.minor = minor;
            return this;
        }

        public Builder setMacAddress(MacAddress macAddress) {
            this.macAddress = macAddress;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setColor(Color color) {
            this.color = color;
            return this;
        }

        public Builder setBatteryLifeExpectancy(Double batteryLifeExpectancy) {
            this.batteryLifeExpectancy = batteryLifeExpectancy;
            return this;
        }

        public Builder setSettings(BeaconInfoSettings settings) {
            this.settings = settings;
            return this;
        }

        /**
         * Passes the Builder's values in constructor order, where batteryLifeExpectancy becomes
         * batteryLifeExpectancyInDays.
         */
        public BeaconInfo build() {
            return new BeaconInfo(uuid, major, minor, macAddress, name, color, batteryLifeExpectancy, settings);
        }
    }

    /**
     * Returns 0 because nothing written to the Parcel is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read order in BeaconInfo(Parcel); adding, removing or reordering
     * a field in one place without the other shifts every later value. writeValue stores a type
     * tag with each boxed value, so null survives the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.uuid);
        dest.writeValue(this.major);
        dest.writeValue(this.minor);
        dest.writeValue(this.macAddress);
        dest.writeString(this.name);
        // Enums are written by ordinal with -1 as the null marker, so reordering the Color
        // constants changes what existing parcels decode to. Example: a constant with ordinal 2 is
        // written as 2 and read back as values()[2].
        dest.writeInt(this.color == null ? -1 : this.color.ordinal());
        dest.writeValue(this.batteryLifeExpectancyInDays);
        dest.writeParcelable(this.settings, 0);
    }

    /**
     * Reads the values back in the same order writeToParcel wrote them.
     */
    protected BeaconInfo(Parcel in) {
        this.uuid = (UUID) in.readValue(UUID.class.getClassLoader());
        this.major = (Integer) in.readValue(Integer.class.getClassLoader());
        this.minor = (Integer) in.readValue(Integer.class.getClassLoader());
        this.macAddress = (MacAddress) in.readValue(MacAddress.class.getClassLoader());
        this.name = in.readString();
        int tmpColor = in.readInt();
        // -1 restores null; any other number indexes Color.values(), so it must be a valid ordinal
        // of the current enum.
        this.color = tmpColor == -1 ? null : Color.values()[tmpColor];
        this.batteryLifeExpectancyInDays = (Double) in.readValue(Double.class.getClassLoader());
        // readParcelable locates BeaconInfoSettings.CREATOR through this class loader and rebuilds
        // the nested settings, or returns null when null was written.
        this.settings = in.readParcelable(BeaconInfoSettings.class.getClassLoader());
    }

    /**
     * Android looks up this public static field by name to recreate instances and arrays; without
     * it, readParcelable of a BeaconInfo fails.
     */
    public static final Creator<BeaconInfo> CREATOR = new Creator<BeaconInfo>() {
        public BeaconInfo createFromParcel(Parcel source) {
            return new BeaconInfo(source);
        }

        public BeaconInfo[] newArray(int size) {
            return new BeaconInfo[size];
        }
    };
}
