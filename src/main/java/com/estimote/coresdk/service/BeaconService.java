/*
 * onCreate builds the background handler thread, the Messenger endpoint, the alarm wrapper and an
 * optional analytics manager, then the scanning stack that receives all of them, so this order
 * must hold. The package-private methods only forward client requests to the stack. Scan wake-ups
 * are scheduled through ServiceAlarmManager and come back as scanningStack.wakeup. They arrive
 * either through an alarm listener on the handler thread or through onStartCommand and a posted
 * runnable. onDestroy cancels the alarm, queues the stack's teardown on the handler thread and
 * then quits that thread.
 */
package com.estimote.coresdk.service;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.os.SystemClock;

import com.estimote.coresdk.common.config.EstimoteSDK;
import com.estimote.coresdk.observation.internal.analytics.AnalyticsManager;
import com.estimote.coresdk.observation.internal.analytics.AnalyticsManagerFactory;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.observation.region.mirror.MirrorRegion;
import com.estimote.coresdk.recognition.packets.PacketType;
import com.estimote.coresdk.scanning.internal.ThreadedHandler;
import com.estimote.coresdk.scanning.scheduling.AlarmManager;
import com.estimote.coresdk.scanning.scheduling.ScanPeriodData;

/**
 * Bound service that runs the scanning stack. Clients (BeaconManager) talk to it through the
 * Messenger of BeaconServiceMessengerImpl; every request and every scan callback runs on the
 * service's own handler thread.
 */
public class BeaconService extends Service {

  /**
   * Intent action of the wake-up alarm on platforms without in-process alarm listeners.
   */
  static final String ACTION_SCAN_ALARM = "com.estimote.coresdk.service.SCAN_ALARM";

  private ThreadedHandler threadedHandler;
  private BeaconServiceMessenger messenger;
  private ScanningStack scanningStack;
  private ServiceAlarmManager alarmManager;

  @Override
  public void onCreate() {
    super.onCreate();
    // Background priority keeps scan processing from competing with the app's UI thread.
    threadedHandler = new ThreadedHandler("BeaconServiceThread", Process.THREAD_PRIORITY_BACKGROUND);
    messenger = new BeaconServiceMessengerImpl(threadedHandler, this);
    alarmManager = new ServiceAlarmManager();
    // Analytics talks to the cloud, which needs EstimoteSDK.initialize; without it scanning runs
    // without analytics.
    AnalyticsManager analyticsManager = EstimoteSDK.getApplicationContext() != null
        ? new AnalyticsManagerFactory().create(this) : null;
    // Requires every collaborator created above; the messenger is how the stack sends results back
    // to clients.
    scanningStack = new EstimoteScanningStack(this, messenger, threadedHandler, alarmManager, analyticsManager);
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Every bind returns the same binder, so all clients share one Messenger endpoint and one
    // scanning stack.
    return messenger.getBinder();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Only the alarm action triggers a wake-up; any other start intent, or a null one, does
    // nothing.
    if (intent != null && ACTION_SCAN_ALARM.equals(intent.getAction())) {
      wakeup();
    }
    // The system does not recreate the service just to redeliver starts; its lifetime comes from
    // client bindings.
    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {
    // Cancelled first so no wake-up is scheduled for a stack that is being torn down.
    alarmManager.cancelAlarm();
    // Posted so the teardown runs after any requests already queued and on the thread that owns
    // the stack.
    threadedHandler.post(new Runnable() {
      @Override
      public void run() {
        scanningStack.stopAll();
        // Scans are stopped before the stack releases its resources.
        scanningStack.destroy();
      }
    });
    // Quits after the runnable above, which is already queued.
    threadedHandler.quit();
    super.onDestroy();
  }

  /**
   * onStartCommand runs on the main thread, so the wake-up is posted to keep every stack call on
   * the handler thread.
   */
  private void wakeup() {
    threadedHandler.post(new Runnable() {
      @Override
      public void run() {
        scanningStack.wakeup();
      }
    });
  }

  // The calls below come from BeaconServiceMessengerImpl on the handler thread.

  void startRanging(BeaconRegion region) {
    scanningStack.startRanging(region);
  }

  void startRanging(MirrorRegion region) {
    scanningStack.startRanging(region);
  }

  void stopRanging(String regionId) {
    scanningStack.stopRanging(regionId);
  }

  void startMonitoring(BeaconRegion region) {
    scanningStack.startMonitoring(region);
  }

  void startMonitoring(MirrorRegion region) {
    scanningStack.startMonitoring(region);
  }

  void stopMonitoring(String regionId) {
    scanningStack.stopMonitoring(regionId);
  }

  /**
   * Every Eddystone observer reports all Eddystone frames, so one type covers them all.
   */
  void startEddystoneScanning() {
    scanningStack.startObserving(PacketType.EDDYSTONE_GENERAL);
  }

  void stopEddystoneScanning() {
    scanningStack.stopObserving(PacketType.EDDYSTONE_GENERAL);
  }

  void startNearableScanning() {
    scanningStack.startObserving(PacketType.NEARABLE);
  }

  void stopNearableScanning() {
    scanningStack.stopObserving(PacketType.NEARABLE);
  }

  void startTelemetryScanning() {
    scanningStack.startObserving(PacketType.ESTIMOTE_TELEMETRY);
  }

  void stopTelemetryScanning() {
    scanningStack.stopObserving(PacketType.ESTIMOTE_TELEMETRY);
  }

  void startConfigurableDevicesScanning() {
    scanningStack.startObserving(PacketType.CONFIGURABLE_DEVICE);
  }

  void stopConfigurableDevicesScanning() {
    scanningStack.stopObserving(PacketType.CONFIGURABLE_DEVICE);
  }

  void startLocationScanning() {
    scanningStack.startObserving(PacketType.ESTIMOTE_LOCATION);
  }

  void stopLocationScanning() {
    scanningStack.stopObserving(PacketType.ESTIMOTE_LOCATION);
  }

  void startMirrorScanning() {
    scanningStack.startObserving(PacketType.MIRROR);
  }

  void stopMirrorScanning() {
    scanningStack.stopObserving(PacketType.MIRROR);
  }

  void setForegroundScanPeriod(ScanPeriodData scanPeriodData) {
    scanningStack.setForegroundScanPeriod(scanPeriodData);
  }

  void setBackgroundScanPeriod(ScanPeriodData scanPeriodData) {
    scanningStack.setBackgroundScanPeriod(scanPeriodData);
  }

  /**
   * Answered directly by the stack.
   */
  boolean isActive() {
    return scanningStack.isActive();
  }

  void setRegionExitExpiration(long regionExitExpiration) {
    scanningStack.setRegionExitExpiration(regionExitExpiration);
  }

  void setScanRequestDelay(long scanRequestDelay) {
    scanningStack.setScanRequestDelay(scanRequestDelay);
  }

  /**
   * Wakes the stack through the system alarm service, so background scan cycles continue while the
   * device sleeps. From API 24 the alarm calls back in process on the handler thread; before that
   * it starts this service with ACTION_SCAN_ALARM.
   */
  private class ServiceAlarmManager implements AlarmManager {

    /**
     * Tag attached to the listener alarm so it can be identified in the system's alarm listings.
     */
    private static final String ALARM_TAG = "BeaconService:scan";

    private final android.app.AlarmManager systemAlarmManager =
        (android.app.AlarmManager) getSystemService(Context.ALARM_SERVICE);
    /**
     * Held as Object so the field's type does not name OnAlarmListener, which exists only from API
     * 24; it is cast only behind version checks.
     */
    private Object alarmListener;
    private PendingIntent alarmIntent;

    @Override
    public void setAlarm(long delayInMillis) {
      // Cancelling first leaves at most one pending wake-up. For example, setAlarm(5000) at
      // elapsedRealtime 100000 fires at 105000 and replaces any earlier alarm.
      cancelAlarm();
      // elapsedRealtime keeps counting during deep sleep and ignores wall-clock changes, which
      // suits the WAKEUP alarm type used below.
      long triggerAt = SystemClock.elapsedRealtime() + delayInMillis;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        setListenerAlarm(triggerAt);
      } else {
        systemAlarmManager.set(android.app.AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, alarmIntent());
      }
    }

    @Override
    public void cancelAlarm() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // Null until the first alarm is set on these platforms, in which case there is nothing to
        // cancel.
        if (alarmListener != null) {
          systemAlarmManager.cancel((android.app.AlarmManager.OnAlarmListener) alarmListener);
        }
      } else {
        // alarmIntent() returns the cached PendingIntent, so cancel matches the one that set used.
        systemAlarmManager.cancel(alarmIntent());
      }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private void setListenerAlarm(long triggerAt) {
      // Created once and reused, so cancel receives the same listener object that set registered.
      if (alarmListener == null) {
        alarmListener = new android.app.AlarmManager.OnAlarmListener() {
          @Override
          public void onAlarm() {
            scanningStack.wakeup();
          }
        };
      }
      // The Handler on the service thread's looper makes onAlarm run there, which is why onAlarm
      // calls the stack directly instead of posting.
      systemAlarmManager.set(android.app.AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, ALARM_TAG,
          (android.app.AlarmManager.OnAlarmListener) alarmListener, new Handler(threadedHandler.getLooper()));
    }

    private PendingIntent alarmIntent() {
      if (alarmIntent == null) {
        Intent intent = new Intent(BeaconService.this, BeaconService.class).setAction(ACTION_SCAN_ALARM);
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent; FLAG_IMMUTABLE is added only from
        // API 23, where it exists.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        // A service PendingIntent, so the alarm reaches onStartCommand with ACTION_SCAN_ALARM.
        alarmIntent = PendingIntent.getService(BeaconService.this, 0, intent, flags);
      }
      return alarmIntent;
    }
  }
}
