/*
 * Pairs an Android NdefRecord with an NfcRecordType tag and is the base for the application, URI
 * and unknown record kinds. Subclasses pass both values up through the protected constructor. The
 * static factories build the two typed kinds, and the settings mapping reads the type tag.
 */
package com.estimote.mgmtsdk.feature.nfc;

import android.annotation.TargetApi;
import android.nfc.NdefRecord;
import android.os.Build;

import com.estimote.coresdk.cloud.model.NfcRecordType;
import com.estimote.mgmtsdk.feature.nfc.internal.EstimoteNdefApplicationRecord;
import com.estimote.mgmtsdk.feature.nfc.internal.EstimoteNdefUriRecord;

@TargetApi (Build.VERSION_CODES.JELLY_BEAN_MR2)
public class EstimoteNdefRecord {
    private final NfcRecordType recordType;
    private final NdefRecord ndefRecord;

    protected EstimoteNdefRecord(NfcRecordType recordType, NdefRecord ndefRecord) {
        this.recordType = recordType;
        this.ndefRecord = ndefRecord;
    }

    // Builds a new NdefRecord from the stored record's TNF, type, ID and payload on each call, so
    // callers get a separate object rather than the one held here.
    public NdefRecord getNdefRecord() {
        return new NdefRecord(ndefRecord.getTnf(), ndefRecord.getType(), ndefRecord.getId(), ndefRecord.getPayload());
    }

    public NfcRecordType getRecordType() {
        return recordType;
    }

    public static EstimoteNdefApplicationRecord createApplicationRecord(String packageName) {
        return new EstimoteNdefApplicationRecord(packageName);
    }

    public static EstimoteNdefUriRecord createUriRecord(String uriString) {
        return new EstimoteNdefUriRecord(uriString);
    }

    // Equality needs exactly the same class plus an equal type tag and NdefRecord. Subclass fields
    // such as a package name are not compared, and hashCode uses the same two fields.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EstimoteNdefRecord that = (EstimoteNdefRecord) o;

        if (recordType != that.recordType) return false;
        return ndefRecord != null ? ndefRecord.equals(that.ndefRecord) : that.ndefRecord == null;

    }

    @Override
    public int hashCode() {
        int result = recordType != null ? recordType.hashCode() : 0;
        result = 31 * result + (ndefRecord != null ? ndefRecord.hashCode() : 0);
        return result;
    }
}
