/*
 * Binds to BeaconService, turns start and stop calls into Messenger messages carrying a Bundle,
 * and hands the service's replies to whichever listeners are set. Requests work only after connect
 * has produced serviceMessenger; before that, or after disconnect, send logs and drops them. Each
 * outgoing message carries replyMessenger, whose handler runs on the main looper, so replies
 * arrive there and are read under fixed Bundle keys. Listeners may be set or replaced at any time;
 * a reply whose listener is null is ignored.
 */
package com.estimote.coresdk.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;

import java.util.List;

/**
 * Client of BeaconService. It binds to the service, sends requests through the service's
 * Messenger and receives results through its own Messenger; listeners are called on the main
 * thread. Request and reply codes are those BeaconServiceMessengerImpl handles.
 */
public class BeaconManager {

  private static final int START_RANGING = 100;
  private static final int STOP_RANGING = 102;
  private static final int START_MONITORING = 200;
  private static final int STOP_MONITORING = 201;
  private static final int START_CONFIGURABLE_DEVICES_SCAN = 306;
  private static final int STOP_CONFIGURABLE_DEVICES_SCAN = 307;

  private static final int RANGING_RESULT = 199;
  private static final int EXITED_REGION = 296;
  private static final int ENTERED_REGION = 297;
  private static final int CONFIGURABLE_DEVICES_RESULT = 395;

  /**
   * Called once the service is bound and requests can be sent.
   */
  public interface ServiceReadyCallback {
    void onServiceReady();
  }

  /**
   * Called after every scan cycle for each ranged region, with the beacons in range, strongest
   * signal first (empty when none).
   */
  public interface RangingListener {
    void onBeaconsDiscovered(BeaconRegion region, List<Beacon> beacons);
  }

  public interface MonitoringListener {
    /**
     * Entry replies carry beacons under the "monitoringResult" key; exit replies are read for the
     * region only.
     */
    void onEnteredRegion(BeaconRegion region, List<Beacon> beacons);

    void onExitedRegion(BeaconRegion region);
  }

  public interface ConfigurableDevicesListener {
    void onConfigurableDevicesFound(List<ConfigurableDevice> configurableDevices);
  }

  private final Context context;
  /**
   * Created once and reused across reconnects, so the service keeps answering the same Messenger.
   */
  private final Messenger replyMessenger = new Messenger(new IncomingHandler());
  private Messenger serviceMessenger;
  private ServiceReadyCallback serviceReadyCallback;
  /**
   * True while a bindService call has succeeded and has not been undone, so connect binds at most
   * once and disconnect unbinds only what was bound.
   */
  private boolean bound;

  private RangingListener rangingListener;
  private MonitoringListener monitoringListener;
  private ConfigurableDevicesListener configurableDevicesListener;

  private final ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      // From here on send works; connect calls after this point run their callback at once instead
      // of waiting.
      serviceMessenger = new Messenger(service);
      if (serviceReadyCallback != null) {
        serviceReadyCallback.onServiceReady();
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      L.e("BeaconService disconnected: " + name);
      // bound stays true, so connect does not bind again; the binding remains registered, and
      // onServiceConnected runs again if the service comes back.
      serviceMessenger = null;
    }
  };

  public BeaconManager(Context context) {
    // Keeps the application context so the binding and the manager hold no reference to the
    // caller's Activity.
    this.context = context.getApplicationContext();
  }

  /**
   * Binds to BeaconService; the callback runs once it is bound, at once if it already is.
   */
  public void connect(ServiceReadyCallback callback) {
    // Stored before binding so onServiceConnected can call it later; a second connect replaces the
    // callback of the first.
    serviceReadyCallback = callback;
    if (serviceMessenger != null) {
      callback.onServiceReady();
      return;
    }
    if (!bound) {
      // bindService returns false when the service cannot be found; bound then stays false and the
      // next connect tries again.
      bound = context.bindService(new Intent(context, BeaconService.class), serviceConnection, Context.BIND_AUTO_CREATE);
      if (!bound) {
        L.e("Could not bind BeaconService. Is it declared in AndroidManifest.xml?");
      }
    }
  }

  /**
   * Unbinds from the service, which stops scanning once no client is bound.
   */
  public void disconnect() {
    if (bound) {
      context.unbindService(serviceConnection);
      bound = false;
    }
    // unbindService does not trigger onServiceDisconnected, so the messenger is cleared here to
    // make later requests drop.
    serviceMessenger = null;
  }

  public void setRangingListener(RangingListener listener) {
    rangingListener = listener;
  }

  public void setMonitoringListener(MonitoringListener listener) {
    monitoringListener = listener;
  }

  public void setConfigurableDevicesListener(ConfigurableDevicesListener listener) {
    configurableDevicesListener = listener;
  }

  public void startRanging(BeaconRegion region) {
    sendRegion(START_RANGING, region);
  }

  public void stopRanging(BeaconRegion region) {
    // Stop requests carry only the identifier, so the region passed here only needs the same
    // identifier as the one that was started.
    sendRegionId(STOP_RANGING, region);
  }

  public void startMonitoring(BeaconRegion region) {
    sendRegion(START_MONITORING, region);
  }

  public void stopMonitoring(BeaconRegion region) {
    sendRegionId(STOP_MONITORING, region);
  }

  public void startConfigurableDevicesDiscovery() {
    // An empty Bundle keeps send's single path; these requests need no arguments.
    send(START_CONFIGURABLE_DEVICES_SCAN, new Bundle());
  }

  public void stopConfigurableDevicesDiscovery() {
    send(STOP_CONFIGURABLE_DEVICES_SCAN, new Bundle());
  }

  private void sendRegion(int what, BeaconRegion region) {
    Bundle data = new Bundle();
    data.putParcelable("region", region);
    send(what, data);
  }

  private void sendRegionId(int what, BeaconRegion region) {
    Bundle data = new Bundle();
    data.putString("regionId", region.getIdentifier());
    send(what, data);
  }

  private void send(int what, Bundle data) {
    if (serviceMessenger == null) {
      L.e("BeaconManager is not connected to BeaconService, request " + what + " dropped. Call connect first.");
      return;
    }
    // The message is taken from the shared pool; its target is left null because the Messenger
    // delivers it.
    Message message = Message.obtain(null, what);
    message.setData(data);
    message.replyTo = replyMessenger;
    try {
      serviceMessenger.send(message);
    } catch (RemoteException e) {
      // The request is lost here and not retried; this typically happens when the service process
      // has died.
      L.e("Unable to send request " + what + " to BeaconService", e);
    }
  }

  private class IncomingHandler extends Handler {

    IncomingHandler() {
      // Tied to the main looper, so listeners run on the main thread whatever thread the Messenger
      // delivers on.
      super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message message) {
      Bundle data = message.getData();
      // The Bundle comes from another process; without this class loader, unparceling BeaconRegion
      // and Beacon can fail with a class-not-found error.
      data.setClassLoader(BeaconRegion.class.getClassLoader());
      switch (message.what) {
        case RANGING_RESULT:
          if (rangingListener != null) {
            List<Beacon> beacons = data.getParcelableArrayList("rangingResult");
            rangingListener.onBeaconsDiscovered((BeaconRegion) data.getParcelable("region"), beacons);
          }
          break;
        case ENTERED_REGION:
          if (monitoringListener != null) {
            List<Beacon> beacons = data.getParcelableArrayList("monitoringResult");
            monitoringListener.onEnteredRegion((BeaconRegion) data.getParcelable("region"), beacons);
          }
          break;
        case EXITED_REGION:
          if (monitoringListener != null) {
            monitoringListener.onExitedRegion((BeaconRegion) data.getParcelable("region"));
          }
          break;
        case CONFIGURABLE_DEVICES_RESULT:
          if (configurableDevicesListener != null) {
            // Configurable devices arrive under the same "rangingResult" key as ranging results;
            // the key must match the service side.
            List<ConfigurableDevice> devices = data.getParcelableArrayList("rangingResult");
            configurableDevicesListener.onConfigurableDevicesFound(devices);
          }
          break;
        default:
          // Unknown codes are only logged at debug level, so new service replies do not break
          // older clients.
          L.d("Unhandled message from BeaconService: " + message.what);
          break;
      }
    }
  }
}
