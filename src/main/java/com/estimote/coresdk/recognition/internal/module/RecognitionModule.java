/*
 * Declares how raw scan records enter recognition, how recognition of a packet type is switched on
 * or off, and the callback that receives each recognized packet with its timestamp.
 */
package com.estimote.coresdk.recognition.internal.module;

import com.estimote.coresdk.recognition.internal.parsers.UnparsedScanRecord;
import com.estimote.coresdk.recognition.packets.Packet;
import com.estimote.coresdk.recognition.packets.PacketType;

public interface RecognitionModule {

    void recognize(UnparsedScanRecord unparsedScanRecord);

    boolean turnOn(PacketType packetType);

    boolean turnOff(PacketType packetType);

    void setListener(Listener listener);

    interface Listener {
        void onRecognized(final Packet recognizedPacket, long timestamp);
    }
}
