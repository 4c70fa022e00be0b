/*
 * Links a scanning module, a recognition module and an observation module into one pipeline. Raw
 * LE scan results arrive in onLeScan and are turned into packets by the recognition module, which
 * calls back onRecognized. The packets then reach the observation module through onFound. The
 * observation module holds which regions are monitored or ranged and which packet types are
 * observed, and it reports through the messenger given to its factory. Each start or stop updates
 * that state first and then rebuilds the scan parameters, choosing foreground mode when anything
 * is ranged or observed and background mode otherwise.
 */
package com.estimote.coresdk.service;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;

import com.estimote.coresdk.common.internal.time.SystemTime;
import com.estimote.coresdk.observation.internal.analytics.AnalyticsManager;
import com.estimote.coresdk.observation.internal.module.ObservationModule;
import com.estimote.coresdk.observation.internal.module.ObservationModuleFactory;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.observation.region.mirror.MirrorRegion;
import com.estimote.coresdk.recognition.internal.module.RecognitionModule;
import com.estimote.coresdk.recognition.internal.module.RecognitionModuleFactory;
import com.estimote.coresdk.recognition.internal.parsers.UnparsedScanRecord;
import com.estimote.coresdk.recognition.packets.Packet;
import com.estimote.coresdk.recognition.packets.PacketType;
import com.estimote.coresdk.repackaged.android_21.ScanRecord;
import com.estimote.coresdk.scanning.bluetooth.adapters.BluetoothAdapterFactory;
import com.estimote.coresdk.scanning.bluetooth.filters.FilterList;
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanSettingsFactory;
import com.estimote.coresdk.scanning.internal.ScanType;
import com.estimote.coresdk.scanning.internal.ThreadedHandler;
import com.estimote.coresdk.scanning.module.ScanningModule;
import com.estimote.coresdk.scanning.module.ScanningModuleFactory;
import com.estimote.coresdk.scanning.scheduling.AlarmManager;
import com.estimote.coresdk.scanning.scheduling.BluetoothScanSchedulerFactory;
import com.estimote.coresdk.scanning.scheduling.ScanPeriodData;

import java.util.concurrent.TimeUnit;

class EstimoteScanningStack implements
    ScanningStack, RecognitionModule.Listener, ScanningModule.Listener {

  private final BeaconServiceMessenger messenger;

  private final ObservationModule observationModule;
  private final RecognitionModule recognitionModule;
  private final ScanningModule scanningModule;

  /**
   * Defaults in milliseconds are 1000 and 0 for foreground and 10000 and 30000 for background. The
   * setters replace them, and each rebuild of scan parameters reads them again.
   */
  private ScanPeriodData foregroundScanPeriod = new ScanPeriodData(
      TimeUnit.SECONDS.toMillis(1), TimeUnit.SECONDS.toMillis(0)
  );

  private ScanPeriodData backgroundScanPeriod = new ScanPeriodData(
      TimeUnit.SECONDS.toMillis(10), TimeUnit.SECONDS.toMillis(30)
  );

  EstimoteScanningStack(Context context,
                        BeaconServiceMessenger messenger,
                        ThreadedHandler threadedHandler,
                        AlarmManager alarmManager,
                        AnalyticsManager analyticsManager) {
    this.messenger = messenger;

    ObservationModuleFactory observationModuleFactory = new ObservationModuleFactory();
    observationModule = observationModuleFactory
        .create(analyticsManager, messenger, new SystemTime());
    RecognitionModuleFactory recognitionModuleFactory = new RecognitionModuleFactory();
    recognitionModule = recognitionModuleFactory.create();
    ScanningModuleFactory scanningModuleFactory = new ScanningModuleFactory();
    // createInitialScanParams runs here, after the field initializers have already set
    // foregroundScanPeriod.
    scanningModule = scanningModuleFactory
        .create(context, threadedHandler, new SystemTime(),
            alarmManager, createInitialScanParams(),
            new BluetoothAdapterFactory(), new BluetoothScanSchedulerFactory());

    // Listeners are set only after all three modules exist, because their callbacks use the other
    // modules.
    recognitionModule.setListener(this);
    scanningModule.setListener(this);
  }

  /**
   * Always stored for the next startScanning. While active, the new period is also pushed to the
   * running scan at once, when that scan is in the matching mode.
   */
  @Override
  public void setForegroundScanPeriod(ScanPeriodData scanPeriodData) {
    foregroundScanPeriod = scanPeriodData;
    if (isActive() && (isRanging() || isObserving())) {
      scanningModule.changeCurrentScanPeriods(scanPeriodData);
      observationModule.setScanPeriods(createScanParams().getScanPeriods());
    }
  }

  @Override
  public void setBackgroundScanPeriod(ScanPeriodData scanPeriodData) {
    // This mirrors the foreground rule. The running scan changes only while active in background
    // mode, that is, while neither ranging nor observing.
    backgroundScanPeriod = scanPeriodData;
    if (isActive() && !isRanging() && !isObserving()) {
      scanningModule.changeCurrentScanPeriods(scanPeriodData);
      observationModule.setScanPeriods(createScanParams().getScanPeriods());
    }
  }

  @Override
  public void setRegionExitExpiration(long regionExitExpirationTimeout) {
    observationModule.setRegionExitExpiration(regionExitExpirationTimeout);
  }

  @Override
  public void setScanRequestDelay(long scanRequestDelay) {
    scanningModule.setScanRequestDelay(scanRequestDelay);
  }

  @Override
  public boolean isMonitoring() {
    return observationModule.isMonitoring();
  }

  @Override
  public void startMonitoring(BeaconRegion region) {
    // Each start records the request in the observation module before startScanning, since
    // createScanParams reads that state to pick the mode and filters.
    observationModule.setMonitoring(region);
    startScanning();
  }

  @Override
  public void startMonitoring(MirrorRegion region) {
    observationModule.setMonitoring(region);
    startScanning();
  }

  @Override
  public void stopMonitoring(String regionId) {
    observationModule.removeMonitoring(regionId);
    stopOrRestartScanning();
  }

  @Override
  public boolean isRanging() {
    return observationModule.isRanging();
  }

  @Override
  public void startRanging(BeaconRegion region) {
    observationModule.setRanging(region);
    startScanning();
  }

  @Override
  public void startRanging(MirrorRegion region) {
    observationModule.setRanging(region);
    startScanning();
  }

  @Override
  public void stopRanging(String regionId) {
    observationModule.removeRanging(regionId);
    stopOrRestartScanning();
  }

  @Override
  public boolean isObserving() {
    return observationModule.isObserving();
  }

  @Override
  public void startObserving(PacketType packetType) {
    observationModule.setObserving(packetType);
    startScanning();
  }

  @Override
  public void stopObserving(PacketType packetType) {
    observationModule.removeObserving(packetType);
    stopOrRestartScanning();
  }

  @Override
  public boolean isActive() {
    return observationModule.isActive();
  }

  @Override
  public void stopAll() {
    // Clears all observation state, then stops the scan.
    observationModule.stopAll();
    scanningModule.stopScanning();
  }

  @Override
  public void wakeup() {
    scanningModule.wakeup();
  }

  @Override
  public void destroy() {
    observationModule.destroy();
    scanningModule.destroy();
  }

  @Override
  public void pause() {
    // Stops only the scan and keeps observation state, so resume rebuilds parameters from the same
    // regions and packet types.
    scanningModule.stopScanning();
  }

  @Override
  public void resume() {
    startScanning();
  }

  private void startScanning() {
    EstimoteScanParams scanParams = createScanParams();
    // The observation module gets the periods before the scan starts, so both use the same values.
    observationModule.setScanPeriods(scanParams.getScanPeriods());
    scanningModule.startScanning(scanParams);
  }

  private EstimoteScanParams createScanParams() {
    EstimoteScanParams scanParams;
    // Example: monitoring one region and nothing else gives background mode with
    // backgroundScanPeriod. Starting to range any region switches the next rebuild to foreground
    // with foregroundScanPeriod.
    if (!isRanging() && !isObserving()) {
      scanParams = new EstimoteScanParams(
          backgroundScanPeriod, ScanType.BACKGROUND,
          observationModule.isInsideAnyRegion(),
          observationModule.getFilterList(),
          new EstimoteScanSettingsFactory(Build.VERSION.SDK_INT));
    } else {
      scanParams = new EstimoteScanParams(
          foregroundScanPeriod, ScanType.FOREGROUND,
          observationModule.isInsideAnyRegion(),
          observationModule.getFilterList(),
          new EstimoteScanSettingsFactory(Build.VERSION.SDK_INT));
    }
    return scanParams;
  }

  private EstimoteScanParams createInitialScanParams() {
    // Uses false and an empty FilterList instead of querying the observation module, giving the
    // scanning module fixed starting parameters.
    return new EstimoteScanParams(
        foregroundScanPeriod, ScanType.FOREGROUND,
        false,
        new FilterList(),
        new EstimoteScanSettingsFactory(Build.VERSION.SDK_INT)
    );
  }

  private void stopOrRestartScanning() {
    // Example: the last ranged region stops while another region is still monitored, so the module
    // is still active and scanning restarts, now in background mode. With nothing left, the scan
    // stops.
    if (observationModule.isActive()) {
      startScanning();
    } else {
      scanningModule.stopScanning();
    }
  }

  @Override
  public void onRecognized(Packet packet, long timestamp) {
    // Each recognized packet is forwarded with the timestamp of the scan result it came from.
    observationModule.onFound(packet, timestamp);
  }

  @Override
  public void onLeScan(BluetoothDevice device, int rssi, ScanRecord scanRecord, long timestamp) {
    // Wraps the raw result together with its timestamp so that recognition works on one object.
    UnparsedScanRecord unparsedScanRecord =
        new UnparsedScanRecord(device, rssi, scanRecord, timestamp);
    recognitionModule.recognize(unparsedScanRecord);
  }

  @Override
  public void onScanCycleCompleted() {
    observationModule.onScanCycleCompleted();
  }

  @Override
  public void onScanStarted() {
    messenger.sendScanStarted();
  }

  @Override
  public void onScanStopped() {
    messenger.sendScanStopped();
  }

  @Override
  public void onError(int errorId) {
    messenger.sendError(errorId);
  }
}
