/*
 * Turns NFC NDEF tags into a ConfigurableDevice and controls foreground dispatch so that the
 * running activity receives those tags. listenForNfc and stopListenForNfc are meant to bracket the
 * time the same activity is in the foreground, as Android requires for foreground dispatch. The
 * intent delivered while listening goes to getDeviceFromIntent, which scans its messages for an
 * Estimote id record and a MAC record. On a device without an NFC adapter both listen calls return
 * without doing anything.
 */
package com.estimote.apps.main.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.os.PatternMatcher;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.DeviceType;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;

import java.nio.charset.Charset;

public class NfcHelper {

    /**
     * External-type record names; a record's type bytes are compared with "estimote.com:id" and
     * "estimote.com:mac".
     */
    private static final String ESTIMOTE_TYPE = "estimote.com:";
    private static final String DEVICE_ID = ESTIMOTE_TYPE + "id";
    private static final String MAC_ADDRESS = ESTIMOTE_TYPE + "mac";

    public static ConfigurableDevice getDeviceFromIntent(Intent intent) {
        // Intents with any other action return null without reading extras.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (messages != null) {
                // The first message that yields a device wins and later messages are ignored.
                for (int i = 0; i < messages.length; i++) {
                    NdefMessage ndefMessage = (NdefMessage) messages[i];
                    ConfigurableDevice configurableDevice = getDeviceFromNdefMessage(ndefMessage);
                    if (configurableDevice != null) {
                        return configurableDevice;
                    }
                }
            }
        }
        return null;
    }

    public static ConfigurableDevice getDeviceFromNdefMessage(NdefMessage ndefMessage) {
        DeviceId deviceId = null;
        MacAddress macAddress = null;
        // If a message holds several records of the same type, the last one overwrites earlier
        // ones.
        for (NdefRecord record : ndefMessage.getRecords()) {
            if (record.getTnf() == NdefRecord.TNF_EXTERNAL_TYPE) {
                // The type bytes are decoded as ASCII so they can be compared with the string
                // constants.
                String type = new String(record.getType(), Charset.forName("ascii"));
                if (DEVICE_ID.equals(type)) {
                    deviceId = DeviceId.fromBytes(record.getPayload());
                } else if (MAC_ADDRESS.equals(type)) {
                    // MAC address payload is stored in reversed byte order
                    byte[] payload = new byte[record.getPayload().length];
                    // For example, a six-byte payload p0..p5 is copied as p5..p0 before
                    // MacAddress.fromBytes reads it.
                    for (int i = 0; i < payload.length; i++) {
                        payload[i] = record.getPayload()[payload.length - i - 1];
                    }
                    macAddress = MacAddress.fromBytes(payload);
                }
            }
        }
        // Both records are required; if either is missing, null is returned.
        if (deviceId != null && macAddress != null) {
            // The tag supplies only the id and the MAC, so the type is fixed to LOCATION_BEACON
            // and every other field is empty, false or zero.
            return new ConfigurableDevice(DeviceType.LOCATION_BEACON, deviceId, macAddress, "", "",
                    false, false, false, 0, 0, 0L);
        }
        return null;
    }

    public static void listenForNfc(Activity activity) {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);

        if (nfcAdapter == null){
            return;
        }

        // The PendingIntent reopens the same activity class with SINGLE_TOP, so the tag intent
        // reaches the existing top instance instead of starting a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, new Intent(activity,
                activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        tech.addDataScheme("vnd.android.nfc");
        tech.addDataAuthority("ext", null);
        tech.addDataPath("/" + DEVICE_ID, PatternMatcher.PATTERN_PREFIX);
        // A null tech list leaves the intent filter alone to decide which tags are dispatched.
        nfcAdapter.enableForegroundDispatch(activity, pendingIntent, new IntentFilter[] { tech }, null);
    }

    public static void stopListenForNfc(Activity activity) {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);

        if (nfcAdapter == null){
            return;
        }
        nfcAdapter.disableForegroundDispatch(activity);
    }
}
