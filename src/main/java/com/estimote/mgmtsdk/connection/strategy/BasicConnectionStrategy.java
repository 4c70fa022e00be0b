/*
 * Defines the shared Bluetooth connection flow that concrete strategies extend: connect() opens a
 * BlueRock link, and when it reports its GATT services the protocol is detected on the handler
 * thread. If detection and service processing succeed, the abstract onBluetoothConnected hook
 * takes over; otherwise the services are refreshed once and the check runs again before a failure
 * is reported. A callback must be registered before connect(), and all outcomes are reported
 * through it.
 */
package com.estimote.mgmtsdk.connection.strategy;

import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;

import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.coresdk.connection.bluerock.BlueRockDevice;
import com.estimote.coresdk.connection.gatt.GattError;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.protocol.ProtocolSelector;

import java.util.List;

abstract class BasicConnectionStrategy implements ConnectionStrategy {

  /**
   * Passed to each new BlueRock before connect() so that a device that never answers still ends in
   * a connection error.
   */
  protected static final int CONNECTION_TIMEOUT_SEC = 40;

  protected final Context context;
  protected final BlueRockDevice blueRockDevice;
  protected final ProtocolSelector protocolSelector;

  protected BlueRock blueRock;

  protected ConfigurableDevice configurableDevice;

  protected ConnectionStrategy.ConnectionCallback callback;
  protected Handler handler;

  /**
   * Limits the refresh retry to a single attempt per strategy instance, so a device whose services
   * never match fails instead of refreshing forever.
   */
  private boolean didRefresh;

  public BasicConnectionStrategy(Context context, ConfigurableDevice configurableDevice,
                                 ProtocolSelector protocolSelector, BlueRockDevice blueRockDevice) {

    this.context = context;
    this.blueRockDevice = blueRockDevice;
    this.protocolSelector = protocolSelector;
    this.configurableDevice = configurableDevice;
    // new Handler() binds to the looper of the constructing thread, so the strategy must be
    // created on a thread with a Looper; posted work runs there.
    this.handler = new Handler();
  }

  @Override
  public void connect() {
    // Fails fast because every BlueRock outcome is forwarded to this callback and would otherwise
    // throw later on a Bluetooth thread.
    Preconditions.checkNotNull(callback, "Connection callback cannot be null.");

    L.d("Connecting to bluetooth device");
    // A fresh BlueRock is built on each call with callbacks tied to this strategy, replacing any
    // earlier instance held in the field.
    blueRock = new BlueRock(context, blueRockDevice, createBlueRockCallback());
    blueRock.setConnectionTimeoutSec(CONNECTION_TIMEOUT_SEC);
    blueRock.connect();
  }

  @Override
  public void registerCallback(ConnectionStrategy.ConnectionCallback callback) {
    Preconditions.checkNotNull(callback, "Connection callback cannot be null.");
    this.callback = callback;
  }

  abstract void onBluetoothConnected(ProtocolSelector.ProtocolBundle bundle);

  protected BlueRock.ConnectionCallback createBlueRockCallback() {
    return new BlueRock.ConnectionCallback() {
      @Override
      public void onConnected(final List<BluetoothGattService> services) {
        // Detection and the subclass hooks run on the handler's thread rather than the Bluetooth
        // callback thread; services is final so the Runnable can capture it.
        handler.post(new Runnable() {
          @Override
          public void run() {
            discoverProtocol(configurableDevice.deviceId, services);
          }
        });
      }

      @Override
      public void onConnectionError(GattError error, String errorMessage) {
        callback.onError(new DeviceConnectionException(errorMessage));
      }

      @Override
      public void onDisconnected() {
        callback.onDisconnected();
      }
    };
  }

  private void discoverProtocol(DeviceId deviceId, List<BluetoothGattService> services) {
    L.d("Discovering protocol");
    ProtocolSelector.ProtocolBundle bundle = protocolSelector
        .detectProtocol(deviceId, configurableDevice, services);

    // All four conditions must hold, in this order: non-empty services, a detected bundle, a known
    // protocol type, and the protocol accepting the services (the only step with side effects on
    // blueRock).
    if (!services.isEmpty()
        && bundle != null
        && bundle.protocolType != ProtocolSelector.ProtocolType.UNKNOWN
        && bundle.protocol.processServices(blueRock, services)) {
      onBluetoothConnected(bundle);
    } else if (!didRefresh && blueRock != null) {
      refreshServices();
    } else {
      notifyFailedConnection(bundle);
    }
  }

  private void notifyFailedConnection(ProtocolSelector.ProtocolBundle bundle) {
    if (bundle == null || bundle.protocolType == ProtocolSelector.ProtocolType.UNKNOWN) {
      L.e("Unable to detect protocol");
      callback.onError(new DeviceConnectionException("Unable to detect protocol"));
    } else {
      L.e("Unable to process BLE GATT services");
      callback.onError(new DeviceConnectionException("Unable to process BLE GATT services"));
    }
    // The link is closed only after the error is reported, so a callback sees the error before any
    // disconnect that closing may cause.
    if (blueRock != null) blueRock.close();
  }

  private void refreshServices() {
    L.i("Refreshing BLE services");
    didRefresh = true;
    blueRock.refresh();
  }
}
