/*
 * Holds an Eddystone EID value plus, once resolved, the beacon name, description and attachments
 * copied from a Google beacon info record. The constructors build either a resolved instance, from
 * explicit fields or from a non-null BeaconInfo, or an unresolved one that keeps only the EID and
 * leaves name, description and attachment list null. Equality and hashing use the EID, name,
 * description and resolved flag but not the attachments. The object round-trips through an Android
 * Parcel: writeToParcel and the Parcel constructor handle the fields in the same order, and nested
 * AttachmentInfo items use their own CREATOR.
 */
package com.estimote.coresdk.recognition.packets;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.coresdk.cloud.google.model.Beacons;

import java.util.ArrayList;
import java.util.List;

/**
 * An Eddystone EID packet, contains Eddystone EID value and, if the packet is resolved, Google Beacon Info.
 */
public class EddystoneEID implements Parcelable {

    public final String eid;
    public final String beaconName;
    public final String description;
    public final List<AttachmentInfo> attachmentInfos;
    /**
     * Becomes true in the full constructor only when the caller passes true, or in the BeaconInfo
     * constructor when beaconInfo is non-null; callers read it through isResolved().
     */
    private final boolean isResolved;

    public EddystoneEID(String eid, String beaconName, String description, List<AttachmentInfo> attachmentInfos, boolean isResolved) {
        this.eid = eid;
        this.beaconName = beaconName;
        this.description = description;
        this.attachmentInfos = attachmentInfos;
        this.isResolved = isResolved;
    }

    public EddystoneEID(String eid) {
        this.eid = eid;
        this.beaconName = null;
        this.description = null;
        this.attachmentInfos = null;
        this.isResolved = false;
    }

    /**
     * A null beaconInfo yields the same state as the EID-only constructor; otherwise each Google
     * attachment is copied, in order, into a new AttachmentInfo of this class and the result is
     * marked resolved.
     */
    public EddystoneEID(String eid, Beacons.BeaconInfo beaconInfo) {
        if (beaconInfo != null) {
            this.eid = eid;
            this.beaconName = beaconInfo.beaconName;
            this.description = beaconInfo.description;
            this.attachmentInfos = new ArrayList<AttachmentInfo>();
            for (Beacons.AttachmentInfo attachment : beaconInfo.attachmentInfo) {
                attachmentInfos.add(new AttachmentInfo(attachment.namespacedType, attachment.data));
            }
            this.isResolved = true;
        } else {
            this.eid = eid;
            this.beaconName = null;
            this.description = null;
            this.attachmentInfos = null;
            this.isResolved = false;
        }
    }

    /**
     * Returns false both for an unresolved instance, whose list is null, and for one rebuilt from
     * a Parcel with no attachments, whose list is empty but non-null.
     */
    public boolean hasAttachments() {
        return this.attachmentInfos != null && !this.attachmentInfos.isEmpty();
    }

    public boolean isResolved() {
        return isResolved;
    }

    @Override
    public String toString() {
        // Only the first attachment is printed, or the text 0 when there are none, so a list of
        // three attachments shows just one entry.
        return "EddystoneEID{" +
                "eid='" + eid + '\'' +
                ", beaconName='" + beaconName + '\'' +
                ", description='" + description + '\'' +
                ", attachmentInfos=" + (hasAttachments() ? attachmentInfos.get(0) : "0") +
                ", isResolved=" + isResolved +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EddystoneEID that = (EddystoneEID) o;

        if (isResolved != that.isResolved) return false;
        // The EID is compared without a null check, so equals and hashCode both expect a non-null
        // eid; name and description may be null and then match only another null.
        if (!eid.equals(that.eid)) return false;
        if (beaconName != null ? !beaconName.equals(that.beaconName) : that.beaconName != null)
            return false;
        return !(description != null ? !description.equals(that.description) : that.description != null);

    }

    @Override
    public int hashCode() {
        // Uses the 31-multiplier scheme over the same four fields that equals compares;
        // attachments stay out of both so that equal objects always share a hash.
        int result = eid.hashCode();
        result = 31 * result + (beaconName != null ? beaconName.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (isResolved ? 1 : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order eid, name, description, attachment list, resolved flag must match the reads in
        // the Parcel constructor exactly.
        dest.writeString(this.eid);
        dest.writeString(this.beaconName);
        dest.writeString(this.description);
        dest.writeTypedList(this.attachmentInfos);
        // Written as a boxed Boolean through writeValue, then read back with readValue and
        // unboxed.
        dest.writeValue(this.isResolved);
    }

    protected EddystoneEID(Parcel in) {
        this.eid = in.readString();
        this.beaconName = in.readString();
        this.description = in.readString();
        // The list is created before reading, so after unparceling attachmentInfos is never null
        // even if the original was; readTypedList fills it through AttachmentInfo.CREATOR.
        this.attachmentInfos = new ArrayList<AttachmentInfo>();
        in.readTypedList(attachmentInfos, AttachmentInfo.CREATOR);
        this.isResolved = (Boolean) in.readValue(null);
    }

    public static final Parcelable.Creator<EddystoneEID> CREATOR = new Parcelable.Creator<EddystoneEID>() {
        public EddystoneEID createFromParcel(Parcel source) {
            return new EddystoneEID(source);
        }

        public EddystoneEID[] newArray(int size) {
            return new EddystoneEID[size];
        }
    };

    /**
     * A namespaced type and its data string, both nullable; equals and hashCode cover both fields,
     * and two nulls count as equal.
     */
    public static class AttachmentInfo implements Parcelable {

        public final String namespacedType;
        public final String data;

        public AttachmentInfo(String namespacedType, String data) {
            this.namespacedType = namespacedType;
            this.data = data;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AttachmentInfo that = (AttachmentInfo) o;

            if (namespacedType != null ? !namespacedType.equals(that.namespacedType) : that.namespacedType != null)
                return false;
            return !(data != null ? !data.equals(that.data) : that.data != null);

        }

        @Override
        public int hashCode() {
            int result = namespacedType != null ? namespacedType.hashCode() : 0;
            result = 31 * result + (data != null ? data.hashCode() : 0);
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must stay in step with the AttachmentInfo Parcel constructor, which reads the type
            // first and the data second.
            dest.writeString(this.namespacedType);
            dest.writeString(this.data);
        }

        protected AttachmentInfo(Parcel in) {
            this.namespacedType = in.readString();
            this.data = in.readString();
        }

        public static final Parcelable.Creator<AttachmentInfo> CREATOR = new Parcelable.Creator<AttachmentInfo>() {
            public AttachmentInfo createFromParcel(Parcel source) {
                return new AttachmentInfo(source);
            }

            public AttachmentInfo[] newArray(int size) {
                return new AttachmentInfo[size];
            }
        };
    }
}
