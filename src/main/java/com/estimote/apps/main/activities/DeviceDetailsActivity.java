/*
 * Shows the settings of one configurable device as a list and acts as the view half of an MVP pair
 * with NewDeviceDetailsPresenter. The device comes from an NFC intent or a "device" extra, and
 * without one the activity finishes. The presenter pushes model lists and single items into a
 * lazily created adapter. Row taps pass network and requirement checks before reaching the
 * presenter. Setting screens are started for a result that is forwarded back to the presenter.
 * Back navigation first asks the presenter to disconnect and completes only in
 * finishDisconnecting.
 */
package com.estimote.apps.main.activities;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.estimote.apps.main.EstimoteAppLogger;
import com.estimote.apps.main.EstimoteApplication;
import com.estimote.apps.main.R;
import com.estimote.apps.main.details.DetailsIndex;
import com.estimote.apps.main.details.NewDeviceDetailsMvp;
import com.estimote.apps.main.details.NewDeviceDetailsRecyclerViewClickListener;
import com.estimote.apps.main.details.NewDeviceDetailsRecyclerViewTouchListener;
import com.estimote.apps.main.details.SwitchItemChangeListener;
import com.estimote.apps.main.details.adapter.NewDeviceDetailsAdapter;
import com.estimote.apps.main.details.model.DeviceDetailsModel;
import com.estimote.apps.main.details.presenter.NewDeviceDetailsPresenter;
import com.estimote.apps.main.tracker.Tracker;
import com.estimote.apps.main.tracker.TrackerEvent;
import com.estimote.apps.main.tracker.event.MixpanelEvent;
import com.estimote.apps.main.utils.NfcHelper;
import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.DeviceType;
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement;
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.RequirementsWizardFactory;

import java.io.Serializable;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public class DeviceDetailsActivity extends LoginToolbarBaseActivity implements NewDeviceDetailsMvp.View {

  private Tracker mixpanelTracker;
  /**
   * Request code that onActivityResult treats as the login result; any other code that comes back
   * with RESULT_OK is handed to the presenter as a setting change.
   */
  private static final int REQUEST_LOGIN = 123;

  private ConfigurableDevice configurableDevice;

  //View
  private RecyclerView deviceDetailsItemList;
  /**
   * Null until the first updateSettingList call; updateSetting and onSettingErrorOccured skip
   * their adapter work until then.
   */
  private NewDeviceDetailsAdapter deviceDetailsAdapter;
  private SwitchItemChangeListener switchItemChangeListener;

  private NewDeviceDetailsMvp.Presenter deviceDetailsPresenter;

   @Override
   protected void onCreate(@Nullable Bundle savedInstanceState) {
    EstimoteAppLogger.v("DeviceDetailsActivity: onCreate()");
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_new_device_details);

    // The NFC intent takes priority; the "device" extra is read only when it yields no device.
    configurableDevice = NfcHelper.getDeviceFromIntent(getIntent());

    if (configurableDevice == null) {
      configurableDevice = (ConfigurableDevice) getIntent().getExtras().get("device");
    }

    if (configurableDevice == null) {
      // Finishing leaves the presenter null, which onDestroy checks for; the tracking below still
      // runs with a null device.
      finish();
    } else {
      deviceDetailsPresenter = new NewDeviceDetailsPresenter(this, configurableDevice, isWifiEnabled());
      setToolbarTitle(configurableDevice);
      // The listener must exist before updateSettingList first builds the adapter, which receives
      // it at construction.
      setupSwitchItemChangeListener();
      setupDeviceDetailList();
    }

    trackDeviceConnection();
    disableOptionsIcon();
  }

  @Override
  protected void onStop() {
    EstimoteAppLogger.v("DeviceDetailsActivity: onStop()");
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    EstimoteAppLogger.v("DeviceDetailsActivity: onDestroy()");
    if (deviceDetailsPresenter != null) {
      deviceDetailsPresenter.onDestroy();
    }
      super.onDestroy();
  }

  @Override public void updateSettingList(List<DeviceDetailsModel> deviceDetailsModels) {
    // The adapter is built once and reused; later calls only swap in the new model list.
    if (deviceDetailsAdapter == null) {
      deviceDetailsAdapter =
          new NewDeviceDetailsAdapter(this, configurableDevice, switchItemChangeListener);
      deviceDetailsItemList.setAdapter(deviceDetailsAdapter);
    }
    deviceDetailsAdapter.updateDeviceDetailsModelList(deviceDetailsModels);
  }

  @Override public void updateSetting(DeviceDetailsModel deviceDetailsModel) {
    if (deviceDetailsAdapter != null) {
      deviceDetailsAdapter.updateDeviceDetailsModel(deviceDetailsModel);
    }
  }

  @Override
  public void onSettingErrorOccured(
      DeviceDetailsModel deviceDetailsModel, String errorMessage) {
    if (deviceDetailsAdapter != null) {
      deviceDetailsAdapter.showSettingError(deviceDetailsModel, errorMessage);
    }
    // For item type 3 the error is also shown as a toast, in addition to the in-row error.
    if (deviceDetailsModel.getDetailItemType() == 3) {
      Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void showSettingUnavailabilityMessage(String message) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
  }

  @Override
  protected void onLoggedOut() {
    EstimoteAppLogger.v("DeviceDetailsActivity: onLoggedOut");
    // Logging out makes the presenter drop the device connection.
    deviceDetailsPresenter.triggerDisconnectingWithDevice();
  }

  @Override
  public void launchLoginActivity() {
    login();
  }

  @Override
  public void launchSettingActivity(Class activityClass, Object parcelable, int requestCode,
      ConfigurableDevice sourceDevice) {
    Intent intent = new Intent(this, activityClass);
    // The value is cast to Serializable, so one that is not Serializable throws ClassCastException
    // here; "configurable_device" is the same key BeaconUpdateActivity reads.
    intent.putExtra("value", (Serializable) parcelable);
    intent.putExtra("configurable_device", sourceDevice);
    startActivityForResult(intent, requestCode);
  }

  @Override
  public void launchSettingActivity(Class activityClass, Object parcelable, int requestCode,
      ConfigurableDevice sourceDevice, boolean isOwner) {
    Intent intent = new Intent(this, activityClass);
    intent.putExtra("value", (Serializable) parcelable);
    intent.putExtra("configurable_device", sourceDevice);
    // Same as the overload above, plus the ownership flag under "is_owner".
    intent.putExtra("is_owner", isOwner);
    startActivityForResult(intent, requestCode);
  }

  @Override
  public void showClaimDeviceDialog() {
    new AlertDialog.Builder(this).setMessage(R.string.claim_explanation)
        .setPositiveButton(getString(R.string.claim_beacon), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Claims the device for the logged-in user's email; the callbacks only report the
            // outcome through tracking, logs and a toast, and leave the list untouched.
            InternalEstimoteCloud.getInstance()
                .claimBeacon(configurableDevice.deviceId,
                    InternalEstimoteCloud.getInstance().currentlyLoggedInUser().email,
                    new CloudCallback<Void>() {
                      @Override
                      public void success(Void unused) {

                        EstimoteApplication.getTracker(DeviceDetailsActivity.this)
                            .track(new TrackerEvent(MixpanelEvent.CLAIM_DEVICE.getEventKey()));

                        EstimoteAppLogger.i("DeviceDetailsActivity: Claiming device: "
                            + configurableDevice.deviceId.toHexString()
                            + " has finished succesfully!");
                        Toast.makeText(DeviceDetailsActivity.this,
                            getString(R.string.claim_success), Toast.LENGTH_LONG).show();
                      }

                      @Override
                      public void failure(EstimoteCloudException t) {
                        EstimoteAppLogger.e(
                            "DeviceDetailsActivity: Claiming device failure: " + t.getMessage());
                        Toast.makeText(DeviceDetailsActivity.this,
                            getString(R.string.claim_failed), Toast.LENGTH_LONG).show();
                      }
                    });
          }
        })
        .setNegativeButton(getString(R.string.cancel), null)
        .show();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results other than RESULT_OK are ignored. Example: code 123 with RESULT_OK reconnects after
    // login, while any other code with RESULT_OK passes the returned intent to onSettingChanged.
    if (resultCode == RESULT_OK && requestCode != REQUEST_LOGIN) {
      deviceDetailsPresenter.onSettingChanged(requestCode, data);
    } else if (resultCode == RESULT_OK && requestCode == REQUEST_LOGIN) {
      deviceDetailsPresenter.triggerConnectingWithDevice();
    }
  }
  private void setupSwitchItemChangeListener() {
    switchItemChangeListener = new SwitchItemChangeListener() {
      @Override
      public void onItemSwitched(boolean isChecked, int position) {
        // Only the flag and row position are forwarded; the presenter resolves which setting
        // changed.
        deviceDetailsPresenter.onBooleanSettingChanged(isChecked, position);
      }
    };
  }

  private void setupDeviceDetailList() {
    deviceDetailsItemList = findViewById(R.id.device_details_item_list);
    deviceDetailsItemList.setLayoutManager(new LinearLayoutManager(this));
    deviceDetailsItemList.setHasFixedSize(true);
    deviceDetailsItemList.addOnItemTouchListener(
        new NewDeviceDetailsRecyclerViewTouchListener(this, deviceDetailsItemList,
            new NewDeviceDetailsRecyclerViewClickListener() {
              @Override public void onClick(@NotNull View view, int position) {
                // getDetailModel may throw IllegalArgumentException for a position it cannot
                // resolve, and the tap is then ignored without notice.
                try {
                  DeviceDetailsModel deviceDetailsModel =
                      deviceDetailsAdapter.getDetailModel(position);
                  handleOnClickEvent(deviceDetailsModel, position);
                } catch (IllegalArgumentException ignored) {
                }
              }

              @Override public void onLongClick(@NotNull View view, int position) {
                try {
                  DeviceDetailsModel deviceDetailsModel =
                      deviceDetailsAdapter.getDetailModel(position);
                  handleOnLongClickEvent(deviceDetailsModel, position);
                } catch (IllegalArgumentException ignored) {
                }
              }
            }));
  }

  private void trackDeviceConnection() {
    mixpanelTracker = EstimoteApplication.getTracker(getApplicationContext());
    TrackerEvent event = new TrackerEvent(MixpanelEvent.DEVICE_CONNECTION.getEventKey());
    if(configurableDevice != null) {
      if(configurableDevice.type != null) {
        // The Device property is added only for a known type: NEARABLE maps to "Nearable" and
        // every other type to "Beacon". The event is tracked even when no device was found.
        event.addProperty("Device", configurableDevice.type == DeviceType.NEARABLE ? "Nearable" : "Beacon");
      }
      event.addProperty("Identifier", configurableDevice.deviceId.toHexString());
    }
    mixpanelTracker.track(event);
  }

  private void handleOnLongClickEvent(DeviceDetailsModel deviceDetailsModel, int position) {
    // Only item type 7 reacts to a long press; the presenter gets the position and the item's
    // state.
    if (deviceDetailsModel.getDetailItemType() == 7) {
      deviceDetailsPresenter.onIdentifierItemClicked(position, deviceDetailsModel.getItemState());
    }
  }

  private void handleOnClickEvent(final DeviceDetailsModel deviceDetailsModel, final int position) {
    // Type 0 goes to the header handler. Types 2, 4, 5, 6 and 7 go to the text handler only if the
    // item is editable, and other types ignore taps. Both paths first need an active network and
    // then run only after the requirements wizard reports success.
    switch (deviceDetailsModel.getDetailItemType()) {
      case 0:
        if (isWifiEnabled()) {
          RequirementsWizardFactory.createEstimoteRequirementsWizard()
              .fulfillRequirements(this, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                  deviceDetailsPresenter.onHeaderViewItemClicked(deviceDetailsModel.getItemState());
                  return null;
                }
              }, new Function1<List<? extends Requirement>, Unit>() {
                // Unmet requirements and errors are dropped here, so the tap has no effect.
                @Override
                public Unit invoke(List<? extends Requirement> requirements) {
                  return null;
                }
              }, new Function1<Throwable, Unit>() {
                @Override public Unit invoke(Throwable throwable) {
                  return null;
                }
              });
        } else {
          Toast.makeText(this, "Network connection is missing. Turn on to connect the device.", Toast.LENGTH_LONG).show();
        }
        break;
      case 2:
      case 4:
      case 5:
      case 6:
      case 7:
        if (isWifiEnabled()) {
          RequirementsWizardFactory.createEstimoteRequirementsWizard()
              .fulfillRequirements(this, new Function0<Unit>() {
                @Override public Unit invoke() {
                  // Non-editable text items pass the checks but do nothing.
                  if (deviceDetailsModel.isEditable()) {
                    deviceDetailsPresenter.onTextViewItemClicked(position,
                        deviceDetailsModel.getItemState());
                  }
                  return null;
                }
              }, new Function1<List<? extends Requirement>, Unit>() {
                @Override public Unit invoke(List<? extends Requirement> requirements) {
                  return null;
                }
              }, new Function1<Throwable, Unit>() {
                @Override public Unit invoke(Throwable throwable) {
                  return null;
                }
              });
        } else {
          Toast.makeText(this, "Network connection is missing. Turn on to connect the device.", Toast.LENGTH_LONG).show();
        }
        break;
      default:
        break;
    }
  }

  /**
   * Returns true when any network is active, whether Wi-Fi or another transport; the same result
   * is given to the presenter at creation.
   */
  private boolean isWifiEnabled() {
    ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    if (activeNetwork != null) {
      return true;
    }
    return false;
  }

  private void setToolbarTitle(final ConfigurableDevice configurableDevice) {
    int title = R.string.device_details;
    // A null type keeps the generic device_details title; PROXIMITY_BEACON and LOCATION_BEACON
    // share the beacon title.
    if (configurableDevice.type != null) switch (configurableDevice.type) {
      case PROXIMITY_BEACON:
      case LOCATION_BEACON:
        title = R.string.beacon_details;
        break;
      case NEARABLE:
        title = R.string.nearable_details;
        break;
      default:
        title = R.string.device_details;
    }
    setTitle(title);
  }

  @Override
  public void onBackPressed() {
    // Back does not leave at once: the presenter starts disconnecting, and leaving happens only in
    // finishDisconnecting.
    deviceDetailsPresenter.triggerDisconnectingWithGpio();
  }

  @Override
  public void finishDisconnecting() {
    // Skipped once the activity is finishing or destroyed, so a late disconnect callback does not
    // navigate a dead screen.
    if (!isFinishing() && !isDestroyed()) {
      super.onBackPressed();
    }
  }

  @Override
  public void copyIdentifierToClipboard() {
    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    // The clip label is the identifier item's title and the text is the device id in hex.
    ClipData clip =
        ClipData.newPlainText(DetailsIndex.IDENTIFIER.title, configurableDevice.deviceId.toHexString());
    // The toast appears only if the clipboard service exists, so no success is shown when nothing
    // was copied.
    if (clipboardManager != null) {
      clipboardManager.setPrimaryClip(clip);
      Toast.makeText(this, getString(R.string.copied_to_clipboard), Toast.LENGTH_LONG)
          .show();
    }
  }

  @Override
  public void logoutUser() {
    logout();
  }
}
