/*
 * Wraps an Android application record built from a package name and tags it ANDROID_PACKAGE. It
 * keeps the name as given, so the settings mapping can store it without reading it back from the
 * payload.
 */
package com.estimote.mgmtsdk.feature.nfc.internal;

import android.annotation.TargetApi;
import android.nfc.NdefRecord;
import android.os.Build;

import com.estimote.coresdk.cloud.model.NfcRecordType;
import com.estimote.mgmtsdk.feature.nfc.EstimoteNdefRecord;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class EstimoteNdefApplicationRecord extends EstimoteNdefRecord {

    private final String packageName;

    public EstimoteNdefApplicationRecord(String packageName) {
        super(NfcRecordType.ANDROID_PACKAGE, NdefRecord.createApplicationRecord(packageName));
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
