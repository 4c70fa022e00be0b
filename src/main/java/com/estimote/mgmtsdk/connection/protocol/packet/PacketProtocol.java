/*
 * Implements the register protocol over one GATT service, using a write characteristic for
 * requests and a read characteristic whose notifications carry responses. processServices must run
 * first: it finds both characteristics, subscribes to the read one and feeds each notified value
 * into a PacketProcessor. Writes go out as a packet chain sent one packet after another, while
 * reads send a single header packet. Both register a one-shot listener on the processor, which
 * completes the caller's callback when the reassembled response arrives. Device-pushed NOTIFY
 * responses are routed by register to callbacks kept in notifications.
 */
package com.estimote.mgmtsdk.connection.protocol.packet;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Build;

import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.coresdk.connection.gatt.GattError;
import com.estimote.coresdk.repackaged.guava.Objects;
import com.estimote.mgmtsdk.common.exceptions.BluetoothException;
import com.estimote.mgmtsdk.common.exceptions.OperationException;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class PacketProtocol implements Protocol<Short> {

    private static final UUID ESTIMOTE_SERVICE = UUID.fromString("6C371000-D2CC-11E4-9A1F-0002A5D5C51B");
    private static final UUID READ_CHAR_UUID = UUID.fromString("6C371002-D2CC-11E4-9A1F-0002A5D5C51B");
    private static final UUID WRITE_CHAR_UUID = UUID.fromString("6C371001-D2CC-11E4-9A1F-0002A5D5C51B");

    private BluetoothGattCharacteristic writeChar, readChar;
    private PacketProcessor packetProcessor = new PacketProcessor();
    /**
     * Callbacks for NOTIFY responses keyed by register id, looked up by the notifications listener
     * set in processServices.
     */
    private Map<Short, ReadCallback> notifications = new HashMap<>();

    @Override
    public boolean processServices(BlueRock rock, List<BluetoothGattService> services) {
        BluetoothGattService estimoteService = null;
        for (BluetoothGattService service : services) {
            if (Objects.equal(ESTIMOTE_SERVICE, service.getUuid())) {
                estimoteService = service;
                break;
            }
        }
        if (estimoteService == null) {
            L.w("Estimote Service not found on device");
            return false;
        }

        readChar = estimoteService.getCharacteristic(READ_CHAR_UUID);
        if (readChar == null) {
            L.w("Read characteristic not found");
            return false;
        }

        writeChar = estimoteService.getCharacteristic(WRITE_CHAR_UUID);
        if (writeChar == null) {
            L.w("Write characteristic not found");
            return false;
        }

        if (rock == null) {
            L.w("BlueRock is null. DeviceConnection was probably closed.");
            return false;
        }

        // Clears existing subscriptions on the read characteristic, then subscribes so that every
        // value it notifies is handed to the packet processor.
        rock.disableAllNotifications(readChar);
        rock.notifyCharacteristic(readChar, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
            @Override
            public void onSuccess(BluetoothGattCharacteristic data) {
                packetProcessor.dataReceived(data.getValue());
            }

            @Override
            public void onFailure(GattError error, int status) {
                L.e("Unable to register for READ characteristic", new BluetoothException(error, status));
            }
        });

        // NOTIFY responses land here whatever their register; those with no callback in
        // notifications are dropped, and errors are only logged.
        packetProcessor.setNotificationsListener(new PacketProcessor.PacketListener() {
            @Override
            public void onPacketReceived(int registerId, byte[] data, Set<Packet.StatusType> statuses) {
                // Cast back to short because notifications is keyed by the Short register id of
                // PropertyId.
                ReadCallback startNotificationsCallback = notifications.get((short) registerId);
                if (startNotificationsCallback != null) {
                    startNotificationsCallback.onSuccess(data);
                }
            }

            @Override
            public void onDeviceError(int registerId, byte errorCode, Packet.StatusType type) {
                L.e("Device status " + type + " code=" + errorCode);
            }

            @Override
            public void onPacketError(PacketError error) {
                L.e("Packet status " + error);
            }
        });
        return true;
    }

    @Override
    public void onDisconnected(BlueRock blueRock) {
        // Resetting drops pending read and write listeners without calling them, so their
        // callbacks never complete.
        blueRock.disableAllNotifications(readChar);
        packetProcessor.reset();
    }

    @Override
    public void writeProperty(final BlueRock blueRock, final PropertyId<Short> propertyId, byte[] data, final WriteCallback callback) {
        Preconditions.checkNotNull(data, "Data cannot be null");
        Preconditions.checkNotNull(propertyId, "Property cannot be null");
        List<byte[]> packets = packetProcessor.createPacketChain(Packet.PacketType.WRITE, propertyId.id, data);
        final Queue<byte[]> packetQueue = new LinkedList<>(packets);
        packetProcessor.setPacketListener(propertyId.id, new PacketProcessor.PacketListener() {
            @Override
            public void onPacketReceived(int registerId, byte[] data, Set<Packet.StatusType> statuses) {
                callback.onSuccess(statuses);
            }

            @Override
            public void onDeviceError(int registerId, byte errorCode, Packet.StatusType statusType) {
                callback.onFailure(new OperationException(statusType, registerId));
            }

            @Override
            public void onPacketError(PacketError error) {
                callback.onFailure(new PacketException(error, propertyId.id));
            }
        });
        sendPacket(blueRock, packetQueue, callback);
    }

    /**
     * Sends packets strictly one at a time: each successful write triggers the next, and the
     * recursion ends when the queue is empty. A failed write reports a BluetoothException, and the
     * remaining packets are never sent.
     */
    private void sendPacket(final BlueRock blueRock, final Queue<byte[]> packetsQueue, final WriteCallback callback) {
        if (packetsQueue.isEmpty()) {
            return;
        }
        byte[] nthPacket = packetsQueue.poll();
        // writeChar is shared by all requests, so its value is set right before each write.
        writeChar.setValue(nthPacket);
        blueRock.writeCharacteristicNoResponse(writeChar, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
            @Override
            public void onSuccess(BluetoothGattCharacteristic data) {
                sendPacket(blueRock, packetsQueue, callback);
            }

            @Override
            public void onFailure(GattError error, int status) {
                callback.onFailure(new BluetoothException(error, status));
            }
        });
    }

    @Override
    public void readProperty(BlueRock blueRock, final PropertyId<Short> id, final ReadCallback callback) {
        byte[] bytes = packetProcessor.assemblePacket(Packet.PacketType.READ, id.id, (byte) 0, (byte) 0, new byte[0], 0, 0);
        writeChar.setValue(bytes);
        packetProcessor.setPacketListener(id.id, new PacketProcessor.PacketListener() {
            @Override
            public void onPacketReceived(int registerId, byte[] data, Set<Packet.StatusType> statuses) {
                callback.onSuccess(data);
            }

            // Here id is the int register from the response and hides the PropertyId parameter;
            // onPacketError below uses the outer id.
            @Override
            public void onDeviceError(int id, byte errorCode, Packet.StatusType statusType) {
                L.e("Device status " + statusType + " code = " + errorCode);
                callback.onFailure(new OperationException(statusType, id));
            }

            @Override
            public void onPacketError(PacketError error) {
                L.e("Packet status " + error);
                callback.onFailure(new PacketException(error, id.id));
            }
        });
        blueRock.writeCharacteristicNoResponse(writeChar, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
            @Override
            public void onFailure(GattError error, int status) {
                callback.onFailure(new BluetoothException(error, status));
            }

            @Override
            public void onSuccess(BluetoothGattCharacteristic data) {

            }
        });
    }

    @Override
    public void setPropertyListener(BlueRock blueRock, PropertyId<Short> id, ReadCallback callback) {
        // Only stores the callback without sending anything to the device; a second callback for
        // the same register replaces the first.
        notifications.put(id.id, callback);
    }

    @Override
    public void removePropertyListener(BlueRock blueRock, PropertyId<Short> id) {
        notifications.remove(id.id);
    }

    @Override
    public boolean isAvailable(PropertyId<Short> id) {
        // Every property counts as available over this protocol.
        return true;
    }
}
