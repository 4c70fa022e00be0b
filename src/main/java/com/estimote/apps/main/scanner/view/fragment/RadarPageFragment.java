/*
 * Draws the scanned devices on a RadarView whose animation follows the scan state. The fragment
 * keeps two pieces of state that outlive its view: a scanning flag and the last device list.
 * onCreateView builds the radar disabled, and onActivityCreated turns the animation on if a scan
 * is already running. onDestroyView stops the animation and drops the radar, so scan and update
 * calls that arrive while no view exists only change state. The hosting activity must be a
 * ScannerActivity, because its click listener is attached to the radar.
 */
package com.estimote.apps.main.scanner.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.estimote.apps.main.R;
import com.estimote.apps.main.cache.DeviceCache;
import com.estimote.apps.main.scanner.RadarView;
import com.estimote.apps.main.scanner.ScannerMvp;
import com.estimote.apps.main.scanner.model.ScannerDeviceModel;
import com.estimote.apps.main.scanner.view.activity.ScannerActivity;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.EstimoteLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RadarPageFragment extends Fragment implements ScannerMvp.View {
    /**
     * Lives on the fragment instance, not the view, so a radar created later can resume the
     * animation when a scan was already running.
     */
    private boolean isScanning;
    private RadarView radarView;
    /**
     * Starts as an empty list in onCreate, is replaced on each showCurrentDevices call, and is
     * redrawn by updateBeaconColors.
     */
    private List<ScannerDeviceModel> currentDeviceList;

    public static RadarPageFragment newInstance() {
        Bundle args = new Bundle();
        RadarPageFragment fragment = new RadarPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentDeviceList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_radar_page, container, false);
        radarView = fragment.findViewById(R.id.radar);
        // The radar's enabled flag also marks whether its animation is running, and
        // onActivityCreated and onDestroyView both read it that way.
        radarView.setEnabled(false);

        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Example: onScanStart runs while the view is destroyed, so only isScanning becomes true.
        // The new radar is built disabled, and this branch enables it and starts the animation.
        if (isScanning && !radarView.isEnabled()) {
            radarView.setEnabled(true);
            radarView.startAnimation();
        }
        radarView.setOnBeaconClickedListener(((ScannerActivity) getActivity()).onDeviceClickedListener);
    }

    @Override
    public void onScanStart() {
        isScanning = true;
        // radarView is null between onDestroyView and the next onCreateView, and then only the
        // flag changes.
        if (radarView != null) {
            radarView.setEnabled(true);
            radarView.startAnimation();
        }
    }

    @Override
    public void onScanStop() {
        isScanning = false;
        if (radarView != null) {
            radarView.setEnabled(false);
            radarView.stopAnimation();
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the animation only if it is running, matching the enable and start pairing in
        // onScanStart and onActivityCreated.
        if (radarView.isEnabled()) {
            radarView.setEnabled(false);
            radarView.stopAnimation();
        }
        // Nulling the field makes later scan and update calls skip the radar until a new view is
        // created.
        radarView = null;

        super.onDestroyView();
    }

    @Override
    public void showCurrentDevices(List<ScannerDeviceModel> devices) {
        // Stored before the null check, so updateBeaconColors can redraw this list later even if
        // no radar existed when it arrived.
        currentDeviceList = devices;
        if (getContext() != null && radarView != null) {
            // getContext() is null while the fragment is detached, and DeviceCache.getCache needs
            // it to supply the cache passed along with the devices.
            radarView.updateBeacons(devices, DeviceCache.getCache(getContext()));
        }
    }

    @Override
    public void onStartConnecting(ConfigurableDevice device) {
    }

    @Override
    public void onStartDemo(EstimoteLocation estimoteLocation) {
    }

    @Override
    public void showRestartBluetoothDialog() {

    }

    @Override
    public void showRateAppDialog() {

    }

    @Override
    public void updateBeaconColors() {
        if (getContext() != null && radarView != null) {
            // Redraws the last received devices against the cache as it stands now, without
            // waiting for a new scan result.
            radarView.updateBeacons(currentDeviceList, DeviceCache.getCache(getContext()));
        }
    }

    /**
     * Access mode is not shown on the radar.
     */
    @Override
    public void updateBeaconAccessMode(HashMap<String, Boolean> isSecuredInfoMap) {
        //do nothing
    }

    @Override
    public void updateDevicesWithCloudInfo() { /*do nothing */ }

}
