package com.estimote.mgmtsdk.feature.nfc;

import android.annotation.TargetApi;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Build;

import java.util.Arrays;

/**
 * Holds one or more non-null records in order. The order matters both for equals and for the
 * encoded bytes.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class EstimoteNdefMessage {

    private final EstimoteNdefRecord[] records;

    /**
     * Creates an {@link EstimoteNdefMessage}.
     *
     * @param record the first record in the message.
     * @param records optional subsequent records.
     */
    public EstimoteNdefMessage(
            EstimoteNdefRecord record,
            EstimoteNdefRecord... records) {
        if (record == null) {
            throw new NullPointerException("record cannot be null");
        }
        for (EstimoteNdefRecord r : records) {
            if (r == null) {
                throw new NullPointerException("record cannot be null");
            }
        }
        // The first record and the varargs are copied into one new array, so later changes to the
        // caller's varargs array do not reach this message.
        this.records = new EstimoteNdefRecord[1 + records.length];
        this.records[0] = record;
        System.arraycopy(records, 0, this.records, 1, records.length);
    }

    /**
     * Creates an {@link EstimoteNdefMessage}.
     *
     * @param records one or more records.
     */
    public EstimoteNdefMessage(EstimoteNdefRecord[] records) {
        // An empty array is rejected, so every message has at least one record.
        if (records.length < 1) {
            throw new IllegalArgumentException("must have at least one record");
        }
        for (EstimoteNdefRecord r : records) {
            if (r == null) {
                throw new NullPointerException("records cannot contain null");
            }
        }
        this.records = records;
    }

    /**
     * Returns the records inside this message.
     */
    public EstimoteNdefRecord[] getRecords() {
        // Returns a fresh array on each call, so changing it does not alter this message's
        // records.
        EstimoteNdefRecord[] clonedArray = new EstimoteNdefRecord[records.length];
        System.arraycopy(records, 0, clonedArray, 0, records.length);
        return clonedArray;
    }

    /**
     * Converts this {@link EstimoteNdefMessage} to {@link NdefMessage}
     *
     * @return the equivalent {@link NdefMessage}.
     */
    public NdefMessage toNdefMessage() {
        NdefRecord ndefRecords[] = new NdefRecord[this.records.length];
        for (int i=0; i<records.length; i++) {
            ndefRecords[i] = records[i].getNdefRecord();
        }

        return new NdefMessage(ndefRecords);
    }

    /**
     * Returns the size of this {@link EstimoteNdefMessage}
     *
     * @return size of the encoded message in bytes.
     */
    public int getSize() {
        // Encodes the whole message on every call. This is the same length that
        // NfcUtils.wrapNdefMessage checks against the register capacity.
        return toNdefMessage().getByteArrayLength();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EstimoteNdefMessage message = (EstimoteNdefMessage) o;

        // Equal only when both messages hold equal records in the same order.
        return Arrays.equals(records, message.records);

    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(records);
    }
}
