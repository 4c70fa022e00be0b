/*
 * Manages one Android GATT connection to a single device and runs GATT requests over it one at a
 * time. connect() arms a timeout and opens the link, services are discovered once the link is up,
 * and only then is the state CONNECTED and onConnected reported through ConnectionCallback. Reads,
 * writes, MTU requests and notification descriptor writes go into a FIFO queue; driveQueue starts
 * the head only when nothing is in flight, and each GATT completion callback clears
 * currentOperation and drives the queue again. Change events fan out to callbacks kept per
 * characteristic UUID, and concurrent RSSI requests share one pending read with a timeout. Callers
 * must wait for onConnected before queuing work, since requests made earlier fail at once.
 */
package com.estimote.coresdk.connection.bluerock;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.estimote.coresdk.common.config.Flags;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.common.internal.utils.LinkedMultimap;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.connection.gatt.GattCharacteristicReadOperation;
import com.estimote.coresdk.connection.gatt.GattCharacteristicWriteOperation;
import com.estimote.coresdk.connection.gatt.GattDescriptorReadOperation;
import com.estimote.coresdk.connection.gatt.GattDescriptorWriteOperation;
import com.estimote.coresdk.connection.gatt.GattError;
import com.estimote.coresdk.connection.gatt.GattOperation;
import com.estimote.coresdk.connection.gatt.GattRequestMtuOperation;
import com.estimote.coresdk.connection.utils.RecoveryHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BlueRock {

  private final Context context;

  private final BlueRockDevice device;

  private final ConnectionCallback callback;

  /**
   * Null until connectInternal runs and again after closeInternal; request methods refuse work
   * while it is null.
   */
  private BluetoothGatt gatt;

  /**
   * Moves to CONNECTING in connectInternal, to CONNECTED only after successful service discovery,
   * and back to DISCONNECTED on disconnect, close or error.
   */
  private State state;

  /**
   * Bound to the main looper, so the connection timeout and the RSSI timeout both run on the main
   * thread.
   */
  private final Handler handler;

  private long connStart;

  /**
   * A connection attempt that fails with this status goes into recovery instead of being reported,
   * unless the DISABLE_BT_RECOVERY flag is set.
   */
  private static final int GATT_ERROR = 133;
  private static final int DEFAULT_CONNECTION_TIMEOUT_SEC = 40;
  /**
   * Read only when connect() schedules the timeout, so a new value takes effect from the next
   * connect().
   */
  private int connectionTimeoutSec = DEFAULT_CONNECTION_TIMEOUT_SEC;

  /**
   * Reported as a successful MTU on platforms below Lollipop, where no request is made.
   */
  private static final int STANDARD_MTU = 20;

  /**
   * Posted by connect() and removed on successful connection or in closeInternal; firing while not
   * CONNECTED ends the attempt with an error.
   */
  private final Runnable timeoutRunnable;

  private final ConcurrentLinkedQueue<GattOperation> queue;

  /**
   * The request handed to GATT and still awaiting its callback; while non-null, driveQueue starts
   * nothing else, and the completion callbacks cast it to the type they expect.
   */
  private GattOperation currentOperation;

  /**
   * Several callbacks may share one UUID; each change event reaches all of them, and
   * disableAllNotifications removes them together.
   */
  private LinkedMultimap<UUID, OperationCallback<BluetoothGattCharacteristic>> notifyCallbacks;

  private final RecoveryHelper recoveryHelper;

  /**
   * Callers waiting on the single in-flight RSSI read; one result or the timeout answers all of
   * them.
   */
  private final List<RssiCallback> rssiCallbacks;

  /**
   * Non-null exactly while an RSSI timeout is scheduled, which keeps a second caller from
   * scheduling another.
   */
  private Runnable rssiTimeoutRunnable;

  public interface RssiCallback {
    void onSuccess(int rssi);
    void onFailure();
  }

  public interface MtuCallback {
    void onSuccess(int mtu);
    void onFailure(int status);
  }

  /**
   * Service list from the latest successful discovery, set in notifiedConnected.
   */
  public List<BluetoothGattService> services;

  public interface OperationCallback<T> {
    void onSuccess(T value);

    void onFailure(GattError gattError, int statusCode);
  }

  public interface ConnectionCallback {
    void onConnected(List<BluetoothGattService> services);

    void onDisconnected();

    void onConnectionError(GattError gettError, String message);
  }

  public BlueRock(Context context, BlueRockDevice device, ConnectionCallback callback) {
    this.context = context;
    this.device = device;
    this.callback = callback;
    state = State.DISCONNECTED;

    handler = new Handler(context.getMainLooper());

    timeoutRunnable = createTimeoutRunnable();
    queue = new ConcurrentLinkedQueue<>();
    notifyCallbacks = new LinkedMultimap<>();

    // When recovery finishes, the old GATT's service cache is cleared, it is closed, and a fresh
    // connection is opened through connectInternal without re-arming the timeout, so the deadline
    // set by connect() still bounds the whole attempt.
    recoveryHelper = new RecoveryHelper(context, new RecoveryHelper.RecoveryListener() {
      @Override
      public void recoveryFinished() {
        refreshDeviceCache(BlueRock.this.gatt);
        if (BlueRock.this.gatt != null) {
          try {
            BlueRock.this.gatt.close();
          } catch (Exception e) {
            L.wtf("Exception during recovery (when closing GATT connection", e);
          }
        }
        BlueRock.this.gatt = null;
        BlueRock.this.connectInternal();
      }
    });
    rssiCallbacks = new ArrayList<>();
  }

  public boolean isConnected() {
    BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    // A link that the system reports as connected but whose services are still being discovered
    // counts as not connected here.
    return manager.getConnectionState(device.bluetoothDevice, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED &&
        state == State.CONNECTED;
  }

  public void setConnectionTimeoutSec(int connectionTimeoutSec) {
    this.connectionTimeoutSec = connectionTimeoutSec;
  }

  /**
   * The timeout is posted here rather than in connectInternal so recovery reconnects don't extend
   * it.
   */
  public void connect() {
    handler.postDelayed(timeoutRunnable, TimeUnit.SECONDS.toMillis(connectionTimeoutSec));
    connectInternal();
  }

  private void connectInternal() {

    L.d("Trying to connect to GATT");
    state = State.CONNECTING;
    connStart = System.currentTimeMillis();

    gatt = device.connectGatt(context, false, new BluetoothGattCallback() {
      @TargetApi(Build.VERSION_CODES.LOLLIPOP)
      @Override
      public void onConnectionStateChange(final BluetoothGatt bluetoothGattServer, int statusCode,
                                          int newState) {
        L.v("onConnectionStateChange status=" + statusCode + " newState=" + newState + " (BlueRock:"
                + state + ")");

        // Reaching the link layer is not yet success; onServicesDiscovered decides whether the
        // connection is reported.
        if (newState == BluetoothGatt.STATE_CONNECTED) {
          boolean result = bluetoothGattServer.discoverServices();
          L.d("Connected to GATT server after " + (System.currentTimeMillis() - connStart) +
              "ms, discovering services: " + result);

        } else if (newState == BluetoothGatt.STATE_DISCONNECTED && state == State.CONNECTED) {

          // An established link dropped; during recovery the drop is expected and is not reported
          // to the caller.
          L.w("Disconnected from GATT (we were connected)");
          if (!recoveryHelper.isRecovering()) {
            notifyDisconnected();
          }

        } else if (statusCode == GATT_ERROR && !Flags.DISABLE_BT_RECOVERY.isSet(context)) {

          // Reached only when not yet CONNECTED and the status is 133; recovery later calls
          // connectInternal again.
          L.d("Trying GATT error recovery");
          recoveryHelper.startRecovery();

        } else {

          // Any other change while connecting, for example a disconnect with status 8, closes
          // everything and reports a connection error.
          L.w("Disconnected from GATT server (we were trying to connect, statusCode=" + statusCode + ": " +
              GattError.getGettError(statusCode) + " )");
          notifyConnectionError(GattError.getGettError(statusCode),
              String.format("Disconnected from device while trying to connect. Error code %d: %s", statusCode,
                  GattError.getGettError(statusCode)));
        }
      }

      @Override
      public void onServicesDiscovered(final BluetoothGatt bluetoothGattServer, int statusCode) {
        // The only place the state becomes CONNECTED, so isConnected and the request methods open
        // up from here.
        if (statusCode == BluetoothGatt.GATT_SUCCESS) {
          L.v("Services discovered");
          notifiedConnected(bluetoothGattServer.getServices());

        } else {
          L.w("Could not discover services (status: " + statusCode + "). Disconnecting");
          // State is still CONNECTING, so the resulting disconnect callback takes the recovery
          // branch for status 133 or the error branch otherwise.
          bluetoothGattServer.disconnect();
        }
      }

      @Override
      public void onCharacteristicRead(BluetoothGatt bluetoothGattServer,
                                       BluetoothGattCharacteristic characteristic, int statusCode) {
        ((GattCharacteristicReadOperation) currentOperation).onRead(characteristic, statusCode);
        // Releasing the slot before driveQueue lets the next queued request start from inside this
        // callback.
        currentOperation = null;
        driveQueue();
      }

      @Override
      public void onCharacteristicWrite(BluetoothGatt bluetoothGattServer,
                                        BluetoothGattCharacteristic characteristic, int statusCode) {
        ((GattCharacteristicWriteOperation) currentOperation).onWrite(characteristic, statusCode);
        currentOperation = null;
        driveQueue();
      }

      @Override
      public void onDescriptorWrite(BluetoothGatt bluetoothGattServer,
                                    BluetoothGattDescriptor descriptor, int statusCode) {
        // Descriptor writes report no result to anyone; their completion only frees the queue.
        currentOperation = null;
        driveQueue();
      }

      @Override
      public void onDescriptorRead(BluetoothGatt bluetoothGattServer, BluetoothGattDescriptor descriptor,
                                   int statusCode) {
        ((GattDescriptorReadOperation) currentOperation).onRead(descriptor, statusCode);
        currentOperation = null;
        driveQueue();
      }

      @TargetApi(Build.VERSION_CODES.LOLLIPOP)
      @Override
      public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        // MTU changes not started by a queued request leave the queue untouched.
        if (currentOperation instanceof GattRequestMtuOperation) {
          ((GattRequestMtuOperation) currentOperation).onMtuChanged(mtu, status);
          currentOperation = null;
          driveQueue();
        }
      }

      @Override
      public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (notifyCallbacks.containsKey(characteristic.getUuid())) {
          // Iterating a copy lets a callback add or remove registrations for this UUID without
          // disturbing the loop.
          List<OperationCallback<BluetoothGattCharacteristic>> callbacks = new ArrayList<>(notifyCallbacks.getAll(characteristic.getUuid()));
          for (OperationCallback<BluetoothGattCharacteristic> notifyCallback : callbacks) {
            notifyCallback.onSuccess(characteristic);
          }
        }
      }

      @Override
      public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        if (rssiTimeoutRunnable != null) {
          // Cancelling first keeps the timeout from failing callbacks that this result is about to
          // answer.
          handler.removeCallbacks(rssiTimeoutRunnable);
          rssiTimeoutRunnable = null;
        }

        // The list is emptied, then one RSSI result answers every callback that was waiting.
        List<RssiCallback> waiting = new ArrayList<>(rssiCallbacks);
        rssiCallbacks.clear();
        for (RssiCallback callback : waiting) {
          if (status == BluetoothGatt.GATT_SUCCESS) {
            callback.onSuccess(rssi);
          } else {
            callback.onFailure();
          }
        }
      }
    });
  }

  /**
   * When connected, clears cached services and rediscovers, so onServicesDiscovered calls
   * notifiedConnected again and onConnected fires with the new list; when disconnected, starts a
   * full connect with a new timeout; while connecting it does nothing.
   */
  synchronized public void refresh() {
    if (state == State.CONNECTED && gatt != null) {
      refreshDeviceCache(gatt);

      gatt.discoverServices();

    } else if (state == State.DISCONNECTED) {
      connect();
    }
  }

  public void close() {
    // Closes and reports onDisconnected even if the connection never completed.
    notifyDisconnected();
  }

  public void readCharacteristic(BluetoothGattCharacteristic characteristic,
                                 OperationCallback<BluetoothGattCharacteristic> callback) {
    // When not connected the callback gets GattError.DISCONNECTED with status -2 and nothing is
    // queued.
    if (!checkConnected(callback)) {
      return;
    }

    // Checked after the connection test, so a null characteristic on a dead link fails through the
    // callback instead of throwing.
    Preconditions.checkNotNull(characteristic, "Characteristic object cannot be null.");
    queue.add(new GattCharacteristicReadOperation(characteristic, callback));
    driveQueue();
  }

  public void readDescriptor(BluetoothGattDescriptor descriptor, OperationCallback<BluetoothGattDescriptor> callback) {
    if (!checkConnected(callback)) {
      return;
    }

    Preconditions.checkNotNull(descriptor, "Characteristic object cannot be null.");
    queue.add(new GattDescriptorReadOperation(descriptor, callback));
    driveQueue();
  }

  /**
   * The completion callbacks only know about currentOperation, so exactly one request may be in
   * flight; later requests wait in the queue until a callback frees the slot.
   */
  private synchronized void driveQueue() {
    if (currentOperation != null) {
      return;
    }

    currentOperation = queue.poll();
    if (currentOperation != null) {
      currentOperation.execute(gatt);
    }
  }

  public void writeCharacteristic(BluetoothGattCharacteristic characteristic,
                                  OperationCallback<BluetoothGattCharacteristic> callback) {
    if (!checkConnected(callback)) {
      return;
    }

    queue.add(new GattCharacteristicWriteOperation(characteristic, callback, false, characteristic.getValue()));
    driveQueue();
  }

  public void writeCharacteristicNoResponse(BluetoothGattCharacteristic characteristic,
                                            OperationCallback<BluetoothGattCharacteristic> callback) {
    if (!checkConnected(callback)) {
      return;
    }

    // Same as writeCharacteristic except the operation gets true instead of false for its flag.
    queue.add(new GattCharacteristicWriteOperation(characteristic, callback, true, characteristic.getValue()));
    driveQueue();
  }

  public void readRemoteRssi(RssiCallback callback) {
    // Added before starting the read; if the read cannot start, it is removed and failed at once,
    // otherwise it waits for onReadRemoteRssi or the timeout.
    rssiCallbacks.add(callback);
    if (gatt == null || !gatt.readRemoteRssi()) {
      rssiCallbacks.remove(callback);
      callback.onFailure();
    } else if (rssiTimeoutRunnable == null) {
      rssiTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
          List<RssiCallback> waiting = new ArrayList<>(rssiCallbacks);
          rssiCallbacks.clear();
          rssiTimeoutRunnable = null;
          for (RssiCallback callback : waiting) {
            callback.onFailure();
          }
        }
      };
      // After 5000 ms every waiting callback fails and the list is emptied.
      handler.postDelayed(rssiTimeoutRunnable, 5000);
    }
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public void requestMtu(int mtu, MtuCallback callback) {
    // Below Lollipop the device is not contacted and 20 is reported as success.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      callback.onSuccess(STANDARD_MTU);
      return;
    }

    if (gatt == null || state != State.CONNECTED) {
      if (callback != null) {
        // Not connected is reported as status -1 here, unlike the -2 used by checkConnected.
        callback.onFailure(-1);
      }
      return;
    }

    queue.add(new GattRequestMtuOperation(mtu, callback));
    driveQueue();
  }

  public void notifyCharacteristic(BluetoothGattCharacteristic characteristic,
                                   OperationCallback callback) {
    if (!checkConnected(callback)) {
      return;
    }

    // Registered before enabling so no change event after the descriptor write is missed; the
    // first descriptor of the characteristic is the one written, and a characteristic with none
    // makes get(0) throw.
    notifyCallbacks.put(characteristic.getUuid(), callback);
    gatt.setCharacteristicNotification(characteristic, true);
    BluetoothGattDescriptor descriptor   = characteristic.getDescriptors().get(0);
    queue.add(new GattDescriptorWriteOperation(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE));
    driveQueue();
  }

  public void indicateCharacteristic(BluetoothGattCharacteristic characteristic,
                                     OperationCallback callback) {
    if (!checkConnected(callback)) {
      return;
    }

    // Same as notifyCharacteristic but writes the indication value to the first descriptor.
    notifyCallbacks.put(characteristic.getUuid(), callback);
    gatt.setCharacteristicNotification(characteristic, true);
    BluetoothGattDescriptor descriptor   = characteristic.getDescriptors().get(0);
    queue.add(new GattDescriptorWriteOperation(descriptor, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE));
    driveQueue();
  }

  public void disableAllNotifications(BluetoothGattCharacteristic characteristic) {
    // With no callback to fail, a disconnected call just returns; when connected every callback
    // for the UUID is dropped, not only one.
    if (!checkConnected(null)) {
      return;
    } else {
      notifyCallbacks.remove(characteristic.getUuid());

      gatt.setCharacteristicNotification(characteristic, false);
      BluetoothGattDescriptor descriptor   = characteristic.getDescriptors().get(0);
      descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
      queue.add(new GattDescriptorWriteOperation(descriptor, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE));
      driveQueue();
    }
  }

  private Runnable createTimeoutRunnable() {
    return new Runnable() {
      @Override
      public void run() {
        // A connection completed before the deadline makes this a no-op.
        if (state != State.CONNECTED) {
          notifyConnectionError(GattError.UNKNOWN, "Timeout while connecting to beacon");
        }
      }
    };
  }

  // ============================================================================================
  // Notifications
  // ============================================================================================

  private synchronized void notifiedConnected(List<BluetoothGattService> services) {
    L.v("Connected to device");
    state = State.CONNECTED;
    // Cancels the connection timeout; reached again after refresh(), where removing an absent
    // timeout is harmless.
    handler.removeCallbacks(timeoutRunnable);
    this.services = services;
    callback.onConnected(services);
  }

  private synchronized void notifyDisconnected() {
    // Closed before the state change and callback, so the callback sees no GATT and an empty
    // queue.
    closeInternal();
    state = State.DISCONNECTED;
    callback.onDisconnected();
  }

  private synchronized void notifyConnectionError(GattError gettError, String message) {
    closeInternal();
    state = State.DISCONNECTED;
    callback.onConnectionError(gettError, message);
  }

  // ============================================================================================
  // Helpers
  // ============================================================================================

  private synchronized void closeInternal() {
    // Recovery is stopped before closing so the teardown here is not followed by the recovery
    // listener's reconnect.
    recoveryHelper.stopRecovery();
    if (gatt != null) {
      try {
        gatt.close();
      } catch (Exception e) {
        L.wtf("GATT connection close throws an exception", e);
      }
    }
    gatt = null;

    handler.removeCallbacks(timeoutRunnable);
    // Queued requests and the in-flight one are discarded without their callbacks being called.
    queue.clear();
    currentOperation = null;
  }

  private boolean checkConnected(OperationCallback callback) {
    if (gatt == null || state != State.CONNECTED) {
      if (callback != null) {
        callback.onFailure(GattError.DISCONNECTED, -2);
      }
      return false;
    } else {
      return true;
    }
  }

  // Calls the hidden BluetoothGatt.refresh() to clear the cached services
  private boolean refreshDeviceCache(BluetoothGatt gatt) {
    try {
      // Looks up the hidden refresh method by reflection; any failure is logged and yields false.
      Method method = gatt.getClass().getMethod("refresh");
      if (method != null) {
        return (Boolean) method.invoke(gatt);
      }
    } catch (Exception e) {
      L.e("An exception occurred while refreshing device");
    }
    return false;
  }


  /**
   * CONNECTING covers both the initial attempt and recovery reconnects.
   */
  enum State {
    DISCONNECTED, CONNECTING, CONNECTED
  }
}
