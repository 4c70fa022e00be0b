/*
 * Converts NDEF messages to and from the raw byte layout kept in device registers, and to and from
 * the cloud settings model. Encoding writes each record's header and fields without message-begin
 * or message-end flags. Decoding places the data between two fixed framing records built once in
 * the static block, so the Android NdefMessage parser sees a complete message, then drops those
 * two. Parsed records are mapped to application, URI or unknown kinds. The settings helpers
 * translate between those kinds and type-plus-string cloud records.
 */
package com.estimote.mgmtsdk.feature.nfc.internal;

import android.annotation.TargetApi;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Build;

import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.cloud.model.NfcRecordType;
import com.estimote.mgmtsdk.feature.nfc.EstimoteNdefMessage;
import com.estimote.mgmtsdk.feature.nfc.EstimoteNdefRecord;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NfcUtils {

    /**
     * Bits of the NDEF record header byte: message begin, message end, short record (one-byte
     * payload length) and ID length present. The low three bits hold the TNF.
     */
    private static final byte FLAG_MB = (byte) 0x80;
    private static final byte FLAG_ME = (byte) 0x40;
    private static final byte FLAG_SR = (byte) 0x10;
    private static final byte FLAG_IL = (byte) 0x08;

    private static final byte[] fakeBeginRecord;
    private static final byte[] fakeEndRecord;

    // Dummy records that wrap the raw register data
    // so it can be parsed by the standard Android API
    static {
        String bogusPackageName = "android.com:pkg";
        String bogusPackage = "com.dummy.record";

        // Each framing record is a short external-type record: header byte, type length, one-byte
        // payload length, then type and payload. That makes 3 + 15 + 16 = 34 bytes here.
        ByteBuffer beginningBuffer = ByteBuffer.allocate(3 + bogusPackageName.getBytes().length + bogusPackage.getBytes().length);
        ByteBuffer endBuffer = ByteBuffer.allocate(3 + bogusPackageName.getBytes().length + bogusPackage.getBytes().length);

        // Only the leading record carries MB and only the trailing one carries ME, so whatever
        // records sit between them parse as middle records.
        beginningBuffer.put((byte) (FLAG_MB | FLAG_SR | NdefRecord.TNF_EXTERNAL_TYPE));
        endBuffer.put((byte) (FLAG_ME | FLAG_SR | NdefRecord.TNF_EXTERNAL_TYPE));

        beginningBuffer.put((byte) bogusPackageName.getBytes().length);
        endBuffer.put((byte) bogusPackageName.getBytes().length);

        beginningBuffer.put((byte) bogusPackage.getBytes().length);
        endBuffer.put((byte) bogusPackage.getBytes().length);

        beginningBuffer.put(bogusPackageName.getBytes());
        endBuffer.put(bogusPackageName.getBytes());

        beginningBuffer.put(bogusPackage.getBytes());
        endBuffer.put(bogusPackage.getBytes());

        fakeBeginRecord = beginningBuffer.array();
        fakeEndRecord = endBuffer.array();
    }

    /**
     * Converts {@link NdefMessage} to byte array.
     *
     * @param maxSize maximal size of the output array.
     * @return       wrapped byte array.
     * @throws java.lang.IllegalArgumentException if wrapped byte array exceeds maxSize.
     */
    public static byte[] wrapNdefMessage(NdefMessage message, int maxSize) {

        // The buffer is sized from getByteArrayLength. The layout written below has the same
        // fields and lengths as the standard encoding, differing only in leaving out MB and ME.
        int ndefMessageSize = message.getByteArrayLength();

        if (ndefMessageSize > maxSize) {
            throw new IllegalArgumentException("NdefMessage size must be less than " + maxSize + " bytes. Use validate() to validate entered value.");
        }

        NdefRecord records[] = message.getRecords();

        ByteBuffer buffer = ByteBuffer.allocate(ndefMessageSize);

        for (int i=0; i<records.length; i++) {
            writeRecordToByteBuffer(records[i], buffer);
        }

        return buffer.array();
    }

    /**
     * Converts byte array to {@link NdefMessage}.
     *
     * @param data raw data from the register.
     * @return       {@link NdefMessage} matching the supplied data.
     */
    public static NdefMessage toNdefMessage(byte[] data) {
        // The framing lets the parser accept records that carry neither MB nor ME. On a parse
        // error the stack trace is printed and null is returned.
        ByteBuffer finalBuffer = ByteBuffer.allocate(fakeBeginRecord.length + data.length + fakeEndRecord.length);

        finalBuffer.put(fakeBeginRecord);
        finalBuffer.put(data);
        finalBuffer.put(fakeEndRecord);

        try {
            NdefMessage bogusMessage = new NdefMessage(finalBuffer.array());

            // Drops the first and last records, the framing ones. Empty data leaves nothing
            // between them, so the method returns null.
            NdefRecord[] bogusRecords = Arrays.copyOfRange(bogusMessage.getRecords(), 1, bogusMessage.getRecords().length - 1);

            if (bogusRecords.length == 0) {
                return null;
            }

            return new NdefMessage(bogusRecords);
        } catch (FormatException e) {
            e.printStackTrace();
        }

        return null;
    }

    private static void writeRecordToByteBuffer(NdefRecord ndefRecord, ByteBuffer buffer) {

        // Payloads under 256 bytes use the short form with a one-byte length. Larger ones get a
        // four-byte length written in ByteBuffer's default big-endian order.
        boolean isShortRecord = ndefRecord.getPayload().length < 256;
        // The ID length byte and the IL flag are written only when the ID is non-empty.
        boolean idLengthSet = ndefRecord.getId().length > 0;

        // Flag byte
        buffer.put((byte) ((idLengthSet ? FLAG_IL : 0) |
                (isShortRecord ? FLAG_SR : 0) |
                ndefRecord.getTnf()));

        // TYPE_LENGTH
        buffer.put((byte) ndefRecord.getType().length);

        // PAYLOAD_LENGTH
        if (isShortRecord) {
            buffer.put((byte) ndefRecord.getPayload().length);
        } else {
            buffer.putInt(ndefRecord.getPayload().length);
        }

        // ID_LENGTH
        if (idLengthSet) {
            buffer.put((byte) ndefRecord.getId().length);
        }

        // TYPE, ID and PAYLOAD
        buffer.put(ndefRecord.getType());
        buffer.put(ndefRecord.getId());
        buffer.put(ndefRecord.getPayload());

    }

    /**
     * Each record is mapped through discoverRecord, and the order is kept. A null message, as
     * toNdefMessage gives for an empty register, gives null.
     */
    public static EstimoteNdefMessage toEstimoteNdefMessage(NdefMessage ndefMessage) {

        EstimoteNdefRecord[] estimoteNdefRecords;

        if (ndefMessage != null) {
            estimoteNdefRecords = new EstimoteNdefRecord[ndefMessage.getRecords().length];

            for(int i=0; i<ndefMessage.getRecords().length; i++) {
                estimoteNdefRecords[i] = discoverRecord(ndefMessage.getRecords()[i]);
            }
        } else  {
            return null;
        }

        return new EstimoteNdefMessage(estimoteNdefRecords);
    }

    /**
     * An application record is recognised by TNF_EXTERNAL_TYPE with type "android.com:pkg", and
     * its payload becomes the package name. An external record with another type falls through to
     * the URI check, which needs type RTD_URI. Everything else, including other TNFs, becomes an
     * unknown record tagged UNKNOWN.
     */
    public static EstimoteNdefRecord discoverRecord(NdefRecord ndefRecord) {
        switch (ndefRecord.getTnf()) {
            case NdefRecord.TNF_EXTERNAL_TYPE:
                if (new String(ndefRecord.getType()).equals("android.com:pkg")) {
                    return new EstimoteNdefApplicationRecord(new String(ndefRecord.getPayload()));
                }
                // falls through to the URI check
            case NdefRecord.TNF_WELL_KNOWN:
                if (new String(ndefRecord.getType()).equals(new String(NdefRecord.RTD_URI))) {
                    return new EstimoteNdefUriRecord(ndefRecord.toUri().toString());
                }
        }

        return new EstimoteNdefUnknownRecord(NfcRecordType.UNKNOWN, ndefRecord);
    }

    /**
     * Expects generalSettings and its record list to be set, and an empty list gives null. Cloud
     * records other than ANDROID_PACKAGE and URI map to null and are skipped, so only the known
     * kinds are kept, in order.
     */
    public static EstimoteNdefMessage readNdefMessageFromSettings(Device.Settings settings) {
        if (settings.generalSettings.nfcRecords.size() == 0) {
            return null;
        }

        List<EstimoteNdefRecord> ndefRecords = new LinkedList<>();

        for(Device.NdefRecord cloudModelRecord : settings.generalSettings.nfcRecords) {
            EstimoteNdefRecord estimoteNdefRecord = createNdefRecordFromCloudModel(cloudModelRecord);
            if (estimoteNdefRecord != null) {
                ndefRecords.add(estimoteNdefRecord);
            }
        }

        return new EstimoteNdefMessage(ndefRecords.toArray(new EstimoteNdefRecord[ndefRecords.size()]));
    }

    /**
     * Creates missing settings containers even when value is null. It then appends one cloud
     * record per message record, keeping any records already in the list rather than replacing
     * them.
     */
    public static void writeNdefMessageToSettings(Device.Settings settings, Object value) {
        if (settings.generalSettings == null) {
            settings.generalSettings = new Device.GeneralSettings();
        }

        if (settings.generalSettings.nfcRecords == null) {
            settings.generalSettings.nfcRecords = new LinkedList<>();
        }

        if (value == null) return;

        EstimoteNdefRecord[] records = ((EstimoteNdefMessage)value).getRecords();

        for(EstimoteNdefRecord ndefRecord : records) {
            Device.NdefRecord cloudModelRecord = createCloudModelFromNdefRecord(ndefRecord);
            settings.generalSettings.nfcRecords.add(cloudModelRecord);
        }
    }

    /**
     * Returns chunk chunkNumber, clamped at the end of the data. Example: 50 bytes, chunk 3 of
     * size 16 gives bytes 48 to 50.
     */
    public static byte[] getChunkFromData(byte[] data, int chunkNumber, int chunkSize) {
        int offset = (chunkNumber * chunkSize);
        int remaining = data.length;

        return Arrays.copyOfRange(data, offset, Math.min(remaining, offset + chunkSize));
    }

    private static EstimoteNdefRecord createNdefRecordFromCloudModel(Device.NdefRecord cloudModelRecord) {
        switch (cloudModelRecord.type) {
            case ANDROID_PACKAGE: return EstimoteNdefRecord.createApplicationRecord(cloudModelRecord.data);
            case URI: return EstimoteNdefRecord.createUriRecord(cloudModelRecord.data);
            default: return null;
        }
    }

    /**
     * Unknown records keep their type tag but get an empty data string, since only application and
     * URI records carry a string to store.
     */
    private static Device.NdefRecord createCloudModelFromNdefRecord(EstimoteNdefRecord estimoteNdefRecord) {
        Device.NdefRecord cloudModelRecord = new Device.NdefRecord();

        cloudModelRecord.type = estimoteNdefRecord.getRecordType();

        if (estimoteNdefRecord instanceof EstimoteNdefApplicationRecord) {
            cloudModelRecord.data = ((EstimoteNdefApplicationRecord) estimoteNdefRecord).getPackageName();
        } else if (estimoteNdefRecord instanceof EstimoteNdefUriRecord) {
            cloudModelRecord.data = ((EstimoteNdefUriRecord) estimoteNdefRecord).getUriString();
        } else {
            cloudModelRecord.data = "";
        }

        return cloudModelRecord;
    }
}
