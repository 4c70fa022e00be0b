/*
 * Shows a Mirror device's Wi-Fi settings and details as a nine-row RecyclerView list and pushes
 * edits back through MirrorDetailsPresenter. onCreate reads the device from the "device" intent
 * extra, builds placeholder rows in LOADING state, sets up the list and creates the presenter,
 * which is asked to fetch the device when a network is up; updateSettingsList then rebuilds the
 * rows from cloud metadata and records ownership and developer mode. Row taps are routed by item
 * type to presenter handlers, screens started through launchSettingActivity return edited values
 * keyed by row position, and back press sends the rows to the presenter before the activity closes
 * through onSyncCompleted or onSyncFailureAndExit.
 */
package com.estimote.apps.main.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.estimote.apps.main.EstimoteAppLogger;
import com.estimote.apps.main.EstimoteApplication;
import com.estimote.apps.main.R;
import com.estimote.apps.main.activities.presenters.MirrorDetailsPresenter;
import com.estimote.apps.main.details.DetailsIndex;
import com.estimote.apps.main.details.ItemState;
import com.estimote.apps.main.details.MirrorDetailsAdapter;
import com.estimote.apps.main.details.MirrorDetailsMvp;
import com.estimote.apps.main.details.NewDeviceDetailsRecyclerViewClickListener;
import com.estimote.apps.main.details.NewDeviceDetailsRecyclerViewTouchListener;
import com.estimote.apps.main.details.model.DeviceDetailsModel;
import com.estimote.apps.main.tracker.Tracker;
import com.estimote.apps.main.tracker.TrackerEvent;
import com.estimote.apps.main.tracker.event.MixpanelEvent;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.sdk.mirror.core.cloud.model.MetaData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Estimote Mirror Details activity Implementation.
 */
public class MirrorDetailsActivity extends LoginToolbarBaseActivity implements
    MirrorDetailsMvp.View {
  @BindView(R.id.mirror_details_item_list)
  RecyclerView mirrorDetailsItemList;
  /**
   * Created lazily by the first updateSettingList call and reused afterwards; the rows that
   * setConnectionStatus and onBackPressed read come from it.
   */
  MirrorDetailsAdapter mirrorDetailsAdapter;
  private MirrorDetailsPresenter mirrorDetailsPresenter;
  private ConfigurableDevice configurableDevice;
  private Tracker mixpanelTracker;
  /**
   * Same value as the private constant the inherited login() passes to startActivityForResult, so
   * a login result can be told apart from setting screens, whose request code is a row position.
   */
  private static final int REQUEST_LOGIN = 123;
  /**
   * Both stay false until updateSettingsList runs; onBackPressed sends the rows only if one of
   * them is true.
   */
  private boolean isOwner, developerMode;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mirror_details);
    ButterKnife.bind(this);
    setTitle(getString(R.string.mirror_details));
    mixpanelTracker = EstimoteApplication.getTracker(this);
    // A missing device leaves configurableDevice null, and the activity finishes without creating
    // the presenter, which onDestroy allows for.
    if (configurableDevice == null) {
      configurableDevice = (ConfigurableDevice) getIntent().getExtras().get("device");
    }
    if (configurableDevice == null) {
      finish();
    } else {
      trackMirrorConnection();
      // initializeSettingsList creates and attaches the adapter through updateSettingList, so the
      // rows exist before the layout manager and touch listener are added and before the presenter
      // is asked for data.
      initializeSettingsList();
      initializeMirrorDetailsItemList();
      mirrorDetailsPresenter = new MirrorDetailsPresenter(this, configurableDevice);
      // Without a network no fetch is attempted; rows are switched from LOADING to DISCONNECTED
      // directly, with no notifyDataSetChanged call.
      if (isWifiEnabled()) {
        mirrorDetailsPresenter.getMirror();
      } else {
        for (DeviceDetailsModel deviceDetailsModel : mirrorDetailsAdapter.getMirrorDetailsModelList()) {
          deviceDetailsModel.setItemState(ItemState.DISCONNECTED);
        }
      }
    }
  }

  @Override
  public void onBackPressed() {
    // Back is ignored while row 0 is still LOADING, that is until fetched data or a DISCONNECTED
    // state replaces the placeholders. With a network, owners or developer-mode devices get their
    // rows sent via sendMirror; anyone else closes at once through onSyncCompleted. Without a
    // network the rows are marked DISCONNECTED and the activity stays open.
    if (!getDeviceDetailsModel(0).getItemState().equals(ItemState.LOADING)) {
      if (isWifiEnabled()) {
        if (developerMode || isOwner) {
          mirrorDetailsPresenter.sendMirror(mirrorDetailsAdapter.getMirrorDetailsModelList());
        } else {
          onSyncCompleted();
        }
      } else {
        setConnectionStatus(ItemState.DISCONNECTED);
        Toast.makeText(this, "Network connection is missing. Turn on to connect the device.",
            Toast.LENGTH_LONG).show();
      }
    }
  }

  @Override
  public void onSyncCompleted() {
    setConnectionStatus(ItemState.DISCONNECTED);
    super.onBackPressed();
  }

  @Override
  public void onSsidPasswordFailure() {
    Toast.makeText(this, "SSID and password cannot be empty.", Toast.LENGTH_LONG).show();
  }

  @Override public void copyIdentifierToClipboard() {
    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    // Copies the hex id of the intent's device, not the value shown in the Identifier row; with no
    // clipboard service nothing is copied and no toast appears.
    ClipData clip = ClipData.newPlainText(DetailsIndex.IDENTIFIER.title, configurableDevice.deviceId.toHexString());
    if (clipboard != null) {
      clipboard.setPrimaryClip(clip);
      Toast.makeText(this, getString(R.string.copied_to_clipboard), Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onSyncFailure() {
    Toast.makeText(this, "Device's settings synchronisation failed. Try again.",
        Toast.LENGTH_LONG).show();
  }

  @Override
  public void onSyncFailureAndExit() {
    Toast.makeText(this, "Device's settings synchronisation failed.", Toast.LENGTH_LONG).show();
    super.onBackPressed();
  }

  @Override public Context getContext() {
    return this;
  }

  public void trackMirrorConnection() {
    // Sends one Mixpanel device connection event per onCreate that has a device, tagged with the
    // Mirror type and the hex id.
    TrackerEvent trackerEvent = new TrackerEvent(MixpanelEvent.DEVICE_CONNECTION.getEventKey());
    trackerEvent.addProperty("Device", "Mirror");
    trackerEvent.addProperty("Identifier", configurableDevice.deviceId.toHexString());
    mixpanelTracker.track(trackerEvent);
  }

  public void initializeSettingsList() {
    // Builds the nine rows in the fixed order updateSettingsList also uses: blank header (type 0),
    // WIFI CONFIGURATION title (1), WiFi switch (3), SSID and Password (2, editable), DETAILS
    // title (1), Identifier (7), Hardware and Software Version (2). Positions matter, since row 0
    // drives onBackPressed and edited values come back by position.
    List<DeviceDetailsModel> deviceDetailsModelList = new ArrayList<>();
    deviceDetailsModelList.add(
        new DeviceDetailsModel("", "", 0, false));

    deviceDetailsModelList.add(
        new DeviceDetailsModel("WIFI CONFIGURATION", "", 1, false));

    deviceDetailsModelList.add(new DeviceDetailsModel("WiFi", false, 3, false));
    deviceDetailsModelList.add(
        new DeviceDetailsModel("SSID", "", 2, true));
    deviceDetailsModelList.add(
        new DeviceDetailsModel("Password", "", 2, true));

    deviceDetailsModelList.add(
        new DeviceDetailsModel("DETAILS", "", 1, false));

    DeviceDetailsModel deviceDetailsModel = new DeviceDetailsModel("Identifier", "", 7, false);
    deviceDetailsModelList.add(deviceDetailsModel);
    deviceDetailsModelList.add(
        new DeviceDetailsModel("Hardware Version", "", 2, false));
    deviceDetailsModelList.add(
        new DeviceDetailsModel("Software Version", "", 2, false));

    // All placeholder rows start LOADING, which keeps onBackPressed inert until data or a
    // disconnection arrives.
    for (DeviceDetailsModel deviceDetailsModel1 : deviceDetailsModelList) {
      deviceDetailsModel1.setItemState(ItemState.LOADING);
    }
    updateSettingList(deviceDetailsModelList);
  }

  @Override
  public void updateSettingsList(MetaData metaData) {
    developerMode = metaData.getData().getShadow() != null && metaData.getData().getShadow().isDevelopmentMode();
    List<DeviceDetailsModel> deviceDetailsModelList = new ArrayList<>();
    deviceDetailsModelList.add(
        new DeviceDetailsModel("", "", 0, false));
    deviceDetailsModelList.add(
        new DeviceDetailsModel("WIFI CONFIGURATION", "", 1, false));
    // Settings are null when the metadata carries none; the WiFi switch then reads false and SSID
    // and Password read empty.
    deviceDetailsModelList.add(new DeviceDetailsModel("WiFi",
        metaData.getData().getSettings() != null && metaData.getData().getSettings().getGeneral().getWifi().isEnabled(),
        3, false));
    deviceDetailsModelList.add(new DeviceDetailsModel("SSID", metaData.getData().getSettings() != null
        ? metaData.getData().getSettings().getGeneral().getWifi()
        .getSsid() : "", 2, true));
    deviceDetailsModelList.add(new DeviceDetailsModel("Password", metaData.getData().getSettings() != null
        ? metaData.getData().getSettings().getGeneral().getWifi()
        .getPassword() : "", 2, true));
    deviceDetailsModelList.add(
        new DeviceDetailsModel("DETAILS", "", 1, false));
    deviceDetailsModelList.add(new DeviceDetailsModel("Identifier", metaData.getData().getIdentifier() != null ?
        String.valueOf(metaData.getData().getIdentifier()) : "", 7, false));
    deviceDetailsModelList.add(new DeviceDetailsModel("Hardware Version", metaData.getData().getHardwareRevision(),
        2, false));
    deviceDetailsModelList.add(new DeviceDetailsModel("Software Version", metaData.getData().getStatusReport() != null ? metaData.getData().getStatusReport().getFirmwareVersion() : "",
        2, false));
    // Ownership is inferred solely from whether settings came back: without them every row becomes
    // NOT_OWNER and isOwner is false, so onBackPressed closes without sending unless developer
    // mode is on.
    if (metaData.getData().getSettings() == null) {
      isOwner = false;
      for (DeviceDetailsModel deviceDetailsModel : deviceDetailsModelList) {
        deviceDetailsModel.setItemState(ItemState.NOT_OWNER);
      }
    } else {
      isOwner = true;
      for (DeviceDetailsModel deviceDetailsModel : deviceDetailsModelList) {
        deviceDetailsModel.setItemState(ItemState.READY);
      }
    }

    updateSettingList(deviceDetailsModelList);
  }

  @Override
  protected void onDestroy() {
    // The presenter is null when onCreate finished early for lack of a device.
    if (mirrorDetailsPresenter != null) {
      mirrorDetailsPresenter.onDestroy();
    }
    super.onDestroy();
  }

  private void initializeMirrorDetailsItemList() {
    mirrorDetailsItemList.setLayoutManager(new LinearLayoutManager(this));
    mirrorDetailsItemList.setHasFixedSize(true);
    // Taps and long taps go through the custom touch listener; an IllegalArgumentException from
    // getDetailModel for a position outside the rows is swallowed, so that tap is ignored.
    mirrorDetailsItemList.addOnItemTouchListener(
        new NewDeviceDetailsRecyclerViewTouchListener(this, mirrorDetailsItemList,
            new NewDeviceDetailsRecyclerViewClickListener() {
              @Override
              public void onClick(@NotNull View view, int position) {
                try {
                  DeviceDetailsModel deviceDetailsModel =
                      mirrorDetailsAdapter.getDetailModel(position);
                  handleOnClickEvent(deviceDetailsModel, position);
                } catch (IllegalArgumentException e) {
                  // Wrong position in the RecyclerView. Do nothing.
                }
              }

              @Override
              public void onLongClick(@NotNull View view, int position) {
                try {
                  DeviceDetailsModel deviceDetailsModel =
                      mirrorDetailsAdapter.getDetailModel(position);
                  handleOnLongClickEvent(deviceDetailsModel, position);
                } catch (IllegalArgumentException e) {
                  // Wrong position in the RecyclerView. Do nothing.
                }
              }
            }));
  }

  @Override
  public void updateSettingList(List<DeviceDetailsModel> deviceDetailsModelList) {
    // The first call, from initializeSettingsList, creates and attaches the adapter; later calls
    // only replace its rows.
    if (mirrorDetailsAdapter == null) {
      EstimoteAppLogger.i("mirrorDetailsAdapter =null");
      mirrorDetailsAdapter = new MirrorDetailsAdapter(this, configurableDevice);
      mirrorDetailsItemList.setAdapter(mirrorDetailsAdapter);
    }
    EstimoteAppLogger.i("mirrorDetailsAdapter updateDeviceDetailsModelList");
    mirrorDetailsAdapter.updateDeviceDetailsModelList(deviceDetailsModelList);
  }

  @Override
  public DeviceDetailsModel getDeviceDetailsModel(int position) {
    return mirrorDetailsAdapter.getDetailModel(position);
  }

  @Override
  public void updateSettingListPosition(Object value, int position) {
    mirrorDetailsAdapter.getDetailModel(position).setValue(value);
    mirrorDetailsAdapter.notifyDataSetChanged();
  }

  @Override
  public void setConnectionStatus(ItemState itemState) {
    // Applies one state to every row and redraws the list, e.g. DISCONNECTED after a sync or when
    // back is pressed offline.
    for (DeviceDetailsModel deviceDetailsModel : mirrorDetailsAdapter.getMirrorDetailsModelList()) {
      deviceDetailsModel.setItemState(itemState);
    }
    mirrorDetailsAdapter.notifyDataSetChanged();
  }

  private boolean isWifiEnabled() {
    // True whenever the system reports any active network; the network type is not checked, so
    // mobile data also counts.
    ConnectivityManager connManager =
        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo network = connManager.getActiveNetworkInfo();
    return network != null;
  }

  private void handleOnLongClickEvent(DeviceDetailsModel deviceDetailsModel, int position) {
    // Only type 7 rows react to long taps; among the rows built here that is the Identifier row,
    // handed to the presenter with its state.
    switch (deviceDetailsModel.getDetailItemType()) {
      case 7:
        mirrorDetailsPresenter.onIdentifierItemClicked(position, deviceDetailsModel.getItemState());
        break;
    }
  }

  private void handleOnClickEvent(DeviceDetailsModel deviceDetailsModel, int position) {
    // Routes taps by item type. The blank header row (0) goes to onHeaderViewItemClicked; text
    // rows (2, 6, 7) reach onTextViewItemClicked only when editable, which here means SSID and
    // Password; the WiFi switch (3) goes to onSwitchViewItemClicked. Section titles (1) match no
    // case and do nothing. Each action needs a network, otherwise a toast is shown instead.
    switch (deviceDetailsModel.getDetailItemType()) {
      case 0:
        if (isWifiEnabled()) {
          mirrorDetailsPresenter.onHeaderViewItemClicked(deviceDetailsModel.getItemState());
        } else {
          Toast.makeText(this, "Network connection is missing. Turn on to connect the device.",
              Toast.LENGTH_LONG).show();
        }
        break;
      case 2:
      case 6:
      case 7:
        if (isWifiEnabled()) {
          if (deviceDetailsModel.isEditable()) {
            mirrorDetailsPresenter.onTextViewItemClicked(position, deviceDetailsModel.getItemState());
          }
        } else {
          Toast.makeText(this, "Network connection is missing. Turn on to connect the device.",
              Toast.LENGTH_LONG).show();
        }
        break;

      case 3:
        if (isWifiEnabled()) {
          mirrorDetailsPresenter.onSwitchViewItemClicked(position, deviceDetailsModel.getItemState());
        } else {
          Toast.makeText(this, "Network connection is missing. Turn on to connect the device.",
              Toast.LENGTH_LONG).show();
        }
        break;
    }
  }

  @Override public void showSettingUnavailabilityMessage(String message) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
  }

  @Override public void launchLoginActivity() {
    login();
  }

  @Override public void launchSettingActivity(Class activityClass, Object value, int position, ConfigurableDevice configurableDevice) {
    // The value is cast to Serializable, so a non-serializable value throws ClassCastException
    // here; the row position becomes the request code so onActivityResult knows which row to
    // update.
    Intent intent = new Intent(this, activityClass);
    intent.putExtra("value", (Serializable) value);
    intent.putExtra("configurable_device", configurableDevice);
    startActivityForResult(intent, position);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A successful result with any code other than REQUEST_LOGIN is taken as a setting screen's
    // reply: its "value" string replaces the value of the row at that position, e.g. code 3
    // updates SSID. A successful login makes the presenter reconnect; cancelled results are
    // ignored and the base class handler is not called.
    if (resultCode == RESULT_OK && requestCode != REQUEST_LOGIN) {
      String string = data.getStringExtra("value");
      mirrorDetailsAdapter.getDetailModel(requestCode).setValue(string);
      mirrorDetailsAdapter.notifyDataSetChanged();
    } else if (resultCode == RESULT_OK) {
      mirrorDetailsPresenter.reconnectToCloud();
    }
  }

  @Override protected void onLoggedOut() {
    // Runs after the inherited logout has cleared the cloud session and switched the login icon,
    // then asks the presenter to reconnect.
    EstimoteAppLogger.v("MirrorDetailsActivity: onLoggedOut");
    mirrorDetailsPresenter.reconnectToCloud();
  }
}
