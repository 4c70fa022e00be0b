/*
 * Bridges client Messengers and the beacon service. Each incoming Message carries a numeric code,
 * a Bundle and a replyTo Messenger, and handleMessage turns it into a BeaconService start, stop or
 * settings call while recording the replyTo. The service then reports back through the invoke* and
 * send* methods, which build Messages with fixed codes and send them to the recorded Messenger.
 * Region replies are kept per region identifier. Each scan kind, errors and scan status keep only
 * the latest Messenger. Clients reach handleMessage through the binder from getBinder.
 */
package com.estimote.coresdk.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.observation.region.mirror.MirrorRegion;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.Eddystone;
import com.estimote.coresdk.recognition.packets.EstimoteLocation;
import com.estimote.coresdk.recognition.packets.EstimoteTelemetry;
import com.estimote.coresdk.recognition.packets.Mirror;
import com.estimote.coresdk.recognition.packets.Nearable;
import com.estimote.coresdk.scanning.internal.ThreadedHandler;
import com.estimote.coresdk.scanning.scheduling.ScanPeriodData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class BeaconServiceMessengerImpl extends Handler implements BeaconServiceMessenger {

  /**
   * Wraps this Handler, so every Message sent through its binder arrives in handleMessage.
   */
  private final Messenger messenger = new Messenger(this);
  private ThreadedHandler handler;
  private BeaconService beaconService;

  /**
   * Maps a region identifier to the replyTo that started ranging or monitoring it. A second start
   * with the same identifier replaces the earlier Messenger, and region callbacks for an
   * identifier with no entry are dropped without sending.
   */
  private final Map<String, Messenger> regionMessengers;
  /**
   * Holds one Messenger per scan kind. Each start request of that kind overwrites it, and the
   * matching stop request leaves it in place.
   */
  private Messenger eddystoneReplyTo;
  private Messenger nearableReplyTo;
  private Messenger telemetryReplyTo;
  private Messenger configurableDeviceReplyTo;
  private Messenger locationsReplyTo;
  private Messenger mirrorReplyTo;

  /**
   * Both stay null until a client sends code 400 or 405; until then sendError, sendScanStarted and
   * sendScanStopped do nothing.
   */
  private Messenger errorReplyTo;
  private Messenger scanStatusReplyTo;

  BeaconServiceMessengerImpl(ThreadedHandler handler, BeaconService beaconService) {
    this.handler = handler;
    this.beaconService = beaconService;
    regionMessengers = new HashMap<>();
  }

  @Override
  public void handleMessage(final Message message) {

    // The fields are copied out before posting because the Looper recycles the Message once
    // handleMessage returns, so reading message inside the Runnable later could see reused
    // contents.
    final int what = message.what;
    final Bundle bundle = message.getData();
    final Messenger replyTo = message.replyTo;

    // All decoding and service calls run inside the Runnable posted to handler, not directly in
    // this method, and the reply fields are written there.
    handler.post(new Runnable() {
      @Override
      public void run() {
        // Codes 100 to 102 cover ranging, 200 to 202 monitoring, and 300 to 311 start and stop
        // pairs for scan kinds. The 400s handle error registration, scan periods, scan status and
        // timing settings. Any other code is only passed to L.d.
        switch (what) {
          case 100: {
            // The class loader must be set before getParcelable, or the Bundle cannot find the
            // region class when unparcelling data sent from another process.
            bundle.setClassLoader(BeaconRegion.class.getClassLoader());
            BeaconRegion region = bundle.getParcelable("region");
            if (region != null) {
              // Example: code 100 with region identifier "r1" and replyTo M stores r1 to M, so a
              // later invokeRangingCallbacks for r1 sends a 199 message to M.
              regionMessengers.put(region.getIdentifier(), replyTo);
              beaconService.startRanging(region);
            } else {
              L.e("Unable to deserialize BeaconRegion when starting ranging.");
            }
            break;
          }
          case 101: {
            bundle.setClassLoader(BeaconRegion.class.getClassLoader());
            MirrorRegion region = bundle.getParcelable("region");
            if (region != null) {
              regionMessengers.put(region.getIdentifier(), replyTo);
              beaconService.startRanging(region);
            } else {
              L.e("Unable to deserialize MirroRegion when starting ranging.");
            }
            break;
          }
          case 102: {
            // getString returns null when the key is absent, and that value goes to stopRanging as
            // is. The regionMessengers entry is kept here.
            String regionId = bundle.getString("regionId");
            beaconService.stopRanging(regionId);
            break;
          }

          case 200: {
            bundle.setClassLoader(BeaconRegion.class.getClassLoader());
            BeaconRegion region = bundle.getParcelable("region");
            if (region != null) {
              regionMessengers.put(region.getIdentifier(), replyTo);
              beaconService.startMonitoring(region);
            } else {
              L.e("Unable to deserialize BeaconRegion when starting monitoring.");
            }
            break;
          }
          case 202: {
            bundle.setClassLoader(MirrorRegion.class.getClassLoader());
            MirrorRegion region = bundle.getParcelable("region");
            if (region != null) {
              regionMessengers.put(region.getIdentifier(), replyTo);
              beaconService.startMonitoring(region);
            } else {
              L.e("Unable to deserialize MirrorRegion when starting monitoring.");
            }
            break;
          }
          case 201: {
            String regionId = bundle.getString("regionId");
            // Stop monitoring also drops the region's reply Messenger, so later callbacks for that
            // identifier are not sent.
            regionMessengers.remove(regionId);
            beaconService.stopMonitoring(regionId);
            break;
          }

          case 300: {
            // The replyTo is stored before scanning starts so the first results already have a
            // receiver.
            eddystoneReplyTo = replyTo;
            beaconService.startEddystoneScanning();
            break;
          }
          case 301: {
            beaconService.stopEddystoneScanning();
            break;
          }

          case 302: {
            nearableReplyTo = replyTo;
            beaconService.startNearableScanning();
            break;
          }
          case 303: {
            beaconService.stopNearableScanning();
            break;
          }

          case 304: {
            telemetryReplyTo = replyTo;
            beaconService.startTelemetryScanning();
            break;
          }
          case 305: {
            beaconService.stopTelemetryScanning();
            break;
          }

          case 306: {
            configurableDeviceReplyTo = replyTo;
            beaconService.startConfigurableDevicesScanning();
            break;
          }

          case 307: {
            beaconService.stopConfigurableDevicesScanning();
            break;
          }

          case 308: {
            locationsReplyTo = replyTo;
            beaconService.startLocationScanning();
            break;
          }

          case 309: {
            beaconService.stopLocationScanning();
            break;
          }

          case 310: {
            mirrorReplyTo = replyTo;
            beaconService.startMirrorScanning();
            break;
          }
          case 311: {
            beaconService.stopMirrorScanning();
            break;
          }

          case 400: {
            // Only registers the error listener; no service call is made.
            errorReplyTo = replyTo;
            break;
          }

          case 401: {
            // A missing scanPeriod key yields null, which is passed to the service unchanged.
            bundle.setClassLoader(ScanPeriodData.class.getClassLoader());
            beaconService.setForegroundScanPeriod(
                (ScanPeriodData) bundle.getParcelable("scanPeriod"));
            break;
          }
          case 402: {
            bundle.setClassLoader(ScanPeriodData.class.getClassLoader());
            beaconService.setBackgroundScanPeriod(
                (ScanPeriodData) bundle.getParcelable("scanPeriod"));
            break;
          }
          case 405: {
            scanStatusReplyTo = replyTo;
            // Besides registering, this replies at once with 403, the code sendScanStarted also
            // uses, when the service is already active. A listener that registers after scanning
            // began therefore still learns that it is running.
            if (scanStatusReplyTo != null && beaconService.isActive()) {
              try {
                scanStatusReplyTo.send(Message.obtain(null, 403));
              } catch (RemoteException e) {
                L.e("Unable to send start scan message to listener", e);
              }
            }
            break;
          }
          case 406: {
            // getLong returns 0 when the key is absent, so a message without the value sets the
            // expiration to 0.
            long regionExitExpiration = bundle.getLong("regionExitExpiration");
            beaconService.setRegionExitExpiration(regionExitExpiration);
            break;
          }
          case 407: {
            // As above, a missing key sets the delay to 0.
            long scanRequestDelay = bundle.getLong("scanRequestDelay");
            beaconService.setScanRequestDelay(scanRequestDelay);
            break;
          }
          default: {
            L.d("Unknown message: what=" + what + " bundle=" + bundle);
            break;
          }
        }
      }
    });
  }

  /**
   * Sends code 297 to the Messenger stored for the region's identifier, with the region under
   * "region" and the beacons under "monitoringResult". The list is copied into an ArrayList
   * because putParcelableArrayList accepts only that type. A RemoteException, raised when the
   * receiver's process is gone, is logged and the callback is dropped.
   */
  @Override public void invokeEnterRegionCallbacks(BeaconRegion region, List<Beacon> beacons) {
    try {
      Message message = Message.obtain(null, 297);
      message.getData().putParcelable("region", region);
      message.getData().putParcelableArrayList("monitoringResult", new ArrayList<>(beacons));
      Messenger messenger = regionMessengers.get(region.getIdentifier());
      if (messenger != null) {
        messenger.send(message);
      }
    } catch (RemoteException e) {
      L.e("Error while delivering beacon entered region callbacks", e);
    }
  }

  /**
   * Same layout as the enter callback, but with code 296.
   */
  @Override public void invokeExitRegionCallbacks(BeaconRegion region, List<Beacon> beacons) {
    try {
      Message message = Message.obtain(null, 296);
      message.getData().putParcelable("region", region);
      message.getData().putParcelableArrayList("monitoringResult", new ArrayList<>(beacons));
      Messenger messenger = regionMessengers.get(region.getIdentifier());
      if (messenger != null) {
        messenger.send(message);
      }
    } catch (RemoteException e) {
      L.e("Error while delivering beacon entered region callbacks", e);
    }
  }

  /**
   * The mirror counterparts use code 299 for enter and 298 for exit, with the same keys and
   * routing by identifier.
   */
  @Override public void invokeEnterRegionCallbacks(MirrorRegion region, List<Mirror> mirrors) {
    try {
      Message message = Message.obtain(null, 299);
      message.getData().putParcelable("region", region);
      message.getData().putParcelableArrayList("monitoringResult", new ArrayList<>(mirrors));
      Messenger messenger = regionMessengers.get(region.getIdentifier());
      if (messenger != null) {
        messenger.send(message);
      }
    } catch (RemoteException e) {
      L.e("Error while delivering beacon entered region callbacks", e);
    }
  }

  @Override public void invokeExitRegionCallbacks(MirrorRegion region, List<Mirror> mirrors) {
    try {
      Message message = Message.obtain(null, 298);
      message.getData().putParcelable("region", region);
      message.getData().putParcelableArrayList("monitoringResult", new ArrayList<>(mirrors));
      Messenger messenger = regionMessengers.get(region.getIdentifier());
      if (messenger != null) {
        messenger.send(message);
      }
    } catch (RemoteException e) {
      L.e("Error while delivering beacon entered region callbacks", e);
    }
  }

  /**
   * Ranging results go under "rangingResult" with code 199 for beacon regions and 198 for mirror
   * regions. They are routed by region identifier, like the monitoring callbacks.
   */
  @Override
  public void invokeRangingCallbacks(BeaconRegion region, List<Beacon> beacons) {
    try {
      Message message = Message.obtain(null, 199);
      message.getData().putParcelable("region", region);
      message.getData().putParcelableArrayList("rangingResult", new ArrayList<>(beacons));
      Messenger messenger = regionMessengers.get(region.getIdentifier());
      if (messenger != null) {
        messenger.send(message);
      }
    } catch (RemoteException e) {
      L.e("Error while delivering beacon ranging region callbacks", e);
    }
  }

  @Override
  public void invokeRangingCallbacks(MirrorRegion region, List<Mirror> mirrors) {
    try {
      Message message = Message.obtain(null, 198);
      message.getData().putParcelable("region", region);
      message.getData().putParcelableArrayList("rangingResult", new ArrayList<>(mirrors));
      Messenger messenger = regionMessengers.get(region.getIdentifier());
      if (messenger != null) {
        messenger.send(message);
      }
    } catch (RemoteException e) {
      L.e("Error while delivering mirror ranging region callbacks", e);
    }
  }

  /**
   * Each scan-kind callback sends to the Messenger recorded by the matching start code: 399
   * Eddystone, 398 Nearable, 397 telemetry, 396 location, 395 configurable devices and 394 Mirror,
   * with results under "rangingResult". The stored Messenger is used without a null check, so its
   * start code must have been received first.
   */
  @Override
  public void invokeEddystoneCallbacks(List<Eddystone> eddystones) {
    try {
      Message message = Message.obtain(null, 399);
      message.getData().putParcelableArrayList("rangingResult", new ArrayList<>(eddystones));
      eddystoneReplyTo.send(message);
    } catch (RemoteException e) {
      L.e("Error while delivering Eddystone scan");
    }
  }

  @Override public void invokeNearableCallbacks(List<Nearable> nearables) {
    try {
      Message message = Message.obtain(null, 398);
      message.getData().putParcelableArrayList("rangingResult", new ArrayList<>(nearables));
      nearableReplyTo.send(message);
    } catch (RemoteException e) {
      L.e("Error while delivering Nearable scan");
    }
  }

  @Override public void invokeTelemetryCallbacks(List<EstimoteTelemetry> telemetry) {
    try {
      Message message = Message.obtain(null, 397);
      message.getData().putParcelableArrayList("rangingResult", new ArrayList<>(telemetry));
      telemetryReplyTo.send(message);
    } catch (RemoteException e) {
      L.e("Error while delivering Nearable scan");
    }
  }

  @Override
  public void invokeLocationCallbacks(List<EstimoteLocation> locations) {
    try {
      Message message = Message.obtain(null, 396);
      message.getData().putParcelableArrayList("rangingResult", new ArrayList<>(locations));
      locationsReplyTo.send(message);
    } catch (RemoteException e) {
      L.e("Error while delivering Nearable scan");
    }
  }

  @Override
  public void invokeConfigurableDevicesCallbacks(List<ConfigurableDevice> configurableDevices) {
    try {
      Message message = Message.obtain(null, 395);
      message.getData().putParcelableArrayList("rangingResult",
          new ArrayList<>(configurableDevices));
      configurableDeviceReplyTo.send(message);
    } catch (RemoteException e) {
      L.e("Error while delivering Configurable Devices scan");
    }
  }

  @Override public void invokeMirrorCallbacks(List<Mirror> mirrors) {
    try {
      Message message = Message.obtain(null, 394);
      message.getData().putParcelableArrayList("rangingResult", new ArrayList<>(mirrors));
      mirrorReplyTo.send(message);
    } catch (RemoteException e) {
      L.e("Error while delivering Mirror scan");
    }
  }

  /**
   * Sends 403 for a started scan, and sendScanStopped sends 404, but only after a client has
   * registered with code 405.
   */
  @Override
  public void sendScanStarted() {
    if (scanStatusReplyTo != null) {
      try {
        scanStatusReplyTo.send(Message.obtain(null, 403));
      } catch (RemoteException e) {
        L.e("Unable to send startOrRestart scan message to listener", e);
      }
    }
  }

  @Override
  public void sendScanStopped() {
    if (scanStatusReplyTo != null) {
      try {
        scanStatusReplyTo.send(Message.obtain(null, 404));
      } catch (RemoteException e) {
        L.e("Unable to send stop scan message to listener", e);
      }
    }
  }

  /**
   * putInt unboxes errorId, so it must not be null. The error goes out as code 499 under
   * "errorId".
   */
  @Override
  public void sendError(Integer errorId) {
    if (errorReplyTo != null) {
      Message message = Message.obtain(null, 499);
      message.getData().putInt("errorId", errorId);
      try {
        errorReplyTo.send(message);
      } catch (RemoteException e) {
        L.e("Error while reporting message, funny right?", e);
      }
    }
  }

  /**
   * Returned to binding clients so that their Messengers target this Handler.
   */
  @Override
  public IBinder getBinder() {
    return messenger.getBinder();
  }
}
