/*
 * Lets the user broadcast a virtual beacon from the device with a switch, and shows a repeating
 * animation and a label while it broadcasts. The VirtualBeacon is created once in onCreate with an
 * Eddystone data provider, so it outlives view recreation. onCreateView wires the switch to start
 * and stop and loads the animation. onResume registers a status callback that drives the views,
 * then syncs the views with the current broadcast state. onPause removes that callback, so a stop
 * that happens while paused is picked up by the sync on the next onResume. Stopping a scan also
 * stops the broadcast.
 */
package com.estimote.apps.main.scanner.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.estimote.apps.main.EstimoteAppLogger;
import com.estimote.apps.main.R;
import com.estimote.apps.main.scanner.ScannerMvp;
import com.estimote.apps.main.scanner.model.ScannerDeviceModel;
import com.estimote.apps.main.virtualbeacon.EstimoteVirtualBeaconUtils;
import com.estimote.apps.main.virtualbeacon.VirtualBeacon;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.EstimoteLocation;

import java.util.HashMap;
import java.util.List;

public class VirtualPageFragment extends Fragment implements ScannerMvp.View {
    /**
     * These three views are replaced on each onCreateView and are read by the status callback and
     * by onResume.
     */
    ImageView beaconImage;
    SwitchCompat virtualBeaconEnableSwitch;
    TextView broadcastingText;
    private Animation broadcastAnimation;
    /**
     * Created once per fragment instance, so a broadcast can keep running across view recreation.
     */
    private VirtualBeacon virtualBeacon;

    public static VirtualPageFragment newInstance() {
        Bundle args = new Bundle();
        VirtualPageFragment fragment = new VirtualPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs in onCreate, so the beacon exists before onCreateView and onResume use it.
        setupVirtualBeacon(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EstimoteAppLogger.v("VirtualPageFragment: onCreateView()");
        final View view = inflater.inflate(R.layout.virtual_beacon, container, false);
        beaconImage = view.findViewById(R.id.beacon_image);
        virtualBeaconEnableSwitch = view.findViewById(R.id.virtual_beacon_enable_switch);
        // Programmatic setChecked calls from onResume and the onStop callback also reach this
        // listener, and the isBroadcasting checks decide whether start or stop is actually called.
        virtualBeaconEnableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    EstimoteAppLogger.v("VirtualPageFragment: onCheckedChanged: " + isChecked);
                    if (!virtualBeacon.isBroadcasting()) {
                        virtualBeacon.start();
                    }
                } else {
                    if (virtualBeacon.isBroadcasting()) {
                        virtualBeacon.stop();
                    }
                }
            }
        });
        broadcastingText = view.findViewById(R.id.broadcasting_text);

        // Must run before onResume, which resets and starts this animation.
        setupBroadcastAnimation(getContext());

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        EstimoteAppLogger.v("VirtualPageFragment: onResume()");
        // Set on every resume, so the callback always refers to the views of the current view
        // hierarchy.
        virtualBeacon.setStatusCallback(new VirtualBeacon.StatusCallback() {
            @Override
            public void onStart() {
                EstimoteAppLogger.v("VirtualPageFragment: onStart virtual broadcasting.");
                // reset() makes the animation start from its first frame rather than continuing a
                // previous run.
                broadcastAnimation.reset();
                beaconImage.startAnimation(broadcastAnimation);
                broadcastingText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStop() {
                EstimoteAppLogger.v("VirtualPageFragment: onStop virtual broadcasting.");
                // Unchecks the switch when the beacon reports a stop, so a stop that did not come
                // from the switch (such as onScanStop) is reflected in the UI.
                virtualBeaconEnableSwitch.setChecked(false);
                beaconImage.clearAnimation();
                broadcastingText.setVisibility(View.GONE);
            }
        });

        // No callback was registered while paused, so the views are rebuilt here from the beacon's
        // own state.
        if (virtualBeacon.isBroadcasting()) {
            EstimoteAppLogger.v("VirtualPageFragment: Virtual beacon is broadcasting.");
            virtualBeaconEnableSwitch.setChecked(true);
            broadcastAnimation.reset();
            beaconImage.startAnimation(broadcastAnimation);
            broadcastingText.setVisibility(View.VISIBLE);
        } else {
            EstimoteAppLogger.v("VirtualPageFragment: Virtual beacon is not broadcasting.");
            virtualBeaconEnableSwitch.setChecked(false);
            beaconImage.clearAnimation();
            broadcastingText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        EstimoteAppLogger.v("VirtualPageFragment: onPause()");
        // onResume registers the view callback again and restores the views from the beacon.
        virtualBeacon.setStatusCallback(null);
        super.onPause();
    }

    private void setupVirtualBeacon(Context context) {
        virtualBeacon = new VirtualBeacon(context);
        // The beacon gets a single data provider, the Eddystone frame built by
        // EstimoteVirtualBeaconUtils.
        virtualBeacon.addBeaconDataProvider(
                EstimoteVirtualBeaconUtils.getEddystoneVirtualBeacon()
        );
    }

    private void setupBroadcastAnimation(Context context) {
        broadcastAnimation = AnimationUtils.loadAnimation(context, R.anim.broadcast);
        // The animation repeats until clearAnimation is called on the image, from its first frame
        // each time.
        broadcastAnimation.setRepeatCount(Animation.INFINITE);
        broadcastAnimation.setRepeatMode(Animation.RESTART);
    }

    /**
     * No device list is shown on this page.
     */
    @Override
    public void showCurrentDevices(List<ScannerDeviceModel> devices) {
        // do nothing
    }

    /**
     * Starting a scan does not restart the broadcast.
     */
    @Override
    public void onScanStart() {
    }

    @Override
    public void onScanStop() {
        // stop() is called whether or not the beacon is broadcasting, and the null check covers
        // calls made before onCreate. When resumed, the status callback then updates the switch
        // and label.
        if (virtualBeacon != null) {
            virtualBeacon.stop();
        }
    }

    @Override
    public void onStartConnecting(ConfigurableDevice device) {
        // do nothing
    }

    @Override
    public void onStartDemo(EstimoteLocation estimoteLocation) {
        // do nothing
    }

    @Override
    public void showRestartBluetoothDialog() {
        // do nothing
    }

    @Override
    public void showRateAppDialog() {
        // do nothing
    }

    @Override
    public void updateBeaconColors() {
        // do nothing
    }

    @Override
    public void updateBeaconAccessMode(HashMap<String, Boolean> isSecuredInfoMap) {
        //do nothing
    }

    @Override
    public void updateDevicesWithCloudInfo() { /*do nothing */ }
}
