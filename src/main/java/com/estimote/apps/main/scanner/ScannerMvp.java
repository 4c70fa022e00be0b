/*
 * Declares the three contracts of the scanner screen's model-view-presenter split. View renders
 * device lists, scan state and dialogs; Presenter receives user actions and results; Interactor
 * filters devices and controls scanning and cached data. The interfaces hold no state of their
 * own. ScannerInteractor.Filter and ScannerDeviceModel tie them to the concrete scanner types.
 */
package com.estimote.apps.main.scanner;

import android.content.Context;

import com.estimote.apps.main.scanner.model.ScannerDeviceModel;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.EstimoteLocation;

import java.util.HashMap;
import java.util.List;

public interface ScannerMvp {

  interface View {

    void showCurrentDevices(List<ScannerDeviceModel> currentDevices);

    void onScanStart();

    void onScanStop();

    void onStartDemo(EstimoteLocation estimoteLocation);

    void onStartConnecting(ConfigurableDevice configurableDevice);

    void showRestartBluetoothDialog();

    void showRateAppDialog();

    void updateDevicesWithCloudInfo();

    void updateBeaconColors();

    void updateBeaconAccessMode(HashMap<String, Boolean> devicesMap);

  }

  interface Presenter {

    void onDestroy();

    void search(String queryString);

    void showCurrentDevices();

    void onDeviceUpdated(List<ScannerDeviceModel> sortedDevices);

    void cacheUserDevices();

    void openPlayStore(Context context);

    void setFilterFlag(ScannerInteractor.Filter locationFilter, boolean isChecked);

    void onDeviceCached();

    void onDeviceClicked(String identifier);

    void showRateAppDialog();

    void showScanningErrorDialog();

    void showRateAppDialogNeverAgain();

    void notifyAboutDeviceCacheUpdate();

    /**
     * Uses the same HashMap<String, Boolean> type as View.updateBeaconAccessMode, so the map can
     * be handed on unchanged.
     */
    void notifyAboutDeviceAccessModeCacheUpdate(HashMap<String, Boolean> devicesMap);

    void stopScanning();

    void startScanning();

    void startMeshConfirmation();

    void startShakeToConnectScanning();

    void stopShakeToConnectAndMeshScanning();

  }

  interface Interactor {
    void filter(String queryString);

    void clearCloudData();

    void showCurrentDevices();

    void fetchUserDevicesFromCloud();

    void clearScanner();

    /**
     * The flag is set per Filter value, so several filters can be on at the same time.
     */
    void setFilterFlag(ScannerInteractor.Filter filter, boolean enabled);

    void onScanStop();

    void onScanStart();

    /**
     * Returns a plain Object, so callers must check its runtime type before they use it.
     */
    Object onDeviceClicked(String identifier);
  }

}
