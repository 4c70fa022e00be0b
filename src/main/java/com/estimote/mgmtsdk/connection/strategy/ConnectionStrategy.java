/*
 * Contract between a connection owner and a strategy: the owner registers a ConnectionCallback,
 * then calls connect(). Progress is reported as Bluetooth connected, then connecting completed, or
 * as an error or disconnect.
 */
package com.estimote.mgmtsdk.connection.strategy;

import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.protocol.ProtocolSelector;

public interface ConnectionStrategy {

  void connect();

  void registerCallback(ConnectionCallback callback);

  interface ConnectionCallback {
    /**
     * Delivers the open link and detected protocol before any authentication or settings reads, so
     * the receiver can use them for those later steps.
     */
    void onBluetoothConnected(BlueRock blueRock, ProtocolSelector.ProtocolBundle bundle);

    void onConnectingCompleted();

    void onError(DeviceConnectionException error);

    void onDisconnected();
  }

}
