package com.estimote.apps.main.activities.presenters;

import com.estimote.apps.main.activities.MirrorDetailsActivity;
import com.estimote.apps.main.details.ItemState;
import com.estimote.apps.main.details.MirrorDetailsMvp;
import com.estimote.apps.main.details.model.DeviceDetailsModel;
import com.estimote.apps.main.details.view.activity.SettingStringActivity;
import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.client.Response;
import com.estimote.sdk.mirror.core.cloud.InternalMirrorEstimoteCloud;
import com.estimote.sdk.mirror.core.cloud.model.Data;
import com.estimote.sdk.mirror.core.cloud.model.General;
import com.estimote.sdk.mirror.core.cloud.model.MetaData;
import com.estimote.sdk.mirror.core.cloud.model.Settings;
import com.estimote.sdk.mirror.core.cloud.model.Wifi;

import java.util.List;

/**
 * Presenter for the Mirror settings screen. The Mirror's settings live in the cloud, so they are
 * read and saved through the Mirror cloud client instead of a Bluetooth connection. Row positions
 * follow the order MirrorDetailsActivity builds its list in.
 */
public class MirrorDetailsPresenter {

  private static final int HEADER_POSITION = 0;
  private static final int WIFI_ENABLED_POSITION = 2;
  private static final int WIFI_SSID_POSITION = 3;
  private static final int WIFI_PASSWORD_POSITION = 4;

  private final MirrorDetailsMvp.View mirrorDetailsView;
  private final ConfigurableDevice configurableDevice;

  /**
   * Last metadata read from the cloud; null until the first successful read.
   */
  private MetaData metaData;
  private boolean sending;
  private boolean destroyed;

  public MirrorDetailsPresenter(MirrorDetailsActivity mirrorDetailsView, ConfigurableDevice configurableDevice) {
    this.mirrorDetailsView = mirrorDetailsView;
    this.configurableDevice = configurableDevice;
  }

  /**
   * Reads the Mirror's metadata from the cloud and shows it. A failed read marks every row
   * DISCONNECTED, so a tap on the header tries again.
   */
  public void getMirror() {
    InternalMirrorEstimoteCloud.getInstance().getSettingsForDevice(configurableDevice.deviceId,
        new CloudCallback<MetaData>() {
          @Override
          public void success(MetaData data) {
            if (destroyed) {
              return;
            }
            if (data == null || data.getData() == null) {
              mirrorDetailsView.setConnectionStatus(ItemState.DISCONNECTED);
              return;
            }
            metaData = data;
            mirrorDetailsView.updateSettingsList(data);
          }

          @Override
          public void failure(EstimoteCloudException e) {
            if (destroyed) {
              return;
            }
            mirrorDetailsView.setConnectionStatus(ItemState.DISCONNECTED);
          }
        });
  }

  /**
   * Saves the Wi-Fi rows to the cloud. When nothing differs from what was read, the screen closes
   * without a request.
   */
  public void sendMirror(List<DeviceDetailsModel> deviceDetailsModelList) {
    if (sending) {
      return;
    }
    if (metaData == null) {
      mirrorDetailsView.onSyncCompleted();
      return;
    }
    boolean wifiEnabled = Boolean.TRUE.equals(deviceDetailsModelList.get(WIFI_ENABLED_POSITION).getValue());
    String ssid = (String) deviceDetailsModelList.get(WIFI_SSID_POSITION).getValue();
    String password = (String) deviceDetailsModelList.get(WIFI_PASSWORD_POSITION).getValue();

    Settings settings = metaData.getData().getSettings();
    Wifi storedWifi = settings != null && settings.getGeneral() != null ? settings.getGeneral().getWifi() : null;
    boolean storedEnabled = storedWifi != null && storedWifi.isEnabled();
    String storedSsid = storedWifi != null && storedWifi.getSsid() != null ? storedWifi.getSsid() : "";
    String storedPassword = storedWifi != null && storedWifi.getPassword() != null ? storedWifi.getPassword() : "";

    if (wifiEnabled == storedEnabled && storedSsid.equals(ssid == null ? "" : ssid)
        && storedPassword.equals(password == null ? "" : password)) {
      mirrorDetailsView.onSyncCompleted();
      return;
    }
    if (wifiEnabled && (ssid == null || ssid.isEmpty() || password == null || password.isEmpty())) {
      mirrorDetailsView.onSsidPasswordFailure();
      return;
    }

    Wifi wifi = new Wifi();
    wifi.setEnabled(wifiEnabled);
    wifi.setSsid(ssid);
    wifi.setPassword(password);
    General general = new General();
    general.setWifi(wifi);
    Settings newSettings = new Settings();
    newSettings.setGeneral(general);
    Data data = new Data();
    data.setSettings(newSettings);

    final ItemState previousState = mirrorDetailsView.getDeviceDetailsModel(HEADER_POSITION).getItemState();
    sending = true;
    mirrorDetailsView.setConnectionStatus(ItemState.WRITING);
    InternalMirrorEstimoteCloud.getInstance().postSettings(configurableDevice.deviceId, data,
        new CloudCallback<Response>() {
          @Override
          public void success(Response response) {
            sending = false;
            if (destroyed) {
              return;
            }
            mirrorDetailsView.onSyncCompleted();
          }

          @Override
          public void failure(EstimoteCloudException e) {
            sending = false;
            if (destroyed) {
              return;
            }
            if (e.errorCode >= 400 && e.errorCode < 500) {
              // The cloud refused the settings, so trying again would not help.
              mirrorDetailsView.onSyncFailureAndExit();
            } else {
              mirrorDetailsView.setConnectionStatus(previousState);
              mirrorDetailsView.onSyncFailure();
            }
          }
        });
  }

  /**
   * Shows every row as loading again and reads the Mirror anew, e.g. after logging in or out.
   */
  public void reconnectToCloud() {
    mirrorDetailsView.setConnectionStatus(ItemState.LOADING);
    getMirror();
  }

  public void onHeaderViewItemClicked(ItemState itemState) {
    switch (itemState) {
      case DISCONNECTED:
      case FAILURE:
        reconnectToCloud();
        break;
      case READY:
      case NOT_OWNER:
        if (!InternalEstimoteCloud.getInstance().isLoggedIn()) {
          mirrorDetailsView.launchLoginActivity();
        } else if (itemState == ItemState.NOT_OWNER) {
          mirrorDetailsView.showSettingUnavailabilityMessage("This Mirror belongs to another account.");
        }
        break;
      default:
        break;
    }
  }

  public void onTextViewItemClicked(int position, ItemState itemState) {
    if (itemState == ItemState.READY) {
      mirrorDetailsView.launchSettingActivity(SettingStringActivity.ChangeSsidPasswordActivity.class,
          mirrorDetailsView.getDeviceDetailsModel(position).getValue(), position, configurableDevice);
    } else {
      onUnreadyItemClicked(itemState);
    }
  }

  public void onSwitchViewItemClicked(int position, ItemState itemState) {
    if (itemState == ItemState.READY) {
      boolean enabled = Boolean.TRUE.equals(mirrorDetailsView.getDeviceDetailsModel(position).getValue());
      mirrorDetailsView.updateSettingListPosition(!enabled, position);
    } else {
      onUnreadyItemClicked(itemState);
    }
  }

  /** A row that is not the user's, or not read: says whose it is, or reads the Mirror again. */
  private void onUnreadyItemClicked(ItemState itemState) {
    switch (itemState) {
      case NOT_OWNER:
        onNotOwnedItemClicked();
        break;
      case DISCONNECTED:
      case FAILURE:
        reconnectToCloud();
        break;
      default:
        break;
    }
  }

  public void onIdentifierItemClicked(int position, ItemState itemState) {
    switch (itemState) {
      case FAILURE:
        mirrorDetailsView.showSettingUnavailabilityMessage("Setting not supported.");
        break;
      case READY:
      case NOT_OWNER:
        mirrorDetailsView.copyIdentifierToClipboard();
        break;
      default:
        break;
    }
  }

  /**
   * Cloud requests cannot be cancelled, so their answers are dropped once the screen is gone.
   */
  public void onDestroy() {
    destroyed = true;
  }

  private void onNotOwnedItemClicked() {
    if (InternalEstimoteCloud.getInstance().isLoggedIn()) {
      mirrorDetailsView.showSettingUnavailabilityMessage("Only the owner of this Mirror can change its settings.");
    } else {
      mirrorDetailsView.launchLoginActivity();
    }
  }
}
