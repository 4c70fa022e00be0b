/*
 * Stores an NDEF message in a fixed list of device registers and reads it back. A write encodes
 * the message with NfcUtils.wrapNdefMessage and clears every register with an empty write. Only
 * after all clears succeed does it write the data in register-sized chunks, starting at the first
 * register. A read fetches registers one at a time from the first and collects bytes until a stop
 * condition. It then parses them with NfcUtils.toNdefMessage and toEstimoteNdefMessage.
 */
package com.estimote.mgmtsdk.feature.nfc.internal;

import android.nfc.NdefMessage;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.protocol.CompoundWriteCallback;
import com.estimote.mgmtsdk.connection.protocol.CustomReadHandler;
import com.estimote.mgmtsdk.connection.protocol.CustomWriteHandler;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.connection.protocol.packet.Packet;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.feature.nfc.EstimoteNdefMessage;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyDescriptor;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Set;

public class NfcReadWriteHandler implements CustomWriteHandler<EstimoteNdefMessage>, CustomReadHandler<EstimoteNdefMessage> {

    /**
     * Capacity is registers times register size. Example: four registers of 16 bytes give
     * MAX_DATA_SIZE 64, and a message whose encoding is longer is rejected before anything is
     * written.
     */
    private final int NUMBER_OF_REGISTERS;
    private final int REGISTER_SIZE_BYTES;
    private final int MAX_DATA_SIZE;
    private PropertyId[] nfcRegisters;

    public NfcReadWriteHandler(PropertyId[] nfcRegisters, int registerSizeBytes) {
        this.nfcRegisters = nfcRegisters;
        this.NUMBER_OF_REGISTERS = nfcRegisters.length;
        this.REGISTER_SIZE_BYTES = registerSizeBytes;
        this.MAX_DATA_SIZE = REGISTER_SIZE_BYTES * NUMBER_OF_REGISTERS;
    }

    @Override
    public void write(final DeviceConnectionInternal connection, final PropertyDescriptor<EstimoteNdefMessage> propertyDescriptor, EstimoteNdefMessage value, final CustomWriteHandlerCallback callback) {
        try {
            // wrapNdefMessage throws IllegalArgumentException when the encoding exceeds
            // MAX_DATA_SIZE. The catch below turns that into a callback failure before any
            // register is touched.
            final byte[] data = NfcUtils.wrapNdefMessage(value.toNdefMessage(), MAX_DATA_SIZE);

            // Clearing first leaves no bytes from an earlier, longer message in registers past the
            // new data. The data write sits in the success path, so it never starts after a failed
            // clear.
            resetAllRegisters(connection, NUMBER_OF_REGISTERS, new Protocol.WriteCallback() {
                @Override
                public void onSuccess(Set<Packet.StatusType> statuses) {
                    writeDataToRegisters(connection, data, REGISTER_SIZE_BYTES, new Protocol.WriteCallback() {
                        @Override
                        public void onSuccess(Set<Packet.StatusType> statuses) {
                            callback.onSuccess();
                        }

                        @Override
                        public void onFailure(DeviceConnectionException e) {
                            callback.onFailure(e);
                        }
                    });
                }

                @Override
                public void onFailure(DeviceConnectionException e) {
                    callback.onFailure(e);
                }
            });
        } catch(IllegalArgumentException e) {
            callback.onFailure(new DeviceConnectionException(e.getMessage()));
        }
    }

    @Override
    public void read(final DeviceConnectionInternal connection, final PropertyDescriptor<EstimoteNdefMessage> propertyDescriptor, final SettingCallback<EstimoteNdefMessage> callback) {
        // One read callback object carries the buffer and counters across every register read, and
        // reissues itself for each following register.
        connection.readProperty(nfcRegisters[0], createReadCallback(connection, callback));
    }

    private void resetAllRegisters(DeviceConnectionInternal connection, int numberOfRegisters, Protocol.WriteCallback callback) {
        // The compound callback is given the number of writes issued here and is shared by all of
        // them.
        CompoundWriteCallback compoundWriteCallback = new CompoundWriteCallback(numberOfRegisters, callback);

        for (int i=0; i<numberOfRegisters; i++) {
            connection.writeProperty(nfcRegisters[i], new byte[0], compoundWriteCallback);
        }
    }

    private void writeDataToRegisters(DeviceConnectionInternal connection, byte[] data, int registerSize, Protocol.WriteCallback callback) {
        // Uses only as many registers as the data needs. Example: 50 bytes with 16-byte registers
        // gives ceil(3.125) = 4 writes, with chunks 0-16, 16-32, 32-48 and 48-50.
        int numberOfRegisters = (int) Math.ceil(((double) data.length)/registerSize);

        CompoundWriteCallback compoundWriteCallback = new CompoundWriteCallback(numberOfRegisters, callback);

        for (int i=0; i<numberOfRegisters; i++) {
            connection.writeProperty(nfcRegisters[i], NfcUtils.getChunkFromData(data, i, registerSize), compoundWriteCallback);
        }
    }

    private Protocol.ReadCallback createReadCallback(final DeviceConnectionInternal connection, final SettingCallback<EstimoteNdefMessage> callback) {

        return new Protocol.ReadCallback() {
            ByteBuffer buffer = ByteBuffer.allocate(MAX_DATA_SIZE);
            int readDataSize = 0;
            int currentRegisterNumber = 0;

            @Override
            public void onFailure(DeviceConnectionException e) {
                callback.onFailure(e);
            }

            @Override
            public void onSuccess(byte[] bytes) {
                // The counter is advanced before the stop check, so it equals the registers read
                // so far and indexes the next one. Example with four 16-byte registers: reads of
                // 16, 16 and 0 bytes stop at the third with 32 bytes, and four full reads stop at
                // 64.
                currentRegisterNumber++;
                readDataSize += bytes.length;

                buffer.put(bytes);

                // Stop at an empty register, a full buffer or after the last register
                if (bytes.length == 0 || readDataSize >= MAX_DATA_SIZE || currentRegisterNumber >= nfcRegisters.length) {

                    // Only the bytes actually read are parsed. If the first register was empty,
                    // toNdefMessage gives null and the callback receives null.
                    NdefMessage ndefMessage = NfcUtils.toNdefMessage(Arrays.copyOfRange(buffer.array(), 0, readDataSize));

                    callback.onSuccess(NfcUtils.toEstimoteNdefMessage(ndefMessage));
                } else {
                    connection.readProperty(nfcRegisters[currentRegisterNumber], this);
                }


            }
        };
    }
}
