/*
 * Builds a new Estimote NDEF message in which every record of the given type is replaced by one
 * new record made from data. All other records of the old message are kept in their original
 * order.
 */
package com.estimote.apps.main.utils;

import com.estimote.coresdk.cloud.model.NfcRecordType;
import com.estimote.mgmtsdk.feature.nfc.EstimoteNdefMessage;
import com.estimote.mgmtsdk.feature.nfc.EstimoteNdefRecord;
import com.estimote.mgmtsdk.feature.nfc.internal.EstimoteNdefApplicationRecord;
import com.estimote.mgmtsdk.feature.nfc.internal.EstimoteNdefUriRecord;

import java.util.LinkedList;
import java.util.List;

public class EstimoteNfcHelper {

    public static EstimoteNdefMessage replaceWith(NfcRecordType nfcRecordType, EstimoteNdefMessage estimoteNdefMessage, String data) {
        // A null message counts as empty, so the result holds only the new record.
        EstimoteNdefRecord[] existingRecords = estimoteNdefMessage != null ? estimoteNdefMessage.getRecords() : new EstimoteNdefRecord[0];
        List<EstimoteNdefRecord> updatedRecords = new LinkedList<>();
        for (EstimoteNdefRecord existingRecord : existingRecords) {
            if (existingRecord.getRecordType() != nfcRecordType) {
                updatedRecords.add(existingRecord);
            }
        }
        EstimoteNdefRecord newRecord = null;
        // Only ANDROID_PACKAGE and URI create a record. For any other type newRecord stays null
        // and is passed as such, so records of that type are dropped and nothing replaces them.
        switch (nfcRecordType) {
            case ANDROID_PACKAGE:
                newRecord = new EstimoteNdefApplicationRecord(data);
                break;
            case URI:
                newRecord = new EstimoteNdefUriRecord(data);
                break;
            default:
                break;
        }
        EstimoteNdefRecord[] records = new EstimoteNdefRecord[updatedRecords.size()];
        updatedRecords.toArray(records);

        // The new record is passed first and the kept records follow as the array.
        return new EstimoteNdefMessage(newRecord, records);
    }
}
