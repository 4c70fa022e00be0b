/*
 * Shows a device's current and latest firmware and offers an update. onCreate reads the device and
 * its version text from the launch Intent and sets the colour image from the device cache. It then
 * binds to the connection service, and once connected, checkFirmware asks the device connection
 * for the newest firmware; its callbacks fill the views through setFirmwareInfo or
 * setFirmwareOnError. The update button launches BeaconUpdateActivity for a result, and a
 * successful return sets firmwareUpdateDone, which onBackPressed passes back to the caller. The
 * connection and its provider live as long as the activity and are released in onDestroy.
 */
package com.estimote.apps.main.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.estimote.apps.main.EstimoteAppLogger;
import com.estimote.apps.main.R;
import com.estimote.apps.main.cache.DeviceCache;
import com.estimote.apps.main.utils.DeviceFirmwareVersion;
import com.estimote.apps.main.utils.FirmwareSettingChecker;
import com.estimote.apps.main.utils.UiUtils;
import com.estimote.coresdk.cloud.model.DeviceFirmware;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider;

public class DeviceFirmwareInfoActivity extends ToolbarBaseActivity {

  /**
   * Request code that ties the BeaconUpdateActivity launch in onClick to the check in
   * onActivityResult.
   */
  public static final int REQUEST_UPDATE = 101;

  @BindView(R.id.beacon_update_current_version)
  TextView beaconCurrentVersion;

  @BindView(R.id.beacon_update_latest_version)
  TextView beaconLatestVersion;

  @BindView(R.id.whats_new)
  TextView whatsNewTitle;

  @BindView(R.id.whats_new_content)
  TextView whatsNew;

  @BindView(R.id.beacon_update_status)
  TextView updateStatus;

  @BindView(R.id.beacon_update_image)
  ImageView beaconImage;

  @BindView(R.id.beacon_update_button)
  Button beaconUpdateButton;

  @BindView(R.id.spinner)
  ProgressBar spinner;

  private ConfigurableDevice configurableDevice;
  /**
   * Set only after BeaconUpdateActivity returns RESULT_OK; onBackPressed reads it to report the
   * update to the caller.
   */
  private boolean firmwareUpdateDone;
  /**
   * Holds the packet from the firmware check when it is at least as new as the current version;
   * stays unset when the check errors or reports an older build.
   */
  private DeviceFirmware latestFirmware;
  private String currentFirmwareVersion;
  private DeviceConnectionProvider deviceConnectionProvider;
  private DeviceConnection deviceConnection;


  /**
   * Packs the device and its raw version text under the keys onCreate reads back; the version may
   * carry letters, which onCreate strips.
   */
  public static Intent createIntent(Context context, ConfigurableDevice configurableDevice, String firmwareVersion) {
    Intent intent = new Intent(context, DeviceFirmwareInfoActivity.class);
    intent.putExtra("configurable_device", configurableDevice);
    intent.putExtra("value", firmwareVersion);

    return intent;
  }

  @Override
  protected void onCreate(android.os.Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_beacon_firmware_info);
    setTitle(R.string.title_beacon_update);

    try {
      configurableDevice = getIntent().getExtras().getParcelable("configurable_device");
      // Removing letters and spaces keeps digits and dots, so "OS 4.2.1" becomes "4.2.1" before it
      // goes to the version checker.
      currentFirmwareVersion = getIntent().getExtras().getString("value")
          .replaceAll("[A-Za-z ]*", "");

      EstimoteAppLogger.v("DeviceFirmwareInfoActivity: currentFirmwareVersion: " + currentFirmwareVersion);

      UiUtils.INSTANCE.setImageResource(beaconImage,
          UiUtils.INSTANCE.getBeaconColorResource(DeviceCache.getCache(getApplicationContext())
              .getDeviceColor(configurableDevice.deviceId.toHexString())));

      // The device connection can only be fetched after the service binding completes, so
      // everything that needs the device runs inside this callback.
      deviceConnectionProvider = new DeviceConnectionProvider(this);
      deviceConnectionProvider.connectToService(
          new DeviceConnectionProvider.ConnectionProviderCallback() {
            @Override public void onConnectedToService() {
              deviceConnection = deviceConnectionProvider.getConnection(configurableDevice);
              // When the connection is not already up, no check is started and the spinner stays
              // on.
              if (deviceConnection.isConnected()) {
                checkFirmware();
              }
            }
          });

    } catch (NullPointerException exception) {
      // A missing extra, a null version string or a null device all end up here, so the screen
      // closes rather than showing blank data.
      finish();
    }
  }

  @OnClick(R.id.beacon_update_button)
  public void onClick(View view) {
    // Taps are ignored while the device link is down.
    if (deviceConnection.isConnected()) {
      Intent intent = BeaconUpdateActivity.createIntent(this, configurableDevice);
      startActivityForResult(intent, REQUEST_UPDATE);
    }
  }

  private void checkFirmware() {
    deviceConnection.checkForFirmwareUpdate(new DeviceConnection.CheckFirmwareCallback() {
      @Override public void onDeviceUpToDate(DeviceFirmware packet) {
        latestFirmware = packet;
        setFirmwareInfo(true, latestFirmware);
      }

      // The cloud may ask for an update to a build that is not newer than the device's; then the
      // screen reports up to date, shows the current version as the latest and leaves
      // latestFirmware untouched.
      @Override public void onDeviceNeedsUpdate(DeviceFirmware packet) {
        if (isProvidedFirmwareNewerThanCurrent(packet.application)) {
          latestFirmware = packet;
          setFirmwareInfo(false, latestFirmware);
        } else {
          setFirmwareInfo(true,
              new DeviceFirmware(currentFirmwareVersion, null, null));
        }
      }

      @Override public void onError(DeviceConnectionException exception) {
        setFirmwareOnError();
      }
    });
  }

  /**
   * Builds a checker from the current version and asks whether it is less than or equal to the
   * provided one, so an equal version also yields true.
   */
  private boolean isProvidedFirmwareNewerThanCurrent(String providedFirmware) {
    return new FirmwareSettingChecker(new DeviceFirmwareVersion(currentFirmwareVersion))
        .isVersionLessOrEqualThan(new DeviceFirmwareVersion(providedFirmware));

  }

  /**
   * Used when the check fails: both labels show the current version, the button is hidden and the
   * status reads up to date.
   */
  private void setFirmwareOnError() {
    beaconCurrentVersion.setText(getString(R.string.current_version, currentFirmwareVersion));
    beaconLatestVersion.setText(getString(R.string.latest_version, currentFirmwareVersion));
    spinner.setVisibility(View.GONE);
    beaconUpdateButton.setVisibility(View.GONE);
    updateStatus.setVisibility(View.VISIBLE);
    updateStatus.setText(R.string.beacon_up_to_date);
  }

  private void setFirmwareInfo(boolean isUpToDate, DeviceFirmware packet) {
    beaconCurrentVersion.setText(getString(R.string.current_version, currentFirmwareVersion));
    beaconLatestVersion.setText(getString(R.string.latest_version, packet.software));
    spinner.setVisibility(View.GONE);

    // The "what's new" text appears only for a non-empty changelog; the packet built in
    // onDeviceNeedsUpdate passes null and so skips it.
    if (packet.changelog != null && !packet.changelog.isEmpty()) {
      whatsNewTitle.setVisibility(View.VISIBLE);
      whatsNew.setText(String.format("%s\n%s", packet.changelog, getString(R.string.firmware_changelog)));
    }

    // The update button and the status line are shown one at a time: an up-to-date device gets the
    // status text, otherwise the button labelled with the new version.
    beaconUpdateButton.setVisibility(isUpToDate ? View.GONE : View.VISIBLE);
    updateStatus.setVisibility(isUpToDate ? View.VISIBLE : View.GONE);
    if (isUpToDate) {
      updateStatus.setText(R.string.beacon_up_to_date);
    } else {
      beaconUpdateButton.setText(getString(R.string.update_beacon_os, packet.software));
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_UPDATE && resultCode == RESULT_OK) {
      firmwareUpdateDone = true;
      // Redraws with the latest packet marked up to date, which hides the update button; the
      // current-version label keeps the value read in onCreate.
      setFirmwareInfo(true, latestFirmware);
    }
  }

  @Override protected void onDestroy() {
    // Either field may still be null if onCreate finished early or the service never connected;
    // the connection is released before its provider.
    if(deviceConnection != null) {
      deviceConnection.destroy();
    }


    if (deviceConnectionProvider != null) {
      deviceConnectionProvider.destroy();
    }
    super.onDestroy();
  }

  @Override public void onBackPressed() {
    // Without an update the activity leaves with the default result, RESULT_CANCELED, and no
    // extras.
    if (firmwareUpdateDone) {
      Intent resultIntent = new Intent();
      resultIntent.putExtra("firmware_update", true);

      setResult(RESULT_OK, resultIntent);
    }
    super.onBackPressed();
  }
}
