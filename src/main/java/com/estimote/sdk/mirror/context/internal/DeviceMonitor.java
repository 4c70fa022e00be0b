/*
 * Runs a low-latency Bluetooth scan for mirror packets and turns each packet into a one-item batch
 * for the registered DeviceListeners. Pausing stops delivery at once but stops the scan only after
 * a 20-second delay, so a quick resume keeps the running scan. signalPresence feeds in signal
 * updates from connected devices, smoothing each device's RSSI with its own estimator before
 * delivery.
 */
package com.estimote.sdk.mirror.context.internal;

import android.content.Context;
import android.os.Handler;

import com.estimote.coresdk.recognition.internal.estimators.RssiEstimator;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.internal_plugins_api.scanning.BluetoothScanner;
import com.estimote.internal_plugins_api.scanning.EstimoteMirror;
import com.estimote.internal_plugins_api.scanning.ScanHandler;
import com.estimote.scanning_plugin.api.EstimoteBluetoothScannerFactory;
import com.estimote.sdk.mirror.context.predicates.DeviceObservation;
import com.estimote.sdk.mirror.core.connection.ListenerDispatcher;
import com.estimote.sdk.mirror.core.connection.MirrorDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

class DeviceMonitor {
  /**
   * 20000 ms, the grace period between a pause and the actual scan stop.
   */
  private static final int SCAN_STOP_DELAY_MILLIS = 20000;

  private final BluetoothScanner.ScannerScanLauncher<EstimoteMirror> scanBuilder;

  private ScanHandler scanHandler;
  private ListenerDispatcher<DeviceListener> listener;
  private boolean paused = false;
  /**
   * Clearing scanHandler makes the next resumeMonitoring start a new scan.
   */
  private Runnable stopTask = new Runnable() {
    @Override
    public void run() {
      if (scanHandler != null) {
        synchronized (DeviceMonitor.this) {
          scanHandler.stop();
          scanHandler = null;
        }
      }
    }
  };
  private Handler handler;
  /**
   * One estimator per device id, created on first use and kept; only signalPresence uses them, so
   * scanned packets carry raw RSSI.
   */
  private Map<DeviceId, RssiEstimator> rssiEsimators = new HashMap<>();

  DeviceMonitor(Context context) {
    // The no-argument Android Handler binds to the creating thread's Looper, so this must be built
    // on a thread that has one; stopTask runs there.
    handler = new Handler();
    listener = new ListenerDispatcher<>(handler, DeviceListener.class);
    scanBuilder = new EstimoteBluetoothScannerFactory(context)
        .getSimpleScanner()
        .estimoteMirrorScan()
        .withLowLatencyPowerMode()
        .withOnPacketFoundAction(new Function1<EstimoteMirror, Unit>() {
          @Override
          public Unit invoke(EstimoteMirror scanResult) {
            // While paused, packets are dropped even though the scan may still run for up to 20
            // seconds.
            if (!paused) {
              List<DeviceObservation> observations = new ArrayList<>();
              observations.add(new DeviceObservation(
                  new MirrorDevice(DeviceId.fromString(scanResult.getDeviceId()),
                      MacAddress.fromString(scanResult.getMacAddress().getAddress()), scanResult.getAccessControl()),
                  scanResult.getRssi(),
                  scanResult.getMeasuredPower(),
                  scanResult.getTimestamp()
              ));
              (listener.call()).devicesInRange(observations);
            }
            // The Kotlin Function1 must return Unit; the value is ignored, so null is returned.
            return null;
          }
        });
  }

  synchronized void pauseMonitoring() {
    paused = true;
    if (scanHandler != null) {
      // A delayed stop is posted only when a scan is running; resumeMonitoring removes every
      // pending copy.
      handler.postDelayed(stopTask, SCAN_STOP_DELAY_MILLIS);
    }
  }

  /**
   * Example: pause at 0 s and resume at 5 s, and the stop is cancelled and the same scan
   * continues; resume at 25 s, and the scan stopped at 20 s, so a new one starts.
   */
  synchronized void resumeMonitoring() {
    paused = false;
    handler.removeCallbacks(stopTask);
    if (scanHandler == null) {
      scanHandler = scanBuilder.start();
    }
  }

  private RssiEstimator getEsitmator(DeviceId deviceId) {
    RssiEstimator ret = rssiEsimators.get(deviceId);
    if (ret == null) {
      ret = new FastPredictiveVarianceRssiEstimator();
      rssiEsimators.put(deviceId, ret);
    }
    return ret;
  }

  /**
   * Stops the scan at once, without the delay used by pauseMonitoring.
   */
  void destroy() {
    if (scanHandler != null) {
      scanHandler.stop();
    }
  }

  void registerListener(DeviceListener listener) {
    this.listener.register(listener);
  }

  /**
   * The rssi value is the measured power from a connection's signal update. After smoothing, it is
   * sent with the device's stored measured power and the current time. It is not gated by paused,
   * so it arrives even while scanning is paused.
   */
  void signalPresence(DeviceObservation deviceObservation, int rssi) {
    List<DeviceObservation> observations = new ArrayList<>();
    rssi = getEsitmator(deviceObservation.device.deviceId).filter(rssi, System.currentTimeMillis());
    observations.add(new DeviceObservation(
        new MirrorDevice(deviceObservation.device.deviceId, deviceObservation.device.macAddress, deviceObservation.device.accessControl),
        rssi,
        deviceObservation.measuredPower,
        System.currentTimeMillis()
    ));
    listener.call().devicesInRange(observations);
  }
}
