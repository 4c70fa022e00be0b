/*
 * Hosts the beacon scanner screen: a three-page pager (radar, list, quick connect) whose page
 * fragments double as views, a search bar, a filters panel and a shake-to-configure hint. A
 * ScannerPresenter drives scanning, and each view callback it makes is fanned out to every
 * fragment in pageViewList, mostly posted to the UI thread. Scanning runs between onResume (once
 * the Bluetooth LE checks pass) and onPause, and stops again before a device or demo screen is
 * launched. onCreate must build the pager before the tab layout and the presenter last, because
 * each step relies on the objects the earlier ones create.
 */
package com.estimote.apps.main.scanner.view.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.estimote.apps.main.EstimoteAppLogger;
import com.estimote.apps.main.R;
import com.estimote.apps.main.activities.LoginToolbarBaseActivity;
import com.estimote.apps.main.activities.LteDetailsActivity;
import com.estimote.apps.main.activities.MirrorDetailsActivity;
import com.estimote.apps.main.cache.SettingsCache;
import com.estimote.apps.main.customviews.RadarFiltersView;
import com.estimote.apps.main.dialogs.RateAppActivity;
import com.estimote.apps.main.scanner.OnDeviceClickedListener;
import com.estimote.apps.main.scanner.ScannerInteractor;
import com.estimote.apps.main.scanner.ScannerMvp;
import com.estimote.apps.main.scanner.model.ScannerDeviceModel;
import com.estimote.apps.main.scanner.presenter.ScannerPresenter;
import com.estimote.apps.main.scanner.view.ScannerPagerAdapter;
import com.estimote.apps.main.scanner.view.fragment.ListPageFragment;
import com.estimote.apps.main.scanner.view.fragment.QuickToConnectFragment;
import com.estimote.apps.main.scanner.view.fragment.RadarPageFragment;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.common.requirements.SystemRequirementsChecker;
import com.estimote.coresdk.common.requirements.SystemRequirementsHelper;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.DeviceType;
import com.estimote.coresdk.recognition.packets.EstimoteLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScannerActivity extends LoginToolbarBaseActivity implements ScannerMvp.View,
        RadarFiltersView.RadarFiltersViewListener {

    /**
     * Intent extra holding the fully qualified class name of the Activity to open for ordinary
     * devices and demos; it is resolved with Class.forName.
     */
    public static final String EXTRAS_TARGET_CLASS = "targetClass";

    /**
     * Page indexes; they must match the order in which setupScannerPagerAdapter adds the
     * fragments.
     */
    private static final int RADAR_PAGE = 0;
    private static final int LIST_PAGE = 1;
    private static final int QUICK_CONNECT_PAGE = 2;

    @BindView(R.id.descriptionTextView)
    TextView descriptionShakeToConfigureTextView;

    @BindView(R.id.searchField)
    EditText searchField;

    @BindView(R.id.searchIcon)
    ImageButton searchIcon;

    @BindView(R.id.shakeToConnectDialog)
    ConstraintLayout shakeToConnectDialog;

    @BindView(R.id.searchBar)
    ConstraintLayout searchBar;

    @BindView(R.id.activity_scanner_new_main_layout)
    ConstraintLayout mainLayout;

    @BindView(R.id.filterIcon)
    ImageButton filterIcon;

    @BindView(R.id.radarFiltersView)
    RadarFiltersView radarFiltersView;

    private SettingsCache settingsCache;
    private ScannerPagerAdapter scannerPagerAdapter;
    /**
     * The same fragment list backs the pager adapter and receives every ScannerMvp.View callback,
     * so index 0 is both the radar page and the first to be notified.
     */
    private List<ScannerMvp.View> pageViewList;
    private TabLayout tabLayout;
    private ViewPager scannerViewPager;

    /**
     * The targetClass string is stored unchecked; a name that does not resolve only fails later,
     * in onStartConnecting or onStartDemo.
     */
    public static Intent createIntent(Context context, String targetClass) {
        Intent intent = new Intent(context, ScannerActivity.class);
        intent.putExtra(EXTRAS_TARGET_CLASS, targetClass);
        return intent;
    }

    private ScannerMvp.Presenter scannerPresenter;

    /**
     * Assigned in onCreate before the pages are built; on click it asks the presenter to connect,
     * or shows a toast for logged-out nearables.
     */
    public OnDeviceClickedListener onDeviceClickedListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner_new);
        ButterKnife.bind(this);
        // setupPresenter runs after the views and the pager exist, because the presenter is built
        // with this activity as its view.
        settingsCache = SettingsCache.getCache(this);
        setupOnDeviceClickedListener();
        setupScannerViewPager();
        setupTabLayout();
        setupShakeToConfigureDialog();
        setTitle(R.string.beacons_in_range);
        setupPresenter();
        setupRadarFiltersViewListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without Bluetooth LE the screen shows a toast and never starts scanning, so the onPause
        // stop calls run without a matching start.
        if (!SystemRequirementsHelper.isBluetoothLeAvailable(this)) {
            Toast.makeText(this, getString(R.string.error_no_bluetooth_le), Toast.LENGTH_LONG).show();
            return;
        }

        // Scanning, shake-to-connect scanning and the rate-app check start only when the
        // requirements check returns true.
        if (SystemRequirementsChecker.checkWithDefaultDialogs(this)) {
            EstimoteAppLogger.d("ScannerActivity: requirements met - start scanning triggered!");
            scannerPresenter.startScanning();
            scannerPresenter.startShakeToConnectScanning();
            scannerPresenter.showRateAppDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume so that no scan keeps running while the screen is in the background.
        scannerPresenter.stopScanning();
        scannerPresenter.stopShakeToConnectAndMeshScanning();
    }

    @Override
    protected void onDestroy() {
        // Guards against a presenter that was never created because onCreate did not reach
        // setupPresenter.
        if (scannerPresenter != null)
            scannerPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onScanStart() {
        EstimoteAppLogger.d("ScannerActivity: onScanStart");
        // Forwarded to every page synchronously on the calling thread, unlike the update methods
        // below.
        for (ScannerMvp.View view : pageViewList) {
            view.onScanStart();
        }
    }

    @Override
    public void onScanStop() {
        EstimoteAppLogger.d("ScannerActivity: onScanStop");
        for (ScannerMvp.View view : pageViewList) {
            view.onScanStop();
        }
    }

    @Override
    protected void onLoggedIn() {
        EstimoteAppLogger.v("ScannerActivityNew: onLoggedIn()");
        scannerPresenter.cacheUserDevices();
    }

    @Override
    protected void onLoggedOut() {
        EstimoteAppLogger.v("ScannerActivityNew: onLoggedOut()");
        updateBeaconColors();
    }

    @Override
    public void updateBeaconColors() {
        EstimoteAppLogger.v("ScannerActivity: updateBeaconColors()");
        for (ScannerMvp.View view : pageViewList) {
            // Each page's update is posted through runOnUiThread, so the presenter may call this
            // from a background thread; on the UI thread the Runnable runs at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.updateBeaconColors();
                }
            });
        }
    }

    @Override
    public void updateBeaconAccessMode(HashMap<String, Boolean> accessModeByIdentifiers) {
        EstimoteAppLogger.v("ScannerActivity: updateBeaconAccessMode()");
        for (ScannerMvp.View view : pageViewList) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.updateBeaconAccessMode(accessModeByIdentifiers);
                }
            });
        }
    }

    @Override
    public void showCurrentDevices(List<ScannerDeviceModel> deviceModels) {
        EstimoteAppLogger.v("ScannerActivity: showCurrentDevices() " + deviceModels.size());
        for (ScannerMvp.View view : pageViewList) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.showCurrentDevices(deviceModels);
                }
            });
        }
    }

    @Override
    public void updateDevicesWithCloudInfo() {
        for (ScannerMvp.View view : pageViewList) {
            view.updateDevicesWithCloudInfo();
        }
    }

    private void setupOnDeviceClickedListener() {
        onDeviceClickedListener = new OnDeviceClickedListener() {
            @Override
            public void onDeviceClicked(ScannerDeviceModel deviceModel) {
                EstimoteAppLogger.v("ScannerActivityNew: User's device choice:" + deviceModel.toString());
                // Nearables need a logged-in user; other device types always go through. Example:
                // logged out with a NEARABLE shows the toast, while logged out with any other type
                // still reaches the presenter.
                if (InternalEstimoteCloud.getInstance().isLoggedIn() || !deviceModel.getDeviceType().equals(DeviceType.NEARABLE)) {
                    scannerPresenter.onDeviceClicked(deviceModel.getIdentifier());
                } else {
                    Toast.makeText(getApplicationContext(), "You have to log in to connect to the device.", Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    @Override
    public void onStartConnecting(ConfigurableDevice device) {
        EstimoteAppLogger.v("ScannerActivityNew: start Connecting to device: " + device.deviceId.toHexString());
        try {
            Class deviceClass;
            // Mirrors and LTE beacons open their own detail screens; every other type opens the
            // class named in EXTRAS_TARGET_CLASS.
            if (device.type == DeviceType.MIRROR) {
                deviceClass = MirrorDetailsActivity.class;
            } else if (device.type == DeviceType.LTE_BEACON) {
                deviceClass = LteDetailsActivity.class;
            } else {
                deviceClass = Class.forName(getIntent().getStringExtra(EXTRAS_TARGET_CLASS));
            }
            Intent intent = new Intent(ScannerActivity.this, deviceClass);
            intent.putExtra("device", device);
            // Both scans stop before the next screen starts so it can use Bluetooth without
            // interference.
            scannerPresenter.stopScanning();
            scannerPresenter.stopShakeToConnectAndMeshScanning();
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStartDemo(EstimoteLocation estimoteLocation) {
        EstimoteAppLogger.v("ScannerActivityNew: start Demo");
        Class demoActivityClass;
        try {
            // Demos always open the class from EXTRAS_TARGET_CLASS, whatever the device type.
            demoActivityClass = Class.forName(getIntent().getStringExtra(EXTRAS_TARGET_CLASS));
            Intent intent = new Intent(ScannerActivity.this, demoActivityClass);
            intent.putExtra("beacon", estimoteLocation);
            scannerPresenter.stopScanning();
            scannerPresenter.stopShakeToConnectAndMeshScanning();
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.searchIcon)
    void onSearchClicked() {
        // The raw field text is passed as it stands, including an empty string.
        scannerPresenter.search(searchField.getText().toString());
    }

    @OnEditorAction(R.id.searchField)
    boolean onDone(int actionId) {
        // Only the Done key searches; returning false leaves the action unconsumed, so the
        // editor's default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onSearchClicked();
        }
        return false;
    }

    @OnClick(R.id.closeButton)
    void obCloseDialogButtonClicked() {
        shakeToConnectDialog.setVisibility(View.GONE);
        // Recording the first dismissal is what allows the quick connect page to show its one-time
        // hint later.
        settingsCache.setShakeToConfigureDialogShown(true);
    }

    private void setupPresenter() {

        scannerPresenter = new ScannerPresenter(this);
        scannerPresenter.cacheUserDevices();
    }

    private void setupScannerViewPager() {
        scannerViewPager = findViewById(R.id.viewpager);
        setupScannerPagerAdapter();

        scannerViewPager.setAdapter(scannerPagerAdapter);

        scannerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The title array must hold an entry for each of the three page positions.
                setTitle(getResources().getStringArray(R.array.radar_and_list_titles)[position]);

                // Each existing tab view is reused and only its icon changes. Example: position 1
                // gives radar_icon, list_selected_icon and quick_connect.
                tabLayout.getTabAt(0).setCustomView(setupTabView((TextView) tabLayout.getTabAt(0).getCustomView(),
                        "Radar", position == RADAR_PAGE ? R.drawable.radar_selected_icon : R.drawable.radar_icon));
                tabLayout.getTabAt(1).setCustomView(setupTabView((TextView) tabLayout.getTabAt(1).getCustomView(),
                        "List", position == LIST_PAGE ? R.drawable.list_selected_icon : R.drawable.list_icon));
                tabLayout.getTabAt(2).setCustomView(setupTabView((TextView) tabLayout.getTabAt(2).getCustomView(),
                        "Quick connect", position == QUICK_CONNECT_PAGE ? R.drawable.quick_connect_selected : R.drawable.quick_connect));

                switch (position) {
                    case RADAR_PAGE:
                        enableOptionsButton();
                        // The radar page restores the search bar state kept by the base class,
                        // while the list page always shows the bar and quick connect always hides
                        // it.
                        if (getSearchBarForRadarState()) {
                            onShowSearchBar();
                        } else {
                            onHideSearchBar();
                        }
                        break;
                    case LIST_PAGE:
                        disableOptionsIcon();
                        onShowSearchBar();
                        break;
                    case QUICK_CONNECT_PAGE:
                        disableOptionsIcon();
                        onHideSearchBar();
                        // The hint appears only after the first dialog was closed, and only once:
                        // the flag is saved before the shared dialog is shown again with the hint
                        // text.
                        if (settingsCache.wasShakeToConfigureDialogShown() && !settingsCache.wasShakeToConfigureHintDialogShown()) {
                            settingsCache.setShakeToConfigureHintDialogShown(true);
                            shakeToConnectDialog.setVisibility(View.VISIBLE);
                            descriptionShakeToConfigureTextView.setText(getString(R.string.shake_to_configure_hint));
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setupScannerPagerAdapter() {
        pageViewList = new ArrayList<>();
        // The insertion order fixes the page indexes used by RADAR_PAGE, LIST_PAGE and
        // QUICK_CONNECT_PAGE.
        pageViewList.add(RadarPageFragment.newInstance());
        pageViewList.add(ListPageFragment.newInstance());
        pageViewList.add(QuickToConnectFragment.Companion.newInstance());
        scannerPagerAdapter = new ScannerPagerAdapter(getSupportFragmentManager(), pageViewList);
    }

    private void setupTabLayout() {
        tabLayout = findViewById(R.id.tabs);
        // Needs the pager and its adapter to exist already, since the three tabs come from the
        // adapter's pages.
        tabLayout.setupWithViewPager(scannerViewPager);
        // The initial icons match the radar page, which the pager shows first.
        tabLayout.getTabAt(RADAR_PAGE).setCustomView(setupTabView("Radar", R.drawable.radar_selected_icon));
        tabLayout.getTabAt(LIST_PAGE).setCustomView(setupTabView("List", R.drawable.list_icon));
        tabLayout.getTabAt(QUICK_CONNECT_PAGE).setCustomView(setupTabView("Quick connect", R.drawable.quick_connect));
        enableOptionsButton();
    }

    private TextView setupTabView(String title, Integer icon) {
        TextView tab;
        // The view is inflated without a parent; the tab becomes its owner when it is set as the
        // custom view.
        tab = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_view, null);

        tab.setText(title);
        // A 0 id means no drawable, so the icon is placed above the text only.
        tab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        return tab;
    }

    /**
     * Overload used on page changes to update a tab view that already exists instead of inflating
     * a new one.
     */
    private TextView setupTabView(TextView tab, String title, Integer icon) {
        tab.setText(title);
        tab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        return tab;
    }

    private void setupShakeToConfigureDialog() {
        // Shown on every launch until the close button records the dismissal.
        if (!settingsCache.wasShakeToConfigureDialogShown()) {
            shakeToConnectDialog.setVisibility(View.VISIBLE);
            descriptionShakeToConfigureTextView.setText(getString(R.string.shake_to_configure_description));
        }
    }

    @Override
    public void showRateAppDialog() {
        // The result arrives in onActivityResult under the same request code.
        startActivityForResult(RateAppActivity.Companion.createIntent(this), RateAppActivity.Companion.getRATE_APP_DIALOG_RESULT_CODE());
    }

    @Override
    public void showRestartBluetoothDialog() {
        Toast.makeText(this, getString(R.string.bluetooth_scan_error_message), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onHideSearchBar() {
        super.onHideSearchBar();
        // An open filters panel is closed before the bar slides away.
        if (radarFiltersView.getRadarFiltersViewVisibility() == View.VISIBLE)
            radarFiltersView.onHideFiltersView();

        // The bar slides back to its resting offset and only becomes GONE once the animation ends.
        searchBar.animate().translationY(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                searchBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onShowSearchBar() {
        super.onShowSearchBar();
        searchBar.setVisibility(View.VISIBLE);
        // Clearing the listener stops a pending hide listener from setting the bar GONE at the end
        // of this show animation.
        searchBar.animate().translationY(searchBar.getHeight()).setListener(null);
    }

    private void setupRadarFiltersViewListener() {
        radarFiltersView.setRadarFiltersViewListener(this);
    }

    @OnClick(R.id.filterIcon)
    public void onFilterClick() {
        radarFiltersView.onFilterIconClick();
    }

    @Override
    public void showCurrentDevices() {
        // Called by the filters view; it asks the presenter to resend the current devices, which
        // are then re-filtered.
        scannerPresenter.showCurrentDevices();
    }

    @Override
    public void setFilterFlag(ScannerInteractor.Filter filter, boolean value) {
        scannerPresenter.setFilterFlag(filter, value);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base handles the login result: the user icon and onLoggedIn, which caches the user's
        // devices.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RateAppActivity.Companion.getRATE_APP_DIALOG_RESULT_CODE()) {
            // Rate now opens the store and suppresses the dialog; don't remind me only suppresses
            // it; any other result changes nothing.
            if (resultCode == RateAppActivity.Companion.getRESULT_RATE_NOW()) {
                scannerPresenter.openPlayStore(this);
                scannerPresenter.showRateAppDialogNeverAgain();
            } else if (resultCode == RateAppActivity.Companion.getRESULT_DONT_REMIND_ME()) {
                scannerPresenter.showRateAppDialogNeverAgain();
            }
        }
    }
}
