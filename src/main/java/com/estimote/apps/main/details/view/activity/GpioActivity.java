/*
 * Shows and edits the two GPIO pins of the configurable device passed in the launching intent.
 * onCreate binds to the device connection service and connects to the device. When the connection
 * is up, the connection callback reads each pin's configuration, and each successful read then
 * reads that pin's level. It also enables the port interrupt, and that request's success registers
 * a listener for level-change notifications. Output pins get a switch that writes the level back
 * to the device, other pins show their level as text, and tapping a configuration row opens
 * GpioConfigActivity, after which that pin is read again.
 */
package com.estimote.apps.main.details.view.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.estimote.apps.main.R;
import com.estimote.apps.main.activities.ToolbarBaseActivity;
import com.estimote.apps.main.cache.DeviceCache;
import com.estimote.apps.main.details.Converters;
import com.estimote.apps.main.utils.UiUtils;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionCallback;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.api.Gpio;

public class GpioActivity extends ToolbarBaseActivity {

  // views
  @BindView(R.id.beacon_image) ImageView beaconImage;

  /**
   * GPIO_0 configuration row: the loader is shown until the configuration read returns, then the
   * value text and the more icon replace it; the click handler is attached by the view binding.
   */
  @BindView(R.id.gpio0_configuration_field) FrameLayout gpio0field;
  @BindView(R.id.gpio0_configuration_value) TextView gpio0ConfigurationValue;
  @BindView(R.id.gpio0_configuration_loader) ProgressBar gpio0ConfigurationLoader;
  @BindView(R.id.gpio0_more_icon) ImageView gpio0MoreIcon;

  /**
   * GPIO_0 level row: the loader is shown while reading or writing, the text is shown for
   * non-output pins and the switch for output pins.
   */
  @BindView(R.id.gpio0_state_loader) ProgressBar gpio0StateLoader;
  @BindView(R.id.gpio0_state_value) TextView gpio0StateValue;
  @BindView(R.id.gpio0_output_switch) SwitchCompat gpio0OutputSwitch;


  @BindView(R.id.gpio1_configuration_field) FrameLayout gpio1field;
  @BindView(R.id.gpio1_configuration_value) TextView gpio1ConfigurationValue;
  @BindView(R.id.gpio1_configuration_loader) ProgressBar gpio1ConfigurationLoader;
  @BindView(R.id.gpio1_more_icon) ImageView gpio1MoreIcon;

  @BindView(R.id.gpio1_state_loader) ProgressBar gpio1StateLoader;
  @BindView(R.id.gpio1_state_value) TextView gpio1StateValue;
  @BindView(R.id.gpio1_output_switch) SwitchCompat gpio1OutputSwitch;


  // ui-bound data model
  private Gpio.PinConfig gpio0PinConfig;
  /**
   * Last configuration read from the device for each pin; it stays null until the first read
   * succeeds and is passed to the config screen as its starting value.
   */
  private Gpio.PinConfig gpio1PinConfig;

  /**
   * Device taken from the intent extra "configurable_device"; it identifies the connection target,
   * the cache colour key and the device handed to the config screen.
   */
  private ConfigurableDevice configurableDevice;

  /**
   * Created before connecting; its onConnected starts every read, and a disconnect or connection
   * failure finishes the activity.
   */
  private DeviceConnectionCallback deviceConnectionCallback;

  private DeviceConnectionProvider deviceConnectionProvider;
  /**
   * Stays null until the service binding completes, so onDestroy must null-check it.
   */
  private DeviceConnection deviceConnection;
  /**
   * Receives level-change notifications for both pins as one byte; it is created in onConnected
   * and cleared in onDestroy.
   */
  private SettingCallback portNotifyCallback;


  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_gpio);
    setTitle(R.string.gpio_activity);
    // A missing extras bundle or a null device throws here; the catch finishes the activity and
    // returns before setupBeaconImage, which dereferences configurableDevice.
    try {
      //noinspection ConstantConditions
      configurableDevice =
          getIntent().getExtras().getParcelable("configurable_device");
      Preconditions.checkNotNull(configurableDevice);
      // The callback must exist before connect is called inside the service callback below.
      setupDeviceConnectionCallback();

      deviceConnectionProvider = new DeviceConnectionProvider(this);
      deviceConnectionProvider.connectToService(new DeviceConnectionProvider.ConnectionProviderCallback() {
        @Override public void onConnectedToService() {
          // The connection can only be obtained once the service is bound, so everything that uses
          // deviceConnection runs from this point on.
          deviceConnection = deviceConnectionProvider.getConnection(configurableDevice);
          deviceConnection.connect(deviceConnectionCallback);
        }
      });
    }
    catch (Exception e) {
      finish();
      return;
    }
    setupBeaconImage();
  }

  @Override protected void onDestroy() {
    if (deviceConnection != null) {
      // The listener is unregistered while the connection still exists, before the provider is
      // destroyed.
      deviceConnection.settings.gpio.dataNotify().unregisterStateChangeListener(portNotifyCallback);
    }
    portNotifyCallback = null;
    if (deviceConnectionProvider != null) {
      deviceConnectionProvider.destroy();
    }
    super.onDestroy();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK) {
      // Any request code other than 100 maps to GPIO_1: 100 gives GPIO_0 and 101 gives GPIO_1;
      // other results are ignored, and the re-read refreshes both the configuration and the level.
      Gpio.Pin pin = (requestCode == 100) ? Gpio.Pin.GPIO_0 : Gpio.Pin.GPIO_1;
      readGpioConfiguration(pin);
    }
  }

  @OnClick({ R.id.gpio0_configuration_field, R.id.gpio1_configuration_field })
  public void onGpioConfigClick(View view) {
    Intent gpioConfigIntent = new Intent(this, GpioConfigActivity.class);
    gpioConfigIntent.putExtra("configurable_device", configurableDevice);
    // The request code also goes into the extras so the config screen knows which pin it edits;
    // the passed config is null if that pin's read has not yet succeeded.
    switch (view.getId()) {
      case R.id.gpio0_configuration_field:
        gpioConfigIntent.putExtra("gpio_config_request_code", 100);
        gpioConfigIntent.putExtra("gpio_config", gpio0PinConfig);
        startActivityForResult(gpioConfigIntent, 100);
        break;
      case R.id.gpio1_configuration_field:
        gpioConfigIntent.putExtra("gpio_config_request_code", 101);
        gpioConfigIntent.putExtra("gpio_config", gpio1PinConfig);
        startActivityForResult(gpioConfigIntent, 101);
        break;
    }
  }

  private void setupBeaconImage() {
    // The colour is looked up in DeviceCache under the device id in hex and mapped to a beacon
    // drawable resource.
    Drawable beaconIcon =
        ContextCompat.getDrawable(this, UiUtils.INSTANCE.getBeaconColorResource(
            DeviceCache.getCache(this).getDeviceColor(configurableDevice.deviceId.toHexString())));
    beaconImage.setImageDrawable(beaconIcon);
  }

  private void setupDeviceConnectionCallback() {
    deviceConnectionCallback = new DeviceConnectionCallback() {
      @Override public void onConnected() {
        // Both reads are issued back to back; each one's success then issues that pin's level
        // read.
        readGpioConfiguration(Gpio.Pin.GPIO_0);
        readGpioConfiguration(Gpio.Pin.GPIO_1);
        setPortInterrupt(true);
        // Creates portNotifyCallback right after the interrupt request is issued;
        // registerPortNotifier, called from that request's success callback, registers whatever
        // this field then holds.
        setupPortNotifyCallback();
      }

      @Override public void onDisconnected() {
        finish();
      }

      @Override public void onConnectionFailed(DeviceConnectionException e) {
        finish();
      }
    };
  }


  /**
   * Only success matters: on failure no notifier is registered, so the level text changes only on
   * explicit reads.
   */
  private void setPortInterrupt(boolean enabled) {
    deviceConnection.settings.gpio.interrupt().set(enabled, new SettingCallback<Boolean>() {
      @Override public void onSuccess(Boolean param) {
        registerPortNotifier();
      }

      @Override public void onFailure(DeviceConnectionException exception) {
      }
    });
  }

  /**
   * On success this stores the configuration, swaps the loader for text from
   * Converters.GPIO_PIN_CONFIG, shows the more icon and requests the level; on failure it shows
   * "Failure" and reads no level.
   */
  private void readGpioConfiguration(final Gpio.Pin pin) {
    deviceConnection.settings.gpio.config(pin).get(new SettingCallback<Gpio.PinConfig>() {
      @Override public void onSuccess(Gpio.PinConfig value) {
        if (pin == Gpio.Pin.GPIO_0) {
          readPortState(Gpio.Pin.GPIO_0);
          gpio0PinConfig = value;
          gpio0ConfigurationLoader.setVisibility(View.GONE);
          gpio0ConfigurationValue.setVisibility(View.VISIBLE);
          gpio0ConfigurationValue.setText(Converters.GPIO_PIN_CONFIG.apply(value));
          gpio0MoreIcon.setVisibility(View.VISIBLE);
          gpio0StateLoader.setVisibility(View.GONE);
        }
        else {
          readPortState(Gpio.Pin.GPIO_1);
          gpio1PinConfig = value;
          gpio1ConfigurationLoader.setVisibility(View.GONE);
          gpio1ConfigurationValue.setVisibility(View.VISIBLE);
          gpio1ConfigurationValue.setText(Converters.GPIO_PIN_CONFIG.apply(value));
          gpio1MoreIcon.setVisibility(View.VISIBLE);
        }
      }

      @Override public void onFailure(DeviceConnectionException exception) {
        if (pin == Gpio.Pin.GPIO_0) {
          gpio0ConfigurationLoader.setVisibility(View.GONE);
          gpio0ConfigurationValue.setVisibility(View.VISIBLE);
          gpio0ConfigurationValue.setText("Failure");
        }
        else {
          gpio1ConfigurationLoader.setVisibility(View.GONE);
          gpio1ConfigurationValue.setVisibility(View.VISIBLE);
          gpio1ConfigurationValue.setText("Failure");
        }
      }
    });
  }

  /**
   * The pin's stored configuration picks the widget: OUTPUT shows a switch that writes the level
   * back, anything else shows the level as text; a failed read leaves the loader as it was.
   */
  private void readPortState(final Gpio.Pin pin) {
    deviceConnection.settings.gpio.data(pin).get(new SettingCallback<Boolean>() {
      @Override public void onSuccess(Boolean value) {
        if (pin == Gpio.Pin.GPIO_0) {
          if (gpio0PinConfig == Gpio.PinConfig.OUTPUT) {
            gpio0StateLoader.setVisibility(View.GONE);
            gpio0StateValue.setVisibility(View.GONE);
            gpio0OutputSwitch.setVisibility(View.VISIBLE);
            // The switch is checked before the listener is attached, so showing the read value
            // does not trigger a write to the device.
            gpio0OutputSwitch.setChecked(value);
            gpio0OutputSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
              @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // During the write the switch is hidden behind the loader; success shows it again,
                // checked to the level the device confirmed.
                gpio0OutputSwitch.setVisibility(View.GONE);
                gpio0StateLoader.setVisibility(View.VISIBLE);
                deviceConnection.settings.gpio.data(Gpio.Pin.GPIO_0)
                    .set(isChecked, new SettingCallback<Boolean>() {
                      @Override public void onSuccess(Boolean param) {
                        gpio0OutputSwitch.setVisibility(View.VISIBLE);
                        gpio0OutputSwitch.setChecked(param);
                        gpio0StateLoader.setVisibility(View.GONE);
                      }

                      // After a failed write the switch stays hidden and the loader stays visible.
                      @Override public void onFailure(DeviceConnectionException exception) {
                        gpio0OutputSwitch.setVisibility(View.GONE);
                        gpio0StateLoader.setVisibility(View.VISIBLE);
                      }
                    });
              }
            });
          } else {
            gpio0StateLoader.setVisibility(View.GONE);
            gpio0StateValue.setVisibility(View.VISIBLE);
            gpio0StateValue.setText(Converters.GPIO_STATE_BOOL.apply(value));
            gpio0OutputSwitch.setVisibility(View.GONE);
          }
        }
        else {
          if (gpio1PinConfig == Gpio.PinConfig.OUTPUT) {
            gpio1StateLoader.setVisibility(View.GONE);
            gpio1StateValue.setVisibility(View.GONE);
            gpio1OutputSwitch.setVisibility(View.VISIBLE);
            gpio1OutputSwitch.setChecked(value);
            gpio1OutputSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
              @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                gpio1OutputSwitch.setVisibility(View.GONE);
                gpio1StateLoader.setVisibility(View.VISIBLE);
                deviceConnection.settings.gpio.data(Gpio.Pin.GPIO_1)
                    .set(isChecked, new SettingCallback<Boolean>() {
                      @Override public void onSuccess(Boolean param) {
                        gpio1OutputSwitch.setVisibility(View.VISIBLE);
                        gpio1OutputSwitch.setChecked(param);
                        gpio1StateLoader.setVisibility(View.GONE);
                      }

                      @Override public void onFailure(DeviceConnectionException exception) {
                        gpio1OutputSwitch.setVisibility(View.GONE);
                        gpio1StateLoader.setVisibility(View.VISIBLE);
                      }
                    });
              }
            });
          } else {
            gpio1StateLoader.setVisibility(View.GONE);
            gpio1StateValue.setVisibility(View.VISIBLE);
            gpio1StateValue.setText(Converters.GPIO_STATE_BOOL.apply(value));
            gpio1OutputSwitch.setVisibility(View.GONE);
          }
        }
      }

      @Override
      public void onFailure(DeviceConnectionException exception) {
      }
    });
  }

  /**
   * Decodes one notification byte into both pins' levels and updates only the level text views;
   * the output switches are not touched.
   */
  private void setupPortNotifyCallback() {
    portNotifyCallback = new SettingCallback<Byte>() {
      @Override public void onSuccess(Byte value) {
        // bit 0 carries the GPIO_0 state, bit 1 the GPIO_1 state
        boolean gpio0state = (value & (1 << 0)) > 0;
        boolean gpio1state = (value & (1 << 1)) > 0;
        gpio0StateValue.setText(Converters.GPIO_STATE_BOOL.apply(gpio0state));
        gpio1StateValue.setText(Converters.GPIO_STATE_BOOL.apply(gpio1state));
      }

      @Override public void onFailure(DeviceConnectionException exception) {
        gpio0StateValue.setText("Failure");
        gpio1StateValue.setText("Failure");
      }
    };
  }

  /**
   * Runs from the interrupt-enable success callback and passes the current portNotifyCallback
   * field.
   */
  private void registerPortNotifier() {
    deviceConnection.settings.gpio.dataNotify().registerStateChangeListener(portNotifyCallback);
  }
}
