/*
 * Holds one firmware release as five final strings, filled by Gson from the JSON keys (rescue_url
 * feeds rescueUrl) and passed between Android components as a Parcelable. The Parcel constructor
 * and writeToParcel both use the order software, hardware, url, rescueUrl, changelog, and must
 * stay in step.
 */
package com.estimote.coresdk.cloud.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

public class Firmware implements Parcelable {

    @SerializedName("software")
    public final String software;
    @SerializedName("hardware")
    public final String hardware;
    @SerializedName("url")
    public final String url;
    @SerializedName("rescue_url")
    public final String rescueUrl;
    @SerializedName("changelog")
    public final String changelog;

    public Firmware(String software, String hardware, String url, String rescueUrl, String changelog) {
        this.software = software;
        this.hardware = hardware;
        this.url = url;
        this.rescueUrl = rescueUrl;
        this.changelog = changelog;
    }

    @Override
    public String toString() {
        return "Firmware{" +
                "software='" + software + '\'' +
                ", hardware='" + hardware + '\'' +
                ", url='" + url + '\'' +
                ", rescueUrl='" + rescueUrl + '\'' +
                ", changelog='" + changelog + '\'' +
                '}';
    }

    /**
     * Private, so unparcelling goes only through CREATOR; reading out of order would swap strings
     * silently.
     */
    private Firmware(Parcel source) {
        this.software = source.readString();
        this.hardware = source.readString();
        this.url = source.readString();
        this.rescueUrl = source.readString();
        this.changelog = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.software);
        dest.writeString(this.hardware);
        dest.writeString(this.url);
        dest.writeString(this.rescueUrl);
        dest.writeString(this.changelog);
    }

    @Override
    public int describeContents() {
        // Zero because the object holds only strings and no file descriptors.
        return 0;
    }

    /**
     * Android finds this public static CREATOR field by name when rebuilding a Firmware; newArray
     * only sizes the typed array.
     */
    public static final Creator<Firmware> CREATOR = new Creator<Firmware>() {
        @Override
        public Firmware createFromParcel(Parcel source) {
            return new Firmware(source);
        }

        @Override
        public Firmware[] newArray(int size) {
            return new Firmware[size];
        }
    };

}
