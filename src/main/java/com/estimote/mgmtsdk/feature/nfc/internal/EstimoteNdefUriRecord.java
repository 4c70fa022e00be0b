/*
 * Wraps a URI record built by NdefRecord.createUri and tags it URI. It keeps the original string,
 * so the cloud model stores what was passed in rather than a value decoded from the payload.
 */
package com.estimote.mgmtsdk.feature.nfc.internal;

import android.annotation.TargetApi;
import android.nfc.NdefRecord;
import android.os.Build;

import com.estimote.coresdk.cloud.model.NfcRecordType;
import com.estimote.mgmtsdk.feature.nfc.EstimoteNdefRecord;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class EstimoteNdefUriRecord extends EstimoteNdefRecord {

    private final String uriString;

    public EstimoteNdefUriRecord(String uriString) {
        super(NfcRecordType.URI, NdefRecord.createUri(uriString));
        this.uriString = uriString;
    }

    public String getUriString() {
        return uriString;
    }
}
