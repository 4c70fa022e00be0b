/*
 * Shows a screen for choosing how one GPIO pin of a configurable device is configured, and writes
 * the choice to the device over a device connection. onCreate reads the device, the request code
 * and the current pin config from the intent extras, asks the provider for a service connection
 * and then a device connection, and marks the current config with a checked row and footer text. A
 * tapped row goes through onGpioItemClick to setConfigurationSelected, which shows a spinner on
 * that row and sends the setting. On success the row is checked; on failure the rows are redrawn
 * from pinConfig. A dropped or failed connection closes the screen.
 */
package com.estimote.apps.main.details.view.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.estimote.apps.main.R;
import com.estimote.apps.main.activities.ToolbarBaseActivity;
import com.estimote.apps.main.cache.DeviceCache;
import com.estimote.apps.main.details.view.custom.GpioConfigView;
import com.estimote.apps.main.utils.UiUtils;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionCallback;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.api.Gpio;

public class GpioConfigActivity extends ToolbarBaseActivity {

  public static final int GPIO0_CONFIG_REQUEST = 100;
  public static final int GPIO1_CONFIG_REQUEST = 101;
  @BindView(R.id.beacon_image) ImageView beaconImage;
  @BindView(R.id.input_no_pull) GpioConfigView inputNoPullView;
  @BindView(R.id.input_pull_down) GpioConfigView inputPullDownView;
  @BindView(R.id.input_pull_up) GpioConfigView inputPullUpView;
  @BindView(R.id.output) GpioConfigView outputView;
  @BindView(R.id.footer) TextView footer;
  private DeviceConnectionProvider deviceConnectionProvider;
  private DeviceConnectionCallback deviceConnectionCallback;
  /**
   * Stays null until the provider reports its service connection; setConfigurationSelected treats
   * null as not ready and ignores taps.
   */
  private DeviceConnection deviceConnection;
  private ConfigurableDevice configurableDevice;
  /**
   * Configuration the screen treats as applied; updateGpioViews and restoreAfterFailure redraw the
   * rows from it.
   */
  private Gpio.PinConfig pinConfig;
  private Gpio.Pin selectedPin;
  private int gpioRequestCode;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_config_gpio);

    // Any exception here, such as a null extras bundle, a failed null check or a bad cast,
    // finishes the activity and returns before the title and image setup, which need these values.
    try {
      configurableDevice =
          getIntent().getExtras().getParcelable("configurable_device");
      gpioRequestCode = getIntent().getExtras().getInt("gpio_config_request_code");
      // The extra is read untyped and cast, so a value of another type throws ClassCastException
      // and lands in the catch.
      pinConfig = (Gpio.PinConfig) getIntent().getExtras().get("gpio_config");

      Preconditions.checkNotNull(configurableDevice);
      Preconditions.checkNotNull(gpioRequestCode);
      Preconditions.checkNotNull(pinConfig);

      setupDeviceConnectionCallback();

      deviceConnectionProvider = new DeviceConnectionProvider(this);

      // The device connection is opened only inside this callback, once the provider has its
      // service, so deviceConnection stays null until then.
      deviceConnectionProvider.connectToService(new DeviceConnectionProvider.ConnectionProviderCallback() {
        @Override public void onConnectedToService() {
          deviceConnection = deviceConnectionProvider.getConnection(configurableDevice);
          deviceConnection.connect(deviceConnectionCallback);
        }
      });
      // Needs only pinConfig, so it can run before selectedPin is set below.
      updateGpioViews();

    } catch (Exception ex) {
      finish();
      return;
    }

    // Example: request code 100 gives GPIO_0 and the gpio0 title; 101 gives GPIO_1 and the gpio1
    // title.
    selectedPin = gpioRequestCode == GPIO0_CONFIG_REQUEST ? Gpio.Pin.GPIO_0 : Gpio.Pin.GPIO_1;
    setTitle(getString(selectedPin == Gpio.Pin.GPIO_0 ? R.string.gpio0_configuration_title
        : R.string.gpio1_configuration_title));
    setupBeaconImage();
  }

  /**
   * Maps each row id to its PinConfig; an id not listed falls to default and does nothing.
   */
  @OnClick({ R.id.input_no_pull, R.id.input_pull_down, R.id.input_pull_up, R.id.output })
  public void onGpioItemClick(View view) {
    switch (view.getId()) {
      case R.id.input_no_pull:
        setConfigurationSelected(Gpio.PinConfig.INPUT_NO_PULL);
        break;

      case R.id.input_pull_down:
        setConfigurationSelected(Gpio.PinConfig.INPUT_PULL_DOWN);
        break;

      case R.id.input_pull_up:
        setConfigurationSelected(Gpio.PinConfig.INPUT_PULL_UP);
        break;

      case R.id.output:
        setConfigurationSelected(Gpio.PinConfig.OUTPUT);
        break;

      default:
        break;
    }
  }

  /**
   * The image comes from the color cached for this device, looked up by its id as a hex string.
   */
  private void setupBeaconImage() {
    Drawable imageDrawable = ContextCompat.getDrawable(this, UiUtils.INSTANCE.getBeaconColorResource(
        DeviceCache.getCache(this).getDeviceColor(configurableDevice.deviceId.toHexString())));
    beaconImage.setImageDrawable(imageDrawable);
  }

  /**
   * A successful connect needs no UI change because taps already check deviceConnection; a
   * disconnect or a failed connect finishes the activity.
   */
  private void setupDeviceConnectionCallback() {
    deviceConnectionCallback = new DeviceConnectionCallback() {
      @Override public void onConnected() {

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
   * Sets the four row titles, then checks only the row that matches pinConfig and shows its
   * description in the footer. Other rows are not unchecked here, which is why
   * setConfigurationSelected clears every row before a write.
   */
  private void updateGpioViews() {
    inputNoPullView.setItemTitle(getString(R.string.gpio_input_no_pull));
    inputPullDownView.setItemTitle(getString(R.string.gpio_input_pull_down));
    inputPullUpView.setItemTitle(getString(R.string.gpio_input_pull_up));
    outputView.setItemTitle(getString(R.string.gpio_output));

    switch (pinConfig) {
      case INPUT_NO_PULL:
        inputNoPullView.setRadioButtonChecked(pinConfig == Gpio.PinConfig.INPUT_NO_PULL);
        setConfigurationFooter(R.string.gpio_input_no_pull_desc);
        break;

      case INPUT_PULL_UP:
        inputPullUpView.setRadioButtonChecked(pinConfig == Gpio.PinConfig.INPUT_PULL_UP);
        setConfigurationFooter(R.string.gpio_input_pull_up_desc);
        break;

      case INPUT_PULL_DOWN:
        inputPullDownView.setRadioButtonChecked(pinConfig == Gpio.PinConfig.INPUT_PULL_DOWN);
        setConfigurationFooter(R.string.gpio_input_pull_down_desc);
        break;

      case OUTPUT:
        outputView.setRadioButtonChecked(pinConfig == Gpio.PinConfig.OUTPUT);
        setConfigurationFooter(R.string.gpio_output_desc);
        break;
      default:
        break;
    }
  }

  /**
   * Example: pinConfig is INPUT_NO_PULL and pull-up is tapped. Every row is unchecked, the pull-up
   * row swaps its radio for a spinner, and INPUT_PULL_UP is sent for selectedPin. On success
   * pinConfig becomes the confirmed value and the pull-up row is checked with its footer; on
   * failure restoreAfterFailure checks the no-pull row again.
   */
  private void setConfigurationSelected(Gpio.PinConfig config) {
    if (deviceConnection == null) {
      return;
    }
    // No row stays checked while a write is pending, so the checked row always shows a confirmed
    // result.
    clearAllRadioButtons();

    switch (config) {
      case INPUT_NO_PULL:

        inputNoPullView.setRadioButtonVisible(false);
        inputNoPullView.setProgressBarVisible(true);

        deviceConnection.settings.gpio.config(selectedPin).set(config, new SettingCallback<Gpio.PinConfig>() {
          @Override public void onSuccess(Gpio.PinConfig result) {
            // Keeps the value the device confirmed, so a later failed write restores to it.
            pinConfig = result;
            inputNoPullView.setRadioButtonVisible(true);
            inputNoPullView.setRadioButtonChecked(true);
            inputNoPullView.setProgressBarVisible(false);
            setConfigurationFooter(R.string.gpio_input_no_pull_desc);
          }

          @Override public void onFailure(DeviceConnectionException failure) {
            restoreAfterFailure(inputNoPullView);
          }
        });
        break;
      case INPUT_PULL_UP:
        inputPullUpView.setRadioButtonVisible(false);
        inputPullUpView.setProgressBarVisible(true);

        deviceConnection.settings.gpio.config(selectedPin).set(config, new SettingCallback<Gpio.PinConfig>() {
          @Override public void onSuccess(Gpio.PinConfig result) {
            pinConfig = result;
            inputPullUpView.setRadioButtonVisible(true);
            inputPullUpView.setRadioButtonChecked(true);
            inputPullUpView.setProgressBarVisible(false);
            setConfigurationFooter(R.string.gpio_input_pull_up_desc);
          }

          @Override public void onFailure(DeviceConnectionException failure) {
            restoreAfterFailure(inputPullUpView);
          }
        });
        break;
      case INPUT_PULL_DOWN:
        inputPullDownView.setRadioButtonVisible(false);
        inputPullDownView.setProgressBarVisible(true);

        deviceConnection.settings.gpio.config(selectedPin).set(config, new SettingCallback<Gpio.PinConfig>() {
          @Override public void onSuccess(Gpio.PinConfig result) {
            inputPullDownView.setRadioButtonVisible(true);
            inputPullDownView.setRadioButtonChecked(true);
            inputPullDownView.setProgressBarVisible(false);
            setConfigurationFooter(R.string.gpio_input_pull_down_desc);
          }

          @Override public void onFailure(DeviceConnectionException failure) {
            restoreAfterFailure(inputPullDownView);
          }
        });
        break;
      case OUTPUT:
        outputView.setRadioButtonVisible(false);
        outputView.setProgressBarVisible(true);

        deviceConnection.settings.gpio.config(selectedPin).set(config, new SettingCallback<Gpio.PinConfig>() {
          @Override public void onSuccess(Gpio.PinConfig result) {
            outputView.setRadioButtonChecked(true);
            outputView.setRadioButtonVisible(true);
            outputView.setProgressBarVisible(false);
            setConfigurationFooter(R.string.gpio_output_desc);
          }

          @Override public void onFailure(DeviceConnectionException failure) {
            restoreAfterFailure(outputView);
          }
        });
        break;

      default:
        break;
    }
  }

  private void clearAllRadioButtons() {
    inputNoPullView.setRadioButtonChecked(false);
    inputPullUpView.setRadioButtonChecked(false);
    inputPullDownView.setRadioButtonChecked(false);
    outputView.setRadioButtonChecked(false);
  }

  private void setConfigurationFooter(int footerText) {
    footer.setText(getString(footerText));
  }

  /**
   * Hides the spinner and shows the radio again on the row that was being written, then redraws
   * from pinConfig so the last applied config is checked again.
   */
  private void restoreAfterFailure(GpioConfigView view) {
    view.setProgressBarVisible(false);
    view.setRadioButtonVisible(true);
    updateGpioViews();
  }

  /**
   * The provider may never have been created if onCreate finished early, hence the null check.
   */
  @Override protected void onDestroy() {
    if (deviceConnectionProvider != null) {
      deviceConnectionProvider.destroy();
    }
    super.onDestroy();
  }

  /**
   * Back returns RESULT_OK with an empty intent, so the result carries no pin data.
   */
  @Override public void onBackPressed() {
    Intent intent = new Intent();
    setResult(RESULT_OK, intent);
    super.onBackPressed();
  }
}
