/*
 * Connects the scanner presenter to the scanned and cloud device data. Each batch from
 * DeviceScanner is posted to a background ThreadedHandler. There it is merged into a map of models
 * keyed by hex device id, read back and ordered, handed to DeviceColorManager and
 * DeviceAccessModeManager, then searched and filtered for the presenter. Cloud-owned devices are
 * merged into the same map as ScannerUserDeviceModel entries, and clearCloudData removes them.
 * onScanStart registers the managers' cache callbacks before scanning starts, and onScanStop
 * removes them after scanning stops.
 */
package com.estimote.apps.main.scanner;

import android.content.Context;
import android.net.ConnectivityManager;

import com.estimote.apps.main.EstimoteAppLogger;
import com.estimote.apps.main.EstimoteApplication;
import com.estimote.apps.main.cache.CacheMapper;
import com.estimote.apps.main.cache.ThinCloudDevice;
import com.estimote.apps.main.scanner.mapper.ScannerMapper;
import com.estimote.apps.main.scanner.model.ScannerDeviceModel;
import com.estimote.apps.main.scanner.model.ScannerUserDeviceModel;
import com.estimote.apps.main.scanner.scanner.DeviceScanner;
import com.estimote.apps.main.scanner.scanner.Scanner;
import com.estimote.apps.main.utils.DeviceFilter;
import com.estimote.apps.main.utils.DeviceSearch;
import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.observation.region.RegionUtils;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.scanning.internal.ThreadedHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

/**
 * {@link ScannerInteractor} is class responsible for connecting Presenter with Model layer.
 * It is also responsible for listening for beacons in surroundings and updating Model accordingly.
 */

public class ScannerInteractor implements ScannerMvp.Interactor {

    /**
     * Each value selects one DeviceFilter flag in setFilterFlag.
     */
    public enum Filter {MY_DEVICES, ALL_DEVICES, NEARABLES, BEACONS, MIRRORS, LTE_BEACONS, NEAREST_DEVICES, REST_DEVICES}

    private ThreadedHandler threadedHandler;
    private Scanner deviceScanner;
    private ScannerMvp.Presenter scannerPresenter;
    private List<ThinCloudDevice> thinCloudDeviceList;
    /**
     * By connectivity manager we can check whether there is an active internet connection or not.
     * It is often required due to the nature of the Cloud services.
     */
    private ConnectivityManager connectivityManager;

    @Inject
    DeviceFilter deviceFilter;
    @Inject
    DeviceSearch deviceSearch;

    /**
     * Holds the latest batch in display order before search and filter. Each batch replaces it
     * with a new list rather than changing it, and readers copy it before use.
     */
    List<ScannerDeviceModel> currentDetectedDevices = new ArrayList<>();

    private final DeviceColorManager deviceColorManager;
    private final DeviceAccessModeManager deviceAccessModeManager;

    /**
     * Models for scanned and cloud-owned devices, keyed by hex device id. After construction,
     * every access happens while holding the lock on this map, because scan batches run on the
     * handler thread and cloud responses arrive through callbacks.
     */
    private Map<String, ScannerDeviceModel> scannerDeviceModelMap;
    /**
     * Counts scan batches so the access mode request runs only every fifth batch.
     */
    private int accessModeCounter = 0;

    /**
     * Injection runs first so deviceFilter and deviceSearch are set, and the scanner is set up
     * last because its listener uses the handler, presenter and map created before it.
     */
    public ScannerInteractor(ScannerMvp.Presenter presenter, Context context) {
        EstimoteApplication.getEstimoteApplicationComponent(context).inject(this);
        threadedHandler = new ThreadedHandler("BeaconScannerThread", 10);

        scannerPresenter = presenter;
        scannerDeviceModelMap = new HashMap<>();
        thinCloudDeviceList = new ArrayList<>();
        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService
                (Context.CONNECTIVITY_SERVICE);
        deviceColorManager = DeviceColorManager.getInstance(context);
        deviceAccessModeManager = new DeviceAccessModeManager();
        setupDeviceScanner(context.getApplicationContext());
    }

    /**
     * Callbacks are registered before scanning starts so cache updates from this session reach the
     * presenter. DeviceColorManager is shared and keeps one callback, so this replaces any earlier
     * registration.
     */
    @Override
    public void onScanStart() {
        if (deviceScanner != null) {
            deviceColorManager.registerOnDeviceCacheCallback(new DeviceColorManager
                    .OnDeviceCacheUpdated() {
                @Override
                public void onDeviceCacheUpdated() {
                    scannerPresenter.notifyAboutDeviceCacheUpdate();
                }
            });

            deviceAccessModeManager.registerOnDeviceCacheCallback(new DeviceAccessModeManager
                        .OnDeviceAccessModeCacheUpdated() {
                    @Override
                    public void onDeviceCacheUpdated(@NotNull HashMap<String, Boolean> updatedDevices) {
                        scannerPresenter.notifyAboutDeviceAccessModeCacheUpdate(updatedDevices);

                    }
                });

            deviceScanner.onScanStart();
        }
    }

    /**
     * Callbacks are removed after the scanner stops. Later DeviceColorManager responses still fill
     * the cache but notify nobody.
     */
    @Override
    public void onScanStop() {
        if (deviceScanner != null) {
            deviceScanner.onScanStop();
            deviceColorManager.unregisterOnDeviceCacheCallback();
            deviceAccessModeManager.unregisterOnDeviceCacheCallback();
        }
    }

    @Override
    public void clearScanner() {
        if (deviceScanner != null) {
            deviceScanner.clear();
        }
    }

    @Override
    public void filter(String inputText) {
        // The stored search text is also applied to every later scan batch in the discovery task.
        deviceSearch.setSearchInput(inputText);
        // Applies the search text to a copy, then the flag filter.
        List<ScannerDeviceModel> copy = new ArrayList<>(currentDetectedDevices);

        List<ScannerDeviceModel> searchedList = deviceSearch.searchDevices(copy);
        scannerPresenter.onDeviceUpdated(deviceFilter.filter(searchedList));
    }

    @Override
    public void showCurrentDevices() {
        // Only the filter flags are applied here; unlike filter and the scan path, the search text
        // is not used.
        List<ScannerDeviceModel> copy = new ArrayList<>(currentDetectedDevices);
        List<ScannerDeviceModel> finalList = deviceFilter.filter(copy);
        scannerPresenter.onDeviceUpdated(finalList);
    }

    @Override
    public void setFilterFlag(Filter filterId, boolean isFlagOn) {
        switch (filterId) {
            case MY_DEVICES:
                deviceFilter.setShowMyDevices(isFlagOn);
                break;
            case ALL_DEVICES:
                deviceFilter.setShowAllDevices(isFlagOn);
                break;
            case NEARABLES:
                deviceFilter.setShowNearables(isFlagOn);
                break;
            case BEACONS:
                deviceFilter.setShowBeacons(isFlagOn);
                break;
            case MIRRORS:
                deviceFilter.setShowMirrors (isFlagOn);
                break;
            case LTE_BEACONS:
                deviceFilter.setShowLteBeacons(isFlagOn);
                break;
            case NEAREST_DEVICES:
                deviceFilter.setShowNearestDevices(isFlagOn);
                break;
            case REST_DEVICES:
                deviceFilter.setShowRestDevices(isFlagOn);
                break;
        }
    }

    /**
     * Looks up the device among the scanner's last scan results by hex id. It returns the
     * ConfigurableDevice, or null if the id is absent, and clears the access mode manager only on
     * a match.
     */
    @Override
    public Object onDeviceClicked(String deviceIdentifier) {
        for (ConfigurableDevice device : deviceScanner.getLastScanDevices()) {
            if (device.deviceId.toHexString().equals(deviceIdentifier)) {
                deviceAccessModeManager.clear();
                return device;
            }
        }
        return null;
    }

    @Override
    public void clearCloudData() {
        thinCloudDeviceList.clear();
        synchronized (scannerDeviceModelMap) {
            // The keys are copied first so that entries can be removed without iterating over the
            // live key set.
            List<String> modelsIdentifiers = new ArrayList<>(scannerDeviceModelMap.keySet());
            for (String deviceIdentifier : modelsIdentifiers) {
                // Only ScannerUserDeviceModel entries are removed, including those built on top of
                // a scanned model. A device still in range is added again from scan data on the
                // next batch.
                if (scannerDeviceModelMap.get(deviceIdentifier) instanceof ScannerUserDeviceModel) {
                    scannerDeviceModelMap.remove(deviceIdentifier);
                }
            }
        }
    }

    @Override
    public void fetchUserDevicesFromCloud() {
        // Does nothing without an active network. A failed request only logs and leaves the map as
        // it was.
        if (isNetworkEnabled()) {
            InternalEstimoteCloud.getInstance().getDevices(new CloudCallback<List<Device>>() {
                @Override
                public void success(List<Device> deviceList) {
                    EstimoteAppLogger.i("ScannerInteractor: " + deviceList.size() + " user devices fetched.");
                    /*
                     * This process in case of already scanned beacon, enables to use its advertising package and retrieve data.
                     * In case of not scanned device, it just downloads all possible information.
                     */
                    synchronized (scannerDeviceModelMap) {
                    // A cloud device that was already scanned gets a ScannerUserDeviceModel built
                    // from the scanned model, with the cloud name, battery and packet settings on
                    // top. A device not yet scanned gets a model built from cloud data alone,
                    // including its type and identifier. Both replace the map entry under the same
                    // identifier.
                    for (ThinCloudDevice thinDevice : CacheMapper.transformToList(deviceList)) {
                        String identifier = thinDevice.getIdentifier();
                        ScannerDeviceModel scannerModelFromMap = scannerDeviceModelMap.get(identifier);
                        if (scannerDeviceModelMap.containsKey(identifier)) {
                            scannerDeviceModelMap.remove(identifier);
                            ScannerUserDeviceModel model = new ScannerUserDeviceModel(scannerModelFromMap);
                            model.setDeviceName(thinDevice.getName());
                            model.setBatteryPercentage(thinDevice.getBatteryPercentage());
                            scannerModelFromMap.setDeviceType(scannerModelFromMap.getDeviceType());
                            model.setIBeaconEnabled(thinDevice.isiBeaconEnabled());
                            model.setUuid(thinDevice.getUUID());
                            model.setMajor(thinDevice.getMajor());
                            model.setMinor(thinDevice.getMinor());

                            model.setEddystoneUrlEnabled(thinDevice.isEddystoneUrlEnabled());
                            model.setUrl(thinDevice.getUrl());
                            model.setEddystoneUidEnabled(thinDevice.isEddystoneUidEnabled());
                            model.setUidNamespace(thinDevice.getNamespace());
                            model.setUidInstance(thinDevice.getInstance());
                            scannerDeviceModelMap.put(identifier, model);
                        } else {
                            ScannerUserDeviceModel model = new ScannerUserDeviceModel();
                            model.setDeviceName(thinDevice.getName());
                            model.setDeviceType(thinDevice.getDeviceType());
                            model.setIdentifier(identifier);
                            model.setBatteryPercentage(thinDevice.getBatteryPercentage());

                            model.setIBeaconEnabled(thinDevice.isiBeaconEnabled());
                            model.setUuid(thinDevice.getUUID());
                            model.setMajor(thinDevice.getMajor());
                            model.setMinor(thinDevice.getMinor());

                            model.setEddystoneUrlEnabled(thinDevice.isEddystoneUrlEnabled());
                            model.setUrl(thinDevice.getUrl());
                            model.setEddystoneUidEnabled(thinDevice.isEddystoneUidEnabled());
                            model.setUidNamespace(thinDevice.getNamespace());
                            model.setUidInstance(thinDevice.getInstance());
                            scannerDeviceModelMap.put(identifier, model);
                        }
                    }
                    EstimoteAppLogger.i("owned devices size:" + scannerDeviceModelMap.size());
                    }
                }

                @Override
                public void failure(EstimoteCloudException cloudException) {
                    EstimoteAppLogger.e("ScannerInteractor: Error while fetching user devices: " + cloudException.getMessage());
                }
            });
        }
    }

    /**
     * Setup {@link DeviceScanner}
     *
     * @param context - Context
     */
    private void setupDeviceScanner(Context context) {
        EstimoteAppLogger.i("ScannerInteractor: DeviceScanner started!");
        deviceScanner = new DeviceScanner(context);
        // The listener is raw-typed, so batch elements are treated as ConfigurableDevice by the
        // methods below.
        deviceScanner.setOnDeviceDiscoveredListener(new OnDevicesDiscoveredListener() {
            @Override
            public void onDiscoveryError(Throwable throwable) {
                // Errors go straight to the presenter without being posted to the handler thread.
                scannerPresenter.showScanningErrorDialog();
            }

            @Override
            public void onDevicesDiscovered(final List deviceObjectList) {
                EstimoteAppLogger.d("Scanner Interactor: onDevicesDiscovered(): " + deviceObjectList.size());
                // The posted task updates the map and reads this scan's entries under one lock.
                threadedHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<ScannerDeviceModel> models;
                        synchronized (scannerDeviceModelMap) {
                            updateScannerDeviceModelMap(deviceObjectList);
                            models = getCurrentScannedItemsFromTheMap(deviceObjectList);
                        }
                        // The color and access-mode requests get the same model objects that the
                        // map holds, after the lock is released.
                        getBeaconColors(models);
                        getBeaconsAccessModeEveryFifthTime(models);
                        // The unsearched, unfiltered batch is kept, so a later filter or
                        // showCurrentDevices call starts from every device seen in this batch.
                        currentDetectedDevices = new ArrayList<>(models);
                        List<ScannerDeviceModel> searchedList = deviceSearch.searchDevices(models);
                        List<ScannerDeviceModel> finalList = deviceFilter.filter(searchedList);
                        scannerPresenter.onDeviceUpdated(finalList);
                    }
                });
            }
        });
    }

    /**
     * Every discovered device is an item on the list (from the Radar).
     * In every iteration related item is updated and can be easily retrieved by its id from the map.
     *
     * @param scannerDeviceObjectList - list of Scanned devices
     */
    private void updateScannerDeviceModelMap(List<ConfigurableDevice> scannerDeviceObjectList) {
        // Existing entries keep their model class, so a cloud-backed model stays a
        // ScannerUserDeviceModel and only its distance, shake and button state are refreshed.
        // Distance comes from RegionUtils.computeAccuracy applied to the packet's rssi and
        // txPower.
        for (int i = 0; i < scannerDeviceObjectList.size(); ++i) {
            ConfigurableDevice scannerDevice = scannerDeviceObjectList.get(i);
            String deviceIdentifier = scannerDevice.deviceId.toHexString();
            if (scannerDeviceModelMap.containsKey(deviceIdentifier)) {
                ScannerDeviceModel deviceModel = scannerDeviceModelMap.get(deviceIdentifier);
                deviceModel.setBeaconDistance(RegionUtils.computeAccuracy(scannerDevice.rssi, scannerDevice.txPower));
                deviceModel.setShaken(scannerDevice.isShaken);
                deviceModel.setButtonPressed(scannerDevice.isButtonPressed);
            } else {
                // Nearables get the nearable model, which DeviceColorManager routes to the sticker
                // details request instead of the batched color request.
                switch (scannerDevice.type) {
                    case NEARABLE:
                        scannerDeviceModelMap.put(deviceIdentifier, ScannerMapper.transformToNearableModel(scannerDevice));
                        break;
                    default:
                        scannerDeviceModelMap.put(deviceIdentifier, ScannerMapper.transformToModel(scannerDevice));
                        break;
                }
            }
        }
    }

    /**
     * Get items from the map of the devices based on current devices on the list. They have the most
     * up to date info.
     *
     * @param deviceObjectList - list of the Scanned devices
     * @return sorted list of devices with the most up to date info
     */
    private List<ScannerDeviceModel> getCurrentScannedItemsFromTheMap(List deviceObjectList) {
        // Must run after updateScannerDeviceModelMap in the same lock, so every id in the batch
        // has a map entry. Devices held in the map but missing from this batch are left out.
        List<ScannerDeviceModel> currentScannedDeviceList = new ArrayList<>();
        for (int i = 0; i < deviceObjectList.size(); ++i) {
            currentScannedDeviceList.add(
                    scannerDeviceModelMap.get(((ConfigurableDevice) deviceObjectList.get(i)).deviceId.toHexString()));
        }
        return sort(currentScannedDeviceList);
    }

    // Up to three leading devices in natural order come first, the rest follow sorted by identifier.
    private List<ScannerDeviceModel> sort(List<ScannerDeviceModel> deviceList) {
        List<ScannerDeviceModel> shortList = new ArrayList<>();
        Collections.sort(deviceList);
        if (deviceList != null && deviceList.size() != 0) {
            for (int i = 0; i < deviceList.size() - 1; ++i) {
                if (i < 3) {
                    shortList.add(deviceList.get(i));
                }
            }
            deviceList.removeAll(shortList);
            Collections.sort(deviceList, new ScannerDeviceModel.ScannerDeviceModelIdentifierComparator());
            shortList.addAll(deviceList);
        }
        return shortList;
    }

    /**
     * Get beacons Access Mode in every fifth iteration.
     */
    private void getBeaconsAccessModeEveryFifthTime(List<ScannerDeviceModel> deviceList) {

        // Trace: the first batch has counter 0, so it fetches, resets and leaves the counter at 1.
        // Batches at 1 to 4 skip, and the batch at 5 fetches again. If the network is down at 5,
        // no reset happens, and the next fetch comes at 10.
        if (isNetworkEnabled() && accessModeCounter % 5 == 0) {
            deviceAccessModeManager.fetchDevicesColor(deviceList);
            accessModeCounter = 0;
        }
        accessModeCounter++;
    }

    /**
     * Pass beacons found in the current iteration to the {@link DeviceColorManager}.
     *
     * @param scannerDeviceModels - list of scanned Beacons
     */
    private void getBeaconColors(List<ScannerDeviceModel> scannerDeviceModels) {
        // Offline batches skip DeviceColorManager entirely, so their devices are never marked
        // pending and are picked up on the first batch after the network returns.
        if (isNetworkEnabled()) {
            deviceColorManager.fetchDevicesColor(scannerDeviceModels);
        }
    }

    /**
     * Simple check, which verifies network status
     *
     * @return true if there is an active network
     */
    private boolean isNetworkEnabled() {
        // Checks only that a default network exists, not that the Cloud can be reached.
        return connectivityManager.getActiveNetworkInfo() != null;
    }
}
