/*
 * Shows the scanned devices as a vertical list in a RecyclerView and passes taps on a row to the
 * hosting activity. The scanner view interface calls push device lists, color refreshes and
 * access-mode maps into a ListPageAdapter. That adapter only exists once onActivityCreated has
 * run, so calls made before then are dropped by null checks instead of being queued. The host must
 * be a ScannerActivity, because the tap handler casts getActivity() to it to reach its
 * onDeviceClickedListener.
 */
package com.estimote.apps.main.scanner.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.estimote.apps.main.EstimoteAppLogger;
import com.estimote.apps.main.R;
import com.estimote.apps.main.scanner.ScannerMvp;
import com.estimote.apps.main.scanner.adapter.ListPageAdapter;
import com.estimote.apps.main.scanner.model.ScannerDeviceModel;
import com.estimote.apps.main.scanner.view.activity.ScannerActivity;
import com.estimote.apps.main.utils.RecyclerItemClickListener;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.EstimoteLocation;

import java.util.HashMap;
import java.util.List;

public class ListPageFragment extends Fragment implements ScannerMvp.View {

    /**
     * Found in onCreateView and set up in onActivityCreated, so its layout manager and adapter are
     * in place only after both have run.
     */
    private RecyclerView deviceList;
    /**
     * Stays null until onActivityCreated, and every update method checks for that before using it.
     */
    private ListPageAdapter listPageAdapter;

    /**
     * The Bundle is empty, and none of the shown code reads any arguments back.
     */
    public static ListPageFragment newInstance() {
        Bundle args = new Bundle();

        ListPageFragment fragment = new ListPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_list_page, container, false);
        deviceList = view.findViewById(R.id.device_list);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter and layout manager are created here rather than in onCreateView, after the
        // view hierarchy and context are available.
        listPageAdapter = new ListPageAdapter(getContext());
        deviceList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip a
        // full relayout on each update.
        deviceList.setHasFixedSize(true);
        deviceList.setAdapter(listPageAdapter);

        deviceList.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only non-negative positions reach the adapter, so a -1 position (RecyclerView's
                // NO_POSITION value) never becomes a model lookup.
                if (position > -1) {
                    ((ScannerActivity) getActivity()).onDeviceClickedListener
                            .onDeviceClicked(listPageAdapter.getModel(position));
                }
            }
        }));
    }

    /**
     * Starting or stopping a scan has no visible effect on the list.
     */
    @Override
    public void onScanStart() {

    }

    @Override
    public void onScanStop() {

    }

    @Override
    public void showCurrentDevices(List<ScannerDeviceModel> devices) {
        EstimoteAppLogger.d("ListPageFragment: showCurrentDevices()");
        // A device list that arrives before onActivityCreated is dropped, and the list stays empty
        // until the next call.
        if (listPageAdapter != null) {
            listPageAdapter.setCurrentDeviceList(devices);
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
        // Delegates to the adapter's no-argument updateList, so colors refresh without a new
        // device list.
        if (listPageAdapter != null) {
            listPageAdapter.updateList();
        }
    }

    @Override
    public void updateBeaconAccessMode(HashMap<String, Boolean> isSecuredInfoMap) {
        // The map, keyed by String to a Boolean secured flag, goes to the adapter's updateList
        // overload unchanged.
        if (listPageAdapter != null) {
            listPageAdapter.updateList(isSecuredInfoMap);
        }
    }

    @Override
    public void updateDevicesWithCloudInfo() { /*do nothing */ }
}
