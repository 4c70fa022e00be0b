/*
 * Describes one firmware build from the cloud and moves it between Android components as a
 * Parcelable. Gson fills the final fields through @SerializedName, whose JSON keys differ from the
 * field names: "version" feeds software, "location" feeds url and "firmware_app_version" feeds
 * application. The private Parcel constructor must read the nine strings in exactly the order
 * writeToParcel writes them, so adding or reordering a field means changing both together.
 */
package com.estimote.coresdk.cloud.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

public class DeviceFirmware implements Parcelable {

    @SerializedName("version")
    public final String software;
    @SerializedName("hardware")
    public final String hardware;
    @SerializedName("location")
    public final String url;
    @SerializedName("change_log")
    public final String changelog;
    @SerializedName("date")
    public final String date;
    @SerializedName("hash")
    public final String hash;
    @SerializedName("softdevice_version")
    public final String softdevice;
    @SerializedName("bootloader_version")
    public final String bootloader;
    @SerializedName("firmware_app_version")
    public final String application;

    public DeviceFirmware(String software, String hardware, String url, String changelog, String date, String hash, String softdevice, String bootloader, String application) {
        this.software = software;
        this.hardware = hardware;
        this.url = url;
        this.changelog = changelog;
        this.date = date;
        this.hash = hash;
        this.softdevice = softdevice;
        this.bootloader = bootloader;
        this.application = application;
    }

    /**
     * Short form for when only version data is known: the five descriptive fields become empty
     * strings rather than null, and application repeats software, so new DeviceFirmware(s, h,
     * b).application equals s.
     */
    public DeviceFirmware(String software, String hardware, String bootloader) {
        this.software = software;
        this.hardware = hardware;
        this.url = "";
        this.changelog = "";
        this.date = "";
        this.hash = "";
        this.softdevice = "";
        this.bootloader = bootloader;
        this.application = software;
    }

    @Override
    public String toString() {
        return "Firmware{" +
                "software='" + software + '\'' +
                ", hardware='" + hardware + '\'' +
                ", url='" + url + '\'' +
                ", changelog='" + changelog + '\'' +
                ", date='" + date + '\'' +
                ", hash='" + hash + '\'' +
                ", softdevice='" + softdevice + '\'' +
                ", bootloader='" + bootloader + '\'' +
                ", application='" + application + '\'' +
                '}';
    }

    /**
     * Reads back in the order written below; a mismatch shifts every later string into the wrong
     * field without raising any error.
     */
    private DeviceFirmware(Parcel source) {
        this.software = source.readString();
        this.hardware = source.readString();
        this.url = source.readString();
        this.changelog = source.readString();
        this.date = source.readString();
        this.hash = source.readString();
        this.softdevice = source.readString();
        this.bootloader = source.readString();
        this.application = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.software);
        dest.writeString(this.hardware);
        dest.writeString(this.url);
        dest.writeString(this.changelog);
        dest.writeString(this.date);
        dest.writeString(this.hash);
        dest.writeString(this.softdevice);
        dest.writeString(this.bootloader);
        dest.writeString(this.application);
    }

    @Override
    public int describeContents() {
        // Zero because the object holds only strings and no file descriptors.
        return 0;
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild instances from a
     * Parcel; newArray only allocates the typed array.
     */
    public static final Parcelable.Creator<DeviceFirmware> CREATOR = new Parcelable.Creator<DeviceFirmware>() {
        @Override
        public DeviceFirmware createFromParcel(Parcel source) {
            return new DeviceFirmware(source);
        }

        @Override
        public DeviceFirmware[] newArray(int size) {
            return new DeviceFirmware[size];
        }
    };

}
