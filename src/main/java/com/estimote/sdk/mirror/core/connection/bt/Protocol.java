/*
 * Contract for the message protocol over a BlueRock link: BtConnection calls init, then
 * onDiscoveredServices, then sendData for each message, and disconnect or onDisconnect when the
 * link ends.
 */
package com.estimote.sdk.mirror.core.connection.bt;

import android.bluetooth.BluetoothGattService;

import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.sdk.mirror.core.connection.ConnectionListener;
import com.estimote.sdk.mirror.core.connection.Message;
import com.estimote.sdk.mirror.core.connection.OperationCallback;

import java.util.List;

public interface Protocol {
    void init(BlueRock blueRock, MessageListener messageListener);
    void onDiscoveredServices(final List<BluetoothGattService> services, ConnectionListener listener);
    void sendData(Message message, OperationCallback callback);
    void disconnect(OperationCallback callback);
    void onDisconnect();
}
