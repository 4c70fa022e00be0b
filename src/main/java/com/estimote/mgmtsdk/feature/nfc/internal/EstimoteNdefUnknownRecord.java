/*
 * Holds any NdefRecord that discoverRecord cannot map to an application or URI record, under the
 * type tag passed in; discoverRecord passes UNKNOWN.
 */
package com.estimote.mgmtsdk.feature.nfc.internal;

import android.nfc.NdefRecord;

import com.estimote.coresdk.cloud.model.NfcRecordType;
import com.estimote.mgmtsdk.feature.nfc.EstimoteNdefRecord;

public class EstimoteNdefUnknownRecord extends EstimoteNdefRecord {

    public EstimoteNdefUnknownRecord(NfcRecordType recordType, NdefRecord ndefRecord) {
        super(recordType, ndefRecord);
    }
}
