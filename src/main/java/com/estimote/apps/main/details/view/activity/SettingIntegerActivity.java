/*
 * Provides integer setting editors as activities nested on top of SettingActivity<Integer>: major,
 * minor, advertising interval, nearable advertising interval and transmit power. Each editor reads
 * the inherited changedValue after super.onCreate as its starting value. It then picks a ViewType,
 * finds its editing widget through that type, and in onDone writes the chosen value back into
 * changedValue before calling super.onDone. The major and minor editors parse and range-check
 * typed text. The two interval editors map a 0..99 seek bar onto milliseconds on a log scale and
 * pulse an image once per interval. The transmit-power editor first connects to the device and
 * reads its firmware and hardware versions, and only then builds its slider from the matching
 * power levels.
 */
package com.estimote.apps.main.details.view.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.estimote.apps.main.R;
import com.estimote.apps.main.cache.DeviceCache;
import com.estimote.apps.main.details.Converters;
import com.estimote.apps.main.details.TransmitPower;
import com.estimote.apps.main.utils.UiUtils;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.DeviceType;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionCallback;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.mapping.Version;

import java.util.List;

public abstract class SettingIntegerActivity extends SettingActivity<Integer> {

    /**
     * Both fields are set by each subclass when it builds its editor. The major and minor onDone
     * read the typed value back through them.
     */
    public ViewType viewType;
    public View editableSettingView;

    /**
     * Toggles the toolbar done action. The transmit-power editor overrides this to do nothing.
     */
    @Override
    protected void setDoneButtonEnabled(boolean isEnabled) {
        findViewById(R.id.toolbar_action_done).setEnabled(isEnabled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDone() {
        super.onDone();
    }

    public static class ChangeMajorActivity extends SettingIntegerActivity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // EDITTEXT pre-fills the field with the current value, limits input to digits and
            // routes the keyboard's done action to onDone.
            viewType = ViewType.EDITTEXT;
            //noinspection unchecked
            editableSettingView = viewType.getView(changedValue, R.id.edit_text, this);
            // Keeps the soft keyboard shown, so the number can be typed straight away.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        @Override
        protected void onResume() {
            super.onResume();
            // Puts the cursor after the pre-filled text so that typing appends. For "42" the
            // selection becomes 2.
            if (((EditText) editableSettingView).getText() != null) {
                ((EditText) editableSettingView).setSelection(((EditText) editableSettingView).getText().length());
            }
        }

        @Override
        protected void onDone() {
            try {
                // getValue throws on empty or non-numeric text, or on a number too large for an
                // int such as 99999999999. It has already shown the error on the field, and the
                // catch below keeps the activity open.
                changedValue = viewType.getValue(editableSettingView);
                // Only 1..65535 passes, 0xFFFF being 65535. Both 0 and 65536 leave the editor open
                // with an error on the field.
                if (changedValue.intValue() > 0 && changedValue.intValue() <= 0xFFFF) {
                    super.onDone();
                } else {
                    ((EditText) editableSettingView).setError("Major should by in range from 1 to 65535");
                }
            } catch (Exception ex) {
                // The exception is only logged; the field error set by getValue stays visible for
                // the user.
                L.e("Wrong value in editor", ex);
            }
        }

        @Override
        protected int getDoneLabel() {
            return R.string.details_save_major;
        }

        @Override
        protected int getLayoutResId() {
            // Major and minor share this layout, since both need nothing more than the edit_text
            // field.
            return R.layout.details_major;
        }
    }

    public static class ChangeMinorActivity extends SettingIntegerActivity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            viewType = ViewType.EDITTEXT;
            //noinspection unchecked
            editableSettingView = viewType.getView(changedValue, R.id.edit_text, this);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        @Override
        protected void onResume() {
            super.onResume();
            if (((EditText) editableSettingView).getText() != null) {
                ((EditText) editableSettingView).setSelection(((EditText) editableSettingView).getText().length());
            }
        }

        @Override
        protected void onDone() {
            try {
                changedValue = viewType.getValue(editableSettingView);
                // Same check as the major editor: 1..65535 inclusive, with an error on the field
                // for anything else.
                if (changedValue.intValue() > 0 && changedValue.intValue() <= 0xFFFF) {
                    super.onDone();
                } else {
                    ((EditText) editableSettingView).setError("Minor should be in range from 1 to 65535");
                }
            } catch (Exception ex) {
                L.e("Wrong value in editor", ex);
            }
        }

        @Override
        protected int getDoneLabel() {
            return R.string.details_save_minor;
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.details_major;
        }

    }

    /**
     * Edits a beacon's advertising interval with a slider on a log scale from 100 ms up to 10000
     * ms for location beacons, or 2000 ms for other types. The value is kept in milliseconds,
     * separate from the slider position.
     */
    public static class ChangeAdvertisingIntervalActivity extends SettingIntegerActivity {

        /**
         * Precomputed exponents of the scale ends: 2, about 3.301 and 4.
         */
        private static final double LOG_10_FROM_100 = Math.log10(100);
        private static final double LOG_10_FROM_2000 = Math.log10(2000);
        private static final double LOG_10_FROM_10000 = Math.log10(10000);

        /**
         * The interval in milliseconds that onDone saves. It is also the start delay of the pulse
         * animation.
         */
        private int advertisingIntervalMillis;
        private ConfigurableDevice configurableDevice;

        @BindView(R.id.beacon_signal)
        ImageView signalView;
        @BindView(R.id.formatted_value)
        TextView formattedValue;
        @BindView(R.id.battery_life_value)
        TextView batteryLifeValue;
        @BindView(R.id.battery_life_spinner)
        ProgressBar batteryLifeSpinner;
        /**
         * Filled through viewType.getView in onCreate rather than by the view binding.
         */
        SeekBar seekBar;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The device's type decides the upper end of the interval scale in both conversion
            // methods.
            if (getIntent().getExtras().get("configurable_device") != null)
                configurableDevice = (ConfigurableDevice) getIntent().getExtras().get("configurable_device");

            // setup views
            viewType = ViewType.SLIDER;
            //noinspection unchecked
            editableSettingView = viewType.getView(changedValue, R.id.seek_bar, this);

            // The starting interval is kept exactly as received, even when it falls between two
            // slider steps.
            advertisingIntervalMillis = changedValue;

            seekBar = (SeekBar) editableSettingView;
            // 100 progress steps, 0..99. The conversions use positions 1..100, given by 100 -
            // progress.
            seekBar.setMax(99);
            // Progress is inverted: the longest interval maps to 0 and 100 ms to 99. For a
            // non-location beacon at 2000 ms this gives 100 - (1 * 99 + 1) = 0.
            seekBar.setProgress(sliderPositionFromAdvertisingInterval(advertisingIntervalMillis));
            formattedValue.setText(advertisingIntervalMillis + " ms");
            startSignalAnimation();

            // The listener is attached only after setProgress above, so the initial progress does
            // not overwrite advertisingIntervalMillis with a rounded step value.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress 0 gives position 100, the upper bound, and progress 99 gives
                    // position 1, which is 100 ms.
                    advertisingIntervalMillis = advertisingIntervalFromSliderPosition(100 - progress);
                    formattedValue.setText(advertisingIntervalMillis + " ms");
                    startSignalAnimation();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }

        @Override
        protected void onDone() {
            // Saves the millisecond value rather than calling viewType.getValue, because SLIDER
            // would return the raw, inverted progress.
            changedValue = advertisingIntervalMillis;
            super.onDone();
        }

        @Override
        protected int getDoneLabel() {
            return R.string.save_advertising_interval;
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.activity_advertising_interval;
        }

        @Override
        protected void onPause() {
            super.onPause();
            signalView.animate().cancel();
        }

        /**
         * Resets the icon to 70% size and full opacity, waits advertisingIntervalMillis, then
         * grows it to 120% while fading it out over 250 ms. The end listener starts the cycle
         * again, so at 1000 ms the icon pulses about every 1250 ms. The delay is read on each
         * call, so a new interval takes effect on the next cycle.
         */
        private void startSignalAnimation() {
            signalView.setScaleX(0.7f);
            signalView.setScaleY(0.7f);
            signalView.setAlpha(1f);
            signalView
                    .animate()
                    .scaleX(1.2f)
                    .scaleY(1.2f)
                    .alpha(0f)
                    .setDuration(250)
                    .setStartDelay(advertisingIntervalMillis)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            startSignalAnimation();
                        }
                    });
        }

        /**
         * Maps position in 1..100 to milliseconds on a log scale. position=1 gives 10^2 = 100 ms,
         * and position=100 gives the upper bound (2000 or 10000 ms). Example for a LOCATION_BEACON
         * with position=51: exponent 2 + 2*50/99 ≈ 3.0101, about 1024 ms.
         */
        private int advertisingIntervalFromSliderPosition(double position) {
            double minLog;
            double maxLog;
            // Location beacons get the wider 100..10000 ms scale; every other type gets 100..2000
            // ms.
            if (configurableDevice.type == DeviceType.LOCATION_BEACON) {
                minLog = LOG_10_FROM_100;
                maxLog = LOG_10_FROM_10000;
            } else {
                minLog = LOG_10_FROM_100;
                maxLog = LOG_10_FROM_2000;
            }
            // The exponent rises linearly from minLog at position 1 to maxLog at position 100 and
            // is rounded to whole milliseconds. For a non-location beacon at position 100: 10^(2 +
            // 1.301) gives 2000.
            return (int) Math.round(Math.pow(10, minLog + (maxLog - LOG_10_FROM_100) * ((position - 1) / 99)));
        }

        /**
         * Inverse of advertisingIntervalFromSliderPosition: 100 ms → 99 and the upper bound → 0.
         * The cast truncates, so an interval between two steps lands on the lower progress.
         * Intervals outside the range give values beyond 0..99, which setProgress clamps.
         */
        private int sliderPositionFromAdvertisingInterval(int millis) {
            // Worked case for a location beacon at 1000 ms: logDiff is 1 and the span is 2, giving
            // 1/2 * 99 + 1 = 50.5, then 100 - 50.5 = 49.5, truncated to 49. Progress 49 maps back
            // to position 51, which is about 1024 ms.
            double log10 = Math.log10(millis);
            double maxLog;
            double minLog;
            double logDiff;
            if (configurableDevice.type == DeviceType.LOCATION_BEACON) {
                logDiff = log10 - LOG_10_FROM_100;
                maxLog = LOG_10_FROM_10000;
                minLog = LOG_10_FROM_100;
            } else {
                logDiff = log10 - LOG_10_FROM_100;
                maxLog = LOG_10_FROM_2000;
                minLog = LOG_10_FROM_100;
            }
            return (int) (100 - (logDiff / (maxLog - minLog) * 99 + 1));
        }

    }

    /**
     * Edits transmit power by choosing from a discrete list of levels that depends on the device's
     * firmware and hardware. The slider can only be built after the connected device has reported
     * both versions.
     */
    public static class ChangeTransmitPowerActivity extends SettingIntegerActivity {

        @BindView(R.id.current_value)
        TextView currentValueTextView;
        @BindView(R.id.maximum_range)
        TextView maximumRangeTextView;
        @BindView(R.id.power_range)
        ImageView powerRangeView;
        private SeekBar seekBar;
        /**
         * The chosen power level value, not a slider index; onDone saves it.
         */
        private int broadcastingPower;
        private TransmitPower transmitPower;
        /**
         * Parallel lists: the slider progress indexes both the level and its range label.
         */
        private List<Integer> transmitPowerLevels;
        private List<String> transmitPowerRanges;
        private DeviceConnection deviceConnection;
        private DeviceConnectionProvider deviceConnectionProvider;
        private ConfigurableDevice configurableDevice;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Without extras or without a device, the activity finishes at once and no connection
            // is attempted.
            if (getIntent().getExtras() != null) {
                configurableDevice = (ConfigurableDevice) getIntent().getExtras().get("configurable_device");
                if (configurableDevice != null) {

                    // The provider must be connected to its service before getConnection can be
                    // used. onDestroy releases it.
                    deviceConnectionProvider = new DeviceConnectionProvider(getApplicationContext());

                    // Connect to service to be able to make connection with a device
                    deviceConnectionProvider.connectToService(new DeviceConnectionProvider.ConnectionProviderCallback() {
                        @Override
                        public void onConnectedToService() {

                            // The calls run in a fixed chain: service, device connection, firmware
                            // read, hardware read, and then the slider setup. A failure at any
                            // step, or a disconnect, finishes the activity.
                            deviceConnection = deviceConnectionProvider.getConnection(configurableDevice);
                            deviceConnection.connect(new DeviceConnectionCallback() {
                                @Override
                                public void onConnected() {

                                    deviceConnection.settings.deviceInfo.firmware().get(new SettingCallback<Version>() {
                                        @Override
                                        public void onSuccess(Version firmwareVersion) {

                                            // The firmware is kept as a final String so that the
                                            // nested hardware callback can use it.
                                            final String firmware = firmwareVersion.toString();

                                            deviceConnection.settings.deviceInfo.hardware().get(new SettingCallback<String>() {
                                                @Override
                                                public void onSuccess(String hardwareVersion) {

                                                    // The level list is chosen from both versions
                                                    // together, so it is only built after the second
                                                    // read succeeds.
                                                    transmitPower = TransmitPower.getTransmitPowerRange(firmware, hardwareVersion);
                                                    initTransmitPowerViews();
                                                }

                                                @Override
                                                public void onFailure(DeviceConnectionException e) {
                                                    finish();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailure(DeviceConnectionException e) {
                                            finish();
                                        }
                                    });
                                }

                                @Override
                                public void onDisconnected() {
                                    finish();
                                }

                                @Override
                                public void onConnectionFailed(DeviceConnectionException e) {
                                    finish();
                                }
                            });
                        }
                    });
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }

        /**
         * Needs transmitPower set first; it runs only from the hardware-read success callback.
         */
        private void initTransmitPowerViews() {

            transmitPowerLevels = transmitPower.getPowerLevels();
            transmitPowerRanges = transmitPower.getRanges();

            // setup views
            viewType = ViewType.SLIDER;
            //noinspection unchecked
            editableSettingView = viewType.getView(changedValue, R.id.seek_bar, this);

            // A current value that is not one of the offered levels falls back to -30. indexOf
            // compares boxed Integers by equals.
            broadcastingPower = transmitPowerLevels.indexOf(changedValue) != -1 ? changedValue : -30;

            seekBar = (SeekBar) editableSettingView;
            // Progress runs 0..size-1 and maps one-to-one onto list indexes.
            seekBar.setMax(transmitPowerLevels.size() - 1);
            seekBar.setProgress(transmitPowerLevels.indexOf(broadcastingPower));
            currentValueTextView.setText(Converters.SIGNAL_STRENGTH.apply(broadcastingPower));
            maximumRangeTextView.setText(transmitPowerRanges.get(transmitPowerLevels.indexOf(broadcastingPower)));

            // Before the first layout the view's measured width is 0 and animatePowerRange would
            // return without scaling. Waiting for a global layout makes the initial scale apply
            // once measurement exists.
            powerRangeView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself so that the initial animation runs only
                            // on the first layout pass.
                            powerRangeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            animatePowerRange(transmitPowerLevels.indexOf(broadcastingPower));
                        }
                    }
            );

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress is an index shared by the level list and the range list.
                    broadcastingPower = transmitPowerLevels.get(progress);
                    maximumRangeTextView.setText(transmitPowerRanges.get(progress));
                    currentValueTextView.setText(Converters.SIGNAL_STRENGTH.apply(broadcastingPower));
                    animatePowerRange(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            transmitPowerLevels = transmitPower.getPowerLevels();
            transmitPowerRanges = transmitPower.getRanges();

            // setup views
            viewType = ViewType.SLIDER;
            //noinspection unchecked
            editableSettingView = viewType.getView(changedValue, R.id.seek_bar, this);

            broadcastingPower = transmitPowerLevels.indexOf(changedValue) != -1 ? changedValue : -30;

            seekBar = (SeekBar) editableSettingView;
            seekBar.setMax(transmitPowerLevels.size() - 1);
            seekBar.setProgress(transmitPowerLevels.indexOf(broadcastingPower));
            currentValueTextView.setText(Converters.SIGNAL_STRENGTH.apply(broadcastingPower));
            maximumRangeTextView.setText(transmitPowerRanges.get(transmitPowerLevels.indexOf(broadcastingPower)));

            powerRangeView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            powerRangeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            animatePowerRange(transmitPowerLevels.indexOf(broadcastingPower));
                        }
                    }
            );

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    broadcastingPower = transmitPowerLevels.get(progress);
                    maximumRangeTextView.setText(transmitPowerRanges.get(progress));
                    currentValueTextView.setText(Converters.SIGNAL_STRENGTH.apply(broadcastingPower));
                    animatePowerRange(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }

        /**
         * Scales the range image linearly from 80% of its own measured width at index 0 to 90% of
         * the screen width at the last index, with height scaled 1.2 times as much as width.
         * Example: width 500, screen 1080, 5 levels, index 2: 400 + 572 * 2/4 = 686, so scaleX is
         * 1.372 and scaleY is about 1.646.
         */
        private void animatePowerRange(double index) {
            // Both scales divide by the measured width, so nothing is scaled until the view has
            // been laid out.
            if (powerRangeView.getMeasuredWidth() == 0) {
                return; // just don't animate
            }

            // Measured width ignores scale, so the base size stays the same across repeated
            // animations.
            final double minWidth = powerRangeView.getMeasuredWidth() * 0.8;
            final double maxWidth = getScreenWidth() * 0.9;
            final double targetWidth = minWidth + (maxWidth - minWidth) * index / (transmitPowerLevels.size() - 1);

            powerRangeView
                    .animate()
                    .scaleX((float) (targetWidth / powerRangeView.getMeasuredWidth()))
                    .scaleY((float) (targetWidth / powerRangeView.getMeasuredWidth() * 1.2f))
                    .setDuration(100)
                    .start();
        }

        /**
         * Width in pixels of the default display, as reported by Display.getSize.
         */
        private int getScreenWidth() {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            return size.x;
        }

        /**
         * Leaves the done action unchanged whatever the base class requests.
         */
        @Override
        protected void setDoneButtonEnabled(boolean isEnabled) {
            // does nothing
        }

        @Override
        protected void onDone() {
            // Saves the power level value, not the slider index.
            changedValue = broadcastingPower;
            super.onDone();
        }

        @Override
        protected void onDestroy() {
            // The provider exists only when a device was passed in, so it can be null here.
            if (deviceConnectionProvider != null) {
                deviceConnectionProvider.destroy();
            }
            super.onDestroy();
        }

        @Override
        protected int getDoneLabel() {
            return R.string.details_save_transmit_power;
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.activity_broadcasting_power;
        }

    }

    /**
     * Edits a nearable's advertising interval on a log slider from 100 ms to 5000 ms. It shows a
     * sticker built from the cached colour and type of the device, a still-state interval and a
     * motion-state interval.
     */
    public static class ChangeNearableAdvertisingIntervalActivity extends SettingIntegerActivity {

        private static final double LOG_10_FROM_100 = Math.log10(100);
        private static final double LOG_10_FROM_5000 = Math.log10(5000);

        private int advertisingIntervalMillis;
        private ConfigurableDevice configurableDevice;

        @BindView(R.id.sticker_background)
        ImageView stickerBackground;
        @BindView(R.id.sticker_background_base)
        ImageView stickerBackgroundBase;
        @BindView(R.id.sticker_foreground)
        ImageView stickerForeground;
        @BindView(R.id.advertising_value_still)
        TextView advertisingValueStill;
        @BindView(R.id.advertising_value_motion)
        TextView advertisingValueMotion;
        @BindView(R.id.adv_interval_title)
        LinearLayout advIntervalSeparator;
        @BindView(R.id.nearable_packet_title)
        LinearLayout nearablePacketSeparator;

        SeekBar seekBar;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            configurableDevice = (ConfigurableDevice) getIntent().getExtras().get("configurable_device");

            // The device's colour is looked up in DeviceCache by the hex string of its id, then
            // mapped to a drawable resource.
            Drawable background = ContextCompat.getDrawable(this, UiUtils.INSTANCE.getNearableColorResource(DeviceCache.getCache(this).getDeviceColor(configurableDevice.deviceId.toHexString())));

            // Both background layers get the same drawable; only stickerBackground is animated, so
            // the base copy stays in place under the pulse.
            stickerBackground.setImageDrawable(background);
            stickerBackgroundBase.setImageDrawable(background);

            int resource = UiUtils.INSTANCE.getNearableTypeResource(DeviceCache.getCache(this).getNearableType(configurableDevice.deviceId.toHexString()));
            // 0 is not a valid Android resource id, so in that case the foreground keeps whatever
            // the layout defines.
            if (resource != 0) {
                stickerForeground.setImageDrawable(ContextCompat.getDrawable(this, resource));
            }

            // setup views
            viewType = ViewType.SLIDER;
            //noinspection unchecked
            editableSettingView = viewType.getView(changedValue, R.id.seek_bar, this);

            // The starting interval is kept exactly; the listener is attached after setProgress,
            // so the initial progress does not replace it.
            advertisingIntervalMillis = changedValue;

            seekBar = (SeekBar) editableSettingView;
            seekBar.setMax(99);
            seekBar.setProgress(sliderPositionFromAdvertisingInterval(advertisingIntervalMillis));

            // The labels and the pulse are set up once here, because the listener below only runs
            // on later changes.
            setAdvertisingIntervals();
            startSignalAnimation();

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress is inverted as in the beacon editor: 0 maps to 5000 ms and 99 to
                    // 100 ms.
                    advertisingIntervalMillis = advertisingIntervalFromSliderPosition(100 - progress);

                    setAdvertisingIntervals();
                    startSignalAnimation();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }

        @Override
        protected void onDone() {
            changedValue = advertisingIntervalMillis;
            super.onDone();
        }

        @Override
        protected int getDoneLabel() {
            return R.string.save_advertising_interval;
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.activity_nearable_advertising_interval;
        }

        @Override
        protected void onPause() {
            super.onPause();
            stickerBackground.animate().cancel();
        }

        /**
         * Resets the sticker to full size and opacity, waits one interval, then grows it to 130%
         * while fading it out over 250 ms. The end listener repeats the cycle.
         */
        private void startSignalAnimation() {
            stickerBackground.setScaleX(1f);
            stickerBackground.setScaleY(1f);
            stickerBackground.setAlpha(1f);
            stickerBackground
                    .animate()
                    .scaleX(1.3f)
                    .scaleY(1.3f)
                    .alpha(0f)
                    .setDuration(250)
                    .setStartDelay(advertisingIntervalMillis)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            startSignalAnimation();
                        }
                    });
        }

        private void setAdvertisingIntervals() {

            advertisingValueStill.setText(advertisingIntervalMillis + " ms");
            // The motion value is half the still value, with integer division, and never below 100
            // ms: 150 shows "100 ms", 1000 shows "500 ms" and 201 shows "100 ms".
            advertisingValueMotion.setText(advertisingIntervalMillis < 200 ? "100 ms" : (advertisingIntervalMillis / 2) + " ms");
        }

        /**
         * Maps position in 1..100 to 100..5000 ms on a log scale: position=1 → 100 ms and
         * position=100 → 5000 ms.
         */
        private int advertisingIntervalFromSliderPosition(double position) {
            // Example: position 51 gives exponent 2 + 1.699 * 50/99, about 2.858, which is about
            // 721 ms.
            return (int) Math.round(Math.pow(10, LOG_10_FROM_100 + (LOG_10_FROM_5000 - LOG_10_FROM_100) * ((position - 1) / 99)));
        }

        /**
         * Inverse of the method above, with truncation. 5000 ms gives 0 and 100 ms gives 99. For
         * 1000 ms: 1/1.699 * 99 + 1 is about 59.27, and 100 - 59.27 truncates to 40.
         */
        private int sliderPositionFromAdvertisingInterval(int millis) {
            double log10 = Math.log10(millis);
            double maxLog = LOG_10_FROM_5000;
            double minLog = LOG_10_FROM_100;
            double logDiff = log10 - LOG_10_FROM_100;
            return (int) (100 - (logDiff / (maxLog - minLog) * 99 + 1));
        }

    }

    /**
     * Decides how an editor finds its input widget and reads an Integer back from it. The int
     * argument is the widget's view id.
     */
    public enum ViewType {

        /**
         * Ignores the passed value; the interval and power editors set the bar's range and
         * progress themselves.
         */
        SLIDER {
            @Override
            public View getView(Integer value, int seekBarId, SettingIntegerActivity activity) {
                return (SeekBar) activity.findViewById(seekBarId);
            }

            @Override
            public Integer getValue(View view) {
                // Returns raw progress, which none of the slider editors saves directly; their
                // onDone methods store their own converted value instead.
                return ((SeekBar) view).getProgress();
            }
        },

        /**
         * Prepares a numeric text field: fills it from the value when one is given, hooks the
         * keyboard's done action and clears errors on focus change.
         */
        EDITTEXT {
            @Override
            public View getView(Integer value, int editTextId, SettingIntegerActivity activity) {
                final EditText editText = activity.findViewById(editTextId);
                if (value != null) {
                    editText.setText(String.valueOf(value));
                }
                editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            // Runs the activity's onDone, so for major and minor the range check
                            // runs. Returning true consumes the action.
                            activity.onDone();
                            return true;
                        }
                        return false;
                    }
                });
                // Any focus change, gained or lost, clears an error shown earlier.
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        editText.setError(null);
                    }
                });

                // TYPE_CLASS_NUMBER without flags allows digits only, so signs and decimals cannot
                // be typed.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                return editText;
            }

            @Override
            public Integer getValue(View view) {
                try {
                    // Empty or oversized text throws NumberFormatException. Its message is shown
                    // on the field and the exception is rethrown so that the caller does not
                    // accept the value.
                    return Integer.valueOf(((EditText) view).getText().toString());
                } catch (Exception e) {
                    ((EditText) view).setError(e.getMessage());
                    throw e;
                }
            }
        };

        public abstract View getView(Integer value, int id, SettingIntegerActivity activity);

        public abstract Integer getValue(View view);

    }

}
