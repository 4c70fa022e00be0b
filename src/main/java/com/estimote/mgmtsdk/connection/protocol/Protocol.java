/*
 * Property-level device protocol keyed by PropertyId. Reads and listeners deliver raw bytes
 * through ReadCallback, and writes take encoded bytes and report a set of status flags.
 * processServices inspects the discovered GATT services, and isAvailable lets ProtocolSelector
 * drop descriptors the device cannot serve.
 */
package com.estimote.mgmtsdk.connection.protocol;

import android.bluetooth.BluetoothGattService;

import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.protocol.packet.Packet;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;

import java.util.List;
import java.util.Set;

public interface Protocol<T>
{
  public interface ReadCallback
  {
    void onSuccess(byte[] raw);

    void onFailure(DeviceConnectionException e);
  }

  /**
   * Status arrives as a set, so one write can report several flags at once.
   */
  public interface WriteCallback
  {
    void onSuccess(Set<Packet.StatusType> status);

    void onFailure(DeviceConnectionException e);
  }

  void readProperty(BlueRock blueRock, PropertyId<T> propertyId, ReadCallback callback);

  void writeProperty(BlueRock blueRock, PropertyId<T> propertyId, byte[] sendBytes, WriteCallback callback);

  void setPropertyListener(BlueRock blueRock, PropertyId<T> propertyId, ReadCallback readCallback);

  void removePropertyListener(BlueRock blueRock, PropertyId<T> propertyId);

  void onDisconnected(final BlueRock blueRock);

  boolean processServices(BlueRock blueRock, List<BluetoothGattService> services);

  boolean isAvailable(PropertyId<T> propertyId);
}
