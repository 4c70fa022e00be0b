/*
 * Shows a beacon's battery life, battery type, smart power mode and flip to sleep setting, and
 * lets the user change the last two. onCreate reads the device from the intent and binds to the
 * connection service. Only after the service answers does it open a device connection, and only
 * after that does onConnected read the settings; each read updates its own views from a
 * SettingCallback. Flip to sleep is edited in FlipToSleepActivity, and its result is written back
 * by savePowerSettings. That method turns motion sensing on first when it is off and restores the
 * previous value if any step fails. A disconnect or a failed connection closes the screen.
 */
package com.estimote.apps.main.details.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.estimote.apps.main.EstimoteAppLogger;
import com.estimote.apps.main.R;
import com.estimote.apps.main.activities.FlipToSleepActivity;
import com.estimote.apps.main.activities.ToolbarBaseActivity;
import com.estimote.apps.main.cache.DeviceCache;
import com.estimote.coresdk.cloud.model.Color;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionCallback;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.squareup.picasso.Picasso;

public class NewBatteryLevelActivity extends ToolbarBaseActivity {

  /**
   * Request code checked in onActivityResult to recognise the result coming back from
   * FlipToSleepActivity.
   */
  public static final int REQUEST_FLIP_TO_SLEEP = 100;

  @BindView(R.id.battery_life_value)
  TextView batteryLifeValue;

  @BindView(R.id.battery_type_value)
  TextView batteryTypeValue;

  @BindView(R.id.battery_image)
  ImageView batteryImage;

  @BindView(R.id.flip_to_sleep_description)
  TextView flipToSleepDescription;

  @BindView(R.id.flip_to_sleep_value)
  TextView flipToSleepValue;

  @BindView(R.id.flip_to_sleep_loader)
  ProgressBar flipToSleepLoader;

  @BindView(R.id.flip_to_sleep_field)
  View flipToSleepField;

  @BindView(R.id.smart_battery_saving_loader)
  ProgressBar smartBatterySavingLoader;

  @BindView(R.id.smart_battery_saving_switch)
  SwitchCompat smartBatterySavingSwitch;

  @BindView(R.id.smart_battery_saving_description)
  TextView smartBatterySavingDescription;

  private ConfigurableDevice configurableDevice;
  private DeviceConnectionProvider deviceConnectionProvider;
  /**
   * Stays null until the service is bound and the device lookup runs, so code reached from user
   * actions must check it first.
   */
  private DeviceConnection deviceConnection;
  private DeviceConnectionCallback deviceConnectionCallback;

  /**
   * Last value read from or confirmed by the device; it is passed to FlipToSleepActivity and shown
   * as "On" or "Off".
   */
  private boolean flipToSleepEnabled;
  /**
   * Snapshot taken just before a save, used by onFlipToSleepSaveFailed to roll back.
   */
  private boolean previousFlipToSleepEnabled;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_battery_level);
    setTitle(R.string.power_management);

    // Any exception here closes the screen before it is used: missing extras, a null device
    // rejected by checkNotNull, or an unexpected extra type.
    try {
      configurableDevice = getIntent().getExtras().getParcelable("configurable_device");
      Preconditions.checkNotNull(configurableDevice);

      // The battery life extra is optional; when present, an Integer of 120 is shown as "120
      // days".
      if (getIntent().getSerializableExtra("value") != null) {
        setBatteryLifeValue((Integer) getIntent().getSerializableExtra("value"));
      }

      // The callback is built before connecting so that it already exists when
      // onConnectedToService passes it to connect.
      setupDeviceConnectionCallback();

      deviceConnectionProvider = new DeviceConnectionProvider(this);
      deviceConnectionProvider.connectToService(new DeviceConnectionProvider.ConnectionProviderCallback() {
        @Override
        public void onConnectedToService() {
          // The connection can be requested only once the provider is bound to its service.
          deviceConnection = deviceConnectionProvider.getConnection(configurableDevice);
          deviceConnection.connect(deviceConnectionCallback);
        }
      });

      // The exploded beacon image is chosen from the colour cached under the device's MAC address
      // as a hex string.
      Picasso.with(NewBatteryLevelActivity.this).load(resourceForColor(
          DeviceCache.getCache(this).getDeviceColor(configurableDevice.macAddress.toHexString()))).into(batteryImage);
    } catch (Exception e) {
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    // The provider is null when onCreate failed before creating it.
    if (deviceConnectionProvider != null) {
      deviceConnectionProvider.destroy();
    }
    super.onDestroy();
  }

  private void setupDeviceConnectionCallback() {
    deviceConnectionCallback = new DeviceConnectionCallback() {
      @Override
      public void onConnected() {
        // Reading starts only here because every read goes through deviceConnection.settings,
        // which needs a live connection.
        setPowerSettings();
      }

      @Override
      public void onDisconnected() {
        Toast.makeText(NewBatteryLevelActivity.this, "Disconnected from the device.", Toast.LENGTH_LONG).show();
        finish();
      }

      @Override
      public void onConnectionFailed(DeviceConnectionException exception) {
        // A failed connection is handled the same way as a disconnect: a message is shown and the
        // screen closes.
        Toast.makeText(NewBatteryLevelActivity.this, "Disconnected from the device.", Toast.LENGTH_LONG).show();
        finish();
      }
    };
  }

  private void setBatteryLifeValue(int value) {
    batteryLifeValue.setText(value + " days");
  }

  /**
   * The three reads are issued one after another without waiting, and each callback touches only
   * its own views.
   */
  private void setPowerSettings() {
    setBatteryType();
    setSmartPowerModeIfAvailable();
    setFlipToSleepIfAvailable();
  }

  private void setBatteryType() {
    deviceConnection.settings.deviceInfo.hardware().get(new SettingCallback<String>() {
      @Override
      public void onSuccess(String value) {
        // For example, hardware "D3.4" shows "Lithium-Ion CR2477".
        batteryTypeValue.setText(BatteryType.fromHardwareVersion(value).description);
      }

      @Override
      public void onFailure(DeviceConnectionException exception) {
        batteryTypeValue.setText("Failure");
      }
    });
  }

  private void setSmartPowerModeIfAvailable() {
    if (deviceConnection.settings.power.smartPowerMode().isAvailable()) {
      smartBatterySavingDescription.setVisibility(View.VISIBLE);

      deviceConnection.settings.power.smartPowerMode().get(new SettingCallback<Boolean>() {
        @Override
        public void onSuccess(Boolean isEnabled) {
          smartBatterySavingLoader.setVisibility(View.GONE);
          smartBatterySavingSwitch.setVisibility(View.VISIBLE);
          smartBatterySavingSwitch.setChecked(isEnabled);
          // The listener is attached only after the initial setChecked, so loading the current
          // value does not trigger a write.
          setSmartPowermodeListener();
        }

        @Override
        public void onFailure(DeviceConnectionException exception) {
          Toast.makeText(NewBatteryLevelActivity.this, "Cannot load smart power mode setting value", Toast.LENGTH_LONG)
              .show();
          smartBatterySavingLoader.setVisibility(View.GONE);
        }
      });
    } else {
      smartBatterySavingDescription.setText("Smart power mode unavailable");
      smartBatterySavingDescription.setVisibility(View.VISIBLE);
    }
  }

  private void setSmartPowermodeListener() {
    smartBatterySavingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch is hidden while the write runs, so the user cannot toggle it again before the
        // device answers.
        smartBatterySavingLoader.setVisibility(View.VISIBLE);
        smartBatterySavingSwitch.setVisibility(View.GONE);

        deviceConnection.settings.power.smartPowerMode().set(isChecked, new SettingCallback<Boolean>() {
          @Override
          public void onSuccess(Boolean value) {
            smartBatterySavingLoader.setVisibility(View.GONE);
            smartBatterySavingSwitch.setVisibility(View.VISIBLE);
            // Shows the value the device confirmed rather than the one the user chose.
            smartBatterySavingSwitch.setChecked(value);
          }

          @Override
          public void onFailure(DeviceConnectionException exception) {
            smartBatterySavingLoader.setVisibility(View.GONE);
            smartBatterySavingSwitch.setVisibility(View.VISIBLE);
            // The listener is removed before the switch is flipped back, so the revert does not
            // start another write. For example, if the user turns it on and the write fails, the
            // switch returns to off and the listener is then attached again.
            smartBatterySavingSwitch.setOnCheckedChangeListener(null);
            smartBatterySavingSwitch.setChecked(!smartBatterySavingSwitch.isChecked());
            setSmartPowermodeListener();
            Toast.makeText(NewBatteryLevelActivity.this, "Cannot save smart power mode setting value",
                Toast.LENGTH_LONG).show();
          }
        });
      }
    });
  }

  private void setFlipToSleepIfAvailable() {
    if (deviceConnection.settings.power.flipToSleep().isAvailable()) {
      flipToSleepDescription.setVisibility(View.VISIBLE);

      // flip to sleep is only read when motion sensing is enabled
      deviceConnection.settings.sensors.motion.enabled().get(new SettingCallback<Boolean>() {
        @Override
        public void onSuccess(Boolean value) {
          EstimoteAppLogger.v("NewBatteryLevelActivity:Get MOTION state:" + value);
          // With motion sensing off, flip to sleep is not read at all; it is stored as false and
          // shown as "Off".
          if (!value) {
            flipToSleepEnabled = value;

            flipToSleepLoader.setVisibility(View.GONE);
            flipToSleepValue.setVisibility(View.VISIBLE);
            flipToSleepValue.setText(value ? "On" : "Off");
          } else {
            deviceConnection.settings.power.flipToSleep().get(new SettingCallback<Boolean>() {
              @Override
              public void onSuccess(Boolean value) {
                EstimoteAppLogger.v("NewBatteryLevelActivity:Get FLIP_TO_SLEEP state:" + value);
                flipToSleepEnabled = value;

                flipToSleepLoader.setVisibility(View.GONE);
                flipToSleepValue.setVisibility(View.VISIBLE);
                flipToSleepValue.setText(value ? "On" : "Off");
              }

              @Override
              public void onFailure(DeviceConnectionException exception) {
                Toast.makeText(NewBatteryLevelActivity.this, "Cannot load flip to sleep setting value",
                    Toast.LENGTH_LONG).show();
                flipToSleepLoader.setVisibility(View.GONE);
              }
            });
          }
        }

        @Override
        public void onFailure(DeviceConnectionException exception) {
          Toast.makeText(NewBatteryLevelActivity.this, "Cannot load flip to sleep setting value", Toast.LENGTH_LONG)
              .show();
          flipToSleepLoader.setVisibility(View.GONE);
        }
      });
    } else {
      flipToSleepDescription.setText("Flip to sleep mode unavailable");
      flipToSleepDescription.setVisibility(View.VISIBLE);
    }
  }

  /**
   * A null colour, or any colour not listed, falls back to the unknown beacon image.
   */
  private int resourceForColor(Color color) {
    if (color == null) return R.drawable.beacon_unknown_exploded;
    switch (color) {
      case BLUEBERRY_PIE:
        return R.drawable.beacon_blueberry_exploded;
      case ICY_MARSHMALLOW:
        return R.drawable.beacon_icy_exploded;
      case MINT_COCKTAIL:
        return R.drawable.beacon_mint_exploded;
      default:
        return R.drawable.beacon_unknown_exploded;
    }
  }

  @OnClick(R.id.flip_to_sleep_field)
  public void onFlipToSleepClicked() {
    // The editor receives the current state and the MAC address, and its answer comes back through
    // onActivityResult.
    startActivityForResult(
        FlipToSleepActivity.createIntent(this, flipToSleepEnabled, configurableDevice.macAddress),
        REQUEST_FLIP_TO_SLEEP);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Other requests, a cancelled edit or a result without data leave the setting untouched.
    if (requestCode == REQUEST_FLIP_TO_SLEEP && resultCode == RESULT_OK && data != null) {
      // The user can return from the editor before the device connection exists; then nothing is
      // saved and the stored state is left as it was.
      if (deviceConnection == null) {
        Toast.makeText(this, "Not connected to the device yet.", Toast.LENGTH_LONG).show();
        return;
      }
      previousFlipToSleepEnabled = flipToSleepEnabled;
      // A missing extra is read as false.
      flipToSleepEnabled = data.getBooleanExtra("flip_to_sleep_enabled", false);
      savePowerSettings();
    }
  }

  private void savePowerSettings() {
    Toast.makeText(this, "Saving Flip To Sleep settings...", Toast.LENGTH_SHORT).show();
    flipToSleepLoader.setVisibility(View.VISIBLE);
    flipToSleepValue.setVisibility(View.GONE);

    // motion sensing has to be enabled before flip to sleep can be set
    deviceConnection.settings.sensors.motion.enabled().get(new SettingCallback<Boolean>() {
      @Override
      public void onSuccess(Boolean value) {
        EstimoteAppLogger.v("NewBatteryLevelActivity: Motion state: " + value);
        // With motion already on, flip to sleep is written straight away; otherwise motion is
        // enabled first and the write happens in that call's success callback.
        if (value) {
          deviceConnection.settings.power.flipToSleep().set(flipToSleepEnabled, new SettingCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
              EstimoteAppLogger.v("NewBatteryLevelActivity: Set FLIP_TO_SLEEP state: " + value);
              // Stores the value the device returned, so the screen shows what was actually saved.
              flipToSleepEnabled = value;

              flipToSleepLoader.setVisibility(View.GONE);
              flipToSleepValue.setVisibility(View.VISIBLE);
              flipToSleepValue.setText(flipToSleepEnabled ? "On" : "Off");
            }

            @Override
            public void onFailure(DeviceConnectionException exception) {
              EstimoteAppLogger.e("NewBatteryLevelActivity: FAILURE: " + exception.getMessage());
              onFlipToSleepSaveFailed();
            }
          });
        } else {
          deviceConnection.settings.sensors.motion.enabled().set(true, new SettingCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
              EstimoteAppLogger.v("NewBatteryLevelActivity: Set MOTION state: " + value);
              deviceConnection.settings.power.flipToSleep().set(flipToSleepEnabled, new SettingCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean value) {
                  EstimoteAppLogger.v("NewBatteryLevelActivity:Set FLIP_TO_SLEEP state: " + value);
                  flipToSleepEnabled = value;

                  flipToSleepLoader.setVisibility(View.GONE);
                  flipToSleepValue.setVisibility(View.VISIBLE);
                  flipToSleepValue.setText(flipToSleepEnabled ? "On" : "Off");
                }

                @Override
                public void onFailure(DeviceConnectionException exception) {
                  EstimoteAppLogger.e("NewBatteryLevelActivity: FAILURE: " + exception.getMessage());
                  onFlipToSleepSaveFailed();
                }
              });
            }

            @Override
            public void onFailure(DeviceConnectionException exception) {
              EstimoteAppLogger.e("NewBatteryLevelActivity: FAILURE: " + exception.getMessage());
              onFlipToSleepSaveFailed();
            }
          });
        }
      }

      @Override
      public void onFailure(DeviceConnectionException exception) {
        // Failing to read the motion state also rolls back, because whether motion must be enabled
        // first cannot be decided.
        onFlipToSleepSaveFailed();
      }
    });
  }

  /**
   * Restores the value from before the save, hides the loader and shows that value again. For
   * example, after a failed switch from "Off" to "On" the screen shows "Off".
   */
  private void onFlipToSleepSaveFailed() {
    flipToSleepEnabled = previousFlipToSleepEnabled;
    flipToSleepLoader.setVisibility(View.GONE);
    flipToSleepValue.setVisibility(View.VISIBLE);
    flipToSleepValue.setText(flipToSleepEnabled ? "On" : "Off");
    Toast.makeText(this, "Cannot save flip to sleep setting value", Toast.LENGTH_LONG).show();
  }

  /**
   * Maps a hardware revision string to the battery it uses and a label for display.
   */
  private enum BatteryType {
    CR2450("Lithium-Ion CR2450"),

    CR2477("Lithium-Ion CR2477");

    public final String description;

    BatteryType(String s) {
      description = s;
    }

    /**
     * "D2.1" and "D3.1" to "D3.3" give CR2450; "D3.4" and any other revision give CR2477.
     */
    public static BatteryType fromHardwareVersion(String version) {
      switch (version) {
        case "D2.1":
        case "D3.1":
        case "D3.2":
        case "D3.3":
          return CR2450;
        case "D3.4":
          return CR2477;
      }
      return CR2477;
    }
  }
}
