/*
 * Narrows BeaconParser by keeping a parsed Beacon only when EstimoteBeacons.isSecureUUID accepts
 * it, and returning null otherwise.
 */
package com.estimote.coresdk.recognition.internal.parsers;

import com.estimote.coresdk.recognition.internal.estimators.caches.RssiCache;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.recognition.utils.EstimoteBeacons;

public class SecureBeaconParser extends BeaconParser {
    public SecureBeaconParser(RssiCache rssiCache, Listener<Beacon> listener) {
        super(rssiCache, listener);
    }

    @Override
    public Beacon tryParse(UnparsedScanRecord packet) {
        final Beacon parsed = super.tryParse(packet);
        // The base result may be null when the base parser rejects the record, and it is passed to
        // isSecureUUID unchanged.
        if (EstimoteBeacons.isSecureUUID(parsed)) {
            return parsed;
        } else {
            return null;
        }
    }
}
