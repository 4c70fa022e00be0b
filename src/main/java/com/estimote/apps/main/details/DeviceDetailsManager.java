/*
 * Keeps the list of DeviceDetail rows shown for one device and moves each row through states such
 * as WRITING, READY, FAILURE and DISCONNECTED while its setting is read or written over a
 * DeviceConnection. provideSettings builds or reuses the list, sets the first row states and, when
 * connected, starts a read for each row that has a setting. A successful first read can start
 * delayed polling on a Handler or register a change notifier. Writes go through one row or through
 * batched commits that update several location rows at once, and every outcome is reported to the
 * caller's OnSettingsProvidedListener. packetType and reloadGeneration are shared state: a packet
 * type change rebuilds the list, and each provideSettings call cancels pending polls so older
 * polling loops stop.
 */
package com.estimote.apps.main.details;

import android.content.Context;
import android.os.Handler;

import com.estimote.apps.main.EstimoteAppLogger;
import com.estimote.apps.main.R;
import com.estimote.coresdk.cloud.model.BroadcastingScheme;
import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.cloud.model.NearableInfo;
import com.estimote.coresdk.cloud.model.NearableMode;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.DeviceType;
import com.estimote.coresdk.recognition.packets.PacketType;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.feature.settings.NotifiableDeviceSetting;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;

import java.util.List;

/**
 * Gets device details such as name, UUID, battery voltage
 * and allows to read/write their values to device connection
 */
public class DeviceDetailsManager {
    /**
     * Delay in milliseconds between scheduling a poll and reading the setting, so a
     * RELOADABLE_TEXT row is read about every 2000 ms while polling lasts.
     */
    private static final long SETTING_RELOAD_TIME_MILIS = 2000;
    private static final boolean SHAKE_TO_CONNECT_ENABLED = true;
    /**
     * Fixed transmit power written to the location setting by both writeLocationEnabledValue
     * overloads; writeLocationPowerValue takes its power from its caller instead.
     */
    private static final Integer ESTIMOTE_MONITORING_TRANSMIT_POWER = -4;
    /**
     * Advertising interval written in every location commit and then shown on both advertising
     * interval rows once the commit succeeds.
     */
    private static final Integer ESTIMOTE_MONITORING_ADVERTISING_INTERVAL = 200;
    private final DeviceConnection deviceConnection;
    private final ConfigurableDevice configurableDevice;
    private final Handler reloadHandler;
    private final DeviceType deviceType;
    /**
     * Null until the first provideSettings call, so the index-based accessors and write methods
     * must not run before it; positions passed to them are positions in this list.
     */
    private List<DeviceDetail> deviceDetailList;
    /**
     * Decides which detail list DeviceDetailsProvider builds; it is replaced when a broadcasting
     * scheme change succeeds or a nearable mode write maps to another type.
     */
    private PacketType packetType;
    /**
     * Only the second constructor sets this; the paths that turn failures into localized messages
     * read it.
     */
    private Context context;
    private DeviceDetail.StateListener stateListener;
    private NearableInfo nearableInfo;
    /**
     * Device and nearableInfo are remembered from the last full provideSettings call so the
     * shorter overloads can rebuild the list with the same inputs.
     */
    private Device device;
    /**
     * Counter bumped by each provideSettings call; a polling loop keeps the value it started with
     * and stops rescheduling once the two differ.
     */
    private int reloadGeneration;


    /**
     * Leaves context null, so this instance suits callers that never reach the localized error
     * paths. The Handler is created on the calling thread, which must have a Looper, and its
     * delayed reads run on that thread.
     */
    public DeviceDetailsManager(DeviceConnection deviceConnection, ConfigurableDevice configurableDevice, DeviceType deviceType, PacketType packetType) {
        this.deviceConnection = deviceConnection;
        this.deviceType = deviceType;
        this.packetType = packetType;
        this.configurableDevice = configurableDevice;
        reloadHandler = new Handler();
    }

    /**
     * Leaves packetType null until setPacketType is called; the list built by provideSettings
     * depends on it.
     */
    public DeviceDetailsManager(DeviceConnection deviceConnection, ConfigurableDevice configurableDevice, DeviceType deviceType, Context context) {
        this.deviceConnection = deviceConnection;
        this.deviceType = deviceType;
        this.configurableDevice = configurableDevice;
        reloadHandler = new Handler();
        this.context = context;
    }

    /**
     * Takes effect at the next provideSettings call that builds a new list; the current rows are
     * not changed.
     */
    public void setPacketType(PacketType packetType) {
        this.packetType = packetType;
    }

    /**
     * Returns the row at a list position; throws if the list holds no such position.
     */
    public DeviceDetail provideDeviceDetail(int itemPosition) {
        return deviceDetailList.get(itemPosition);
    }

    /**
     * Returns the list position of the first row whose index has the same hash code as the given
     * one, or null when no row matches, so callers must check for null before using the result as
     * an int.
     */
    public Integer provideDeviceDetail(DetailsIndex detailsIndex) {
        for (int i = 0; i < deviceDetailList.size(); i++) {
            if (deviceDetailList.get(i).getDetailsIndex().hashCode() == detailsIndex.hashCode()) {
                return i;
            }
        }
        return null;
    }


    /**
     * Returns the live list, not a copy, so changes made here later are seen by the caller.
     */
    public List<DeviceDetail> provideDeviceDetails() {
        return deviceDetailList;
    }

    /**
     * Reuses the stored nearableInfo and device; pass createNew true to rebuild the list for the
     * current packetType.
     */
    public void provideSettings(ConnectionState connectionState, OnSettingsProvidedListener onSettingsProvidedListener, boolean createNew) {
        provideSettings(connectionState, onSettingsProvidedListener, nearableInfo, createNew);
    }

    public void provideSettings(ConnectionState connectionState, ItemState itemState, OnSettingsProvidedListener onSettingsProvidedListener, boolean createNew) {
        provideSettings(connectionState, itemState, onSettingsProvidedListener, nearableInfo, createNew);
    }


    /**
     * The device passed here replaces the stored one, while nearableInfo is taken from the field.
     */
    public void provideSettings(ConnectionState connectionState, OnSettingsProvidedListener onSettingsProvidedListener, Device device, boolean createNew) {
        provideSettings(connectionState, null, onSettingsProvidedListener, nearableInfo, device, createNew);
    }

    /**
     * Keeps the stored device and lets every row adjust its own state from the connection state.
     */
    public void provideSettings(ConnectionState connectionState, OnSettingsProvidedListener onSettingsProvidedListener, NearableInfo nearableInfo, boolean createNew) {
        provideSettings(connectionState, null, onSettingsProvidedListener, nearableInfo, device, createNew);
    }

    public void provideSettings(ConnectionState connectionState, ItemState itemState, OnSettingsProvidedListener onSettingsProvidedListener, NearableInfo nearableInfo, boolean createNew) {
        provideSettings(connectionState, itemState, onSettingsProvidedListener, nearableInfo, device, createNew);
    }

    /**
     * Main entry point. Example: with CONNECTED, a null itemState and createNew false on an
     * existing list, each row adjusts its state, every row with a setting starts a read, rows
     * without one become READY, and the listener gets the list at the end.
     */
    public void provideSettings(ConnectionState connectionState, final ItemState itemState, final OnSettingsProvidedListener onSettingsProvidedListener, NearableInfo nearableInfo, Device device, boolean createNew) {
        this.nearableInfo = nearableInfo;
        this.device = device;
        // Drops every delayed poll still queued on the Handler, so no read scheduled for the old
        // rows fires after this call.
        reloadHandler.removeCallbacksAndMessages(null);
        // Changing the generation stops polling loops whose read is already in flight, which the
        // Handler purge above cannot reach.
        reloadGeneration++;
        // A rebuild replaces every row object, so state held by the old rows is lost; this happens
        // only on first use or when createNew is true.
        if (deviceDetailList == null || createNew) {
            deviceDetailList = DeviceDetailsProvider.getDeviceDetailsList(deviceType, packetType, deviceConnection, this.nearableInfo, this.device);
        }

        // A null itemState lets each row pick its state from the connection state; a given
        // itemState forces the same state on all rows.
        if(itemState == null) {
            for (DeviceDetail deviceDetail : deviceDetailList) {
                deviceDetail.adjustItemState(connectionState);
            }
        } else {
            for (DeviceDetail deviceDetail : deviceDetailList) {
                deviceDetail.setItemState(itemState);
            }
        }

        // Reads start only when connected; otherwise rows keep the state chosen above and only the
        // list is delivered.
        if (ConnectionState.CONNECTED.equals(connectionState)) {
            for (final DeviceDetail deviceDetail : deviceDetailList) {
                if (deviceDetail.getSetting() != null) {

                    // A new listener is built for each row, so callbacks always update the row
                    // that started the read.
                    DeviceDetail.StateListener stateListener = new DeviceDetail.StateListener() {
                        @Override
                        public void onSettingRead(Object setting) {
                            // Polling and notifying start only after a first successful read, and
                            // each helper returns at once unless the row has the matching item
                            // type.
                            triggerSettingReloading(deviceDetail, onSettingsProvidedListener);
                            triggerSettingNotifying(deviceDetail, onSettingsProvidedListener);

                            // The first delayed poll is queued on the Handler 2000 ms ahead, so
                            // this value is in place before any poll result is compared against
                            // it.
                            deviceDetail.setValue(setting);
                            deviceDetail.setItemState(ItemState.READY);
                            onSettingsProvidedListener.onSettingProvided(deviceDetail);
                        }

                        @Override
                        public void onSettingWritten(Object setting) {
                            EstimoteAppLogger.v("DeviceDetailsManager: onSettingWritten: " );
                            deviceDetail.setValue(setting);
                            deviceDetail.setItemState(ItemState.READY);
                            onSettingsProvidedListener.onSettingProvided(deviceDetail);
                        }

                        @Override
                        public void onSettingFailure(Object setting) {
                            EstimoteAppLogger.v("DeviceDetailsManager: onSettingFailure");
                            // A failure while still connected is shown as an error on the row,
                            // with the result cast to a String message; after a disconnect the row
                            // becomes DISCONNECTED and is sent as a normal update.
                            if(deviceConnection.isConnected()) {
                                deviceDetail.setItemState(ItemState.FAILURE);
                                onSettingsProvidedListener.onSettingErrorProvided(deviceDetail, (String) setting);
                            } else {
                                deviceDetail.setItemState(ItemState.DISCONNECTED);
                                onSettingsProvidedListener.onSettingProvided(deviceDetail);
                            }
                        }
                    };

                    // Reads go through readSettingValue so every read in this class takes the same
                    // path to DeviceDetail.readValue.
                    readSettingValue(deviceDetail, stateListener);
                } else {
                    // Rows with no setting have nothing to read and are shown as ready at once.
                    deviceDetail.setItemState(ItemState.READY);

                }
            }
        }


        // Sent after the reads have been started, so read results are delivered separately through
        // onSettingProvided.
        onSettingsProvidedListener.onSettingListProvided(deviceDetailList);
    }

    /**
     * Polls RELOADABLE_TEXT details every SETTING_RELOAD_TIME_MILIS for as long as reads succeed
     * and provideSettings is not called again.
     * The listener is notified only when the value differs from the current one.
     */
    private void triggerSettingReloading(final DeviceDetail deviceDetail, final OnSettingsProvidedListener onSettingsProvidedListener) {
        EstimoteAppLogger.v("triggerSettingReloading");
        if (deviceDetail.getDetailItemType() != DetailItemType.RELOADABLE_TEXT) {
            return;
        }
        // Captured once per loop; the same anonymous listener is passed back to reloadSetting, so
        // the whole loop shares this value.
        final int generation = reloadGeneration;
        EstimoteAppLogger.v("triggerSettingReloading: setting found");
        reloadSetting(deviceDetail, new DeviceDetail.StateListener() {
            @Override
            public void onSettingWritten(Object result) {
            }

            @Override
            public void onSettingRead(Object result) {
                EstimoteAppLogger.v("triggerSettingRealoading: setting read: " + (Float) result);
                // Only a changed value is pushed to the listener, so an unchanged poll result
                // causes no row update.
                if (!deviceDetail.getValue().equals(result)) {
                    deviceDetail.setValue(result);
                    deviceDetail.setItemState(ItemState.READY);
                    onSettingsProvidedListener.onSettingProvided(deviceDetail);
                }
                // keep polling the value periodically
                if (generation == reloadGeneration) {
                    reloadSetting(deviceDetail, this);
                }
            }

            @Override
            public void onSettingFailure(Object result) {
                EstimoteAppLogger.v("DeviceDetailsManager: onSettingFailure");
                if(deviceConnection.isConnected()) {
                    deviceDetail.setItemState(ItemState.FAILURE);
                    onSettingsProvidedListener.onSettingErrorProvided(deviceDetail, (String) result);
                } else {
                    deviceDetail.setItemState(ItemState.DISCONNECTED);
                    onSettingsProvidedListener.onSettingProvided(deviceDetail);
                }
            }
        });
    }

    /**
     * Schedules a single delayed read whose result updates the row when the row has no value yet
     * or the value changed; unlike the polling listener it does not schedule another read.
     */
    private void reloadSetting(final DeviceDetail deviceDetail, final OnSettingsProvidedListener onSettingsProvidedListener) {
        EstimoteAppLogger.v("triggerSettingReloading" + deviceDetail.getDetailsIndex());
        EstimoteAppLogger.v("triggerSettingReloading: setting found");
        reloadSetting(deviceDetail, new DeviceDetail.StateListener() {
            @Override
            public void onSettingWritten(Object result) {
            }

            @Override
            public void onSettingRead(Object result) {
                EstimoteAppLogger.v("triggerSettingRealoading: setting read: " + (result));
                if(deviceDetail.getValue() == null || !deviceDetail.getValue().equals(result)) {
                    deviceDetail.setValue(result);
                    deviceDetail.setItemState(ItemState.READY);
                    onSettingsProvidedListener.onSettingProvided(deviceDetail);
                }
            }

            @Override
            public void onSettingFailure(Object result) {
                EstimoteAppLogger.v("DeviceDetailsManager: onSettingFailure");
                if(deviceConnection.isConnected()) {
                    deviceDetail.setItemState(ItemState.FAILURE);
                    onSettingsProvidedListener.onSettingErrorProvided(deviceDetail, (String) result);
                }else {
                    deviceDetail.setItemState(ItemState.DISCONNECTED);
                    onSettingsProvidedListener.onSettingProvided(deviceDetail);
                }
            }
        });
    }

    /**
     * Registers one change listener on the row's setting, so a NOTIFIABLE_TEXT row is updated when
     * the device pushes a new value instead of by polling.
     */
    private void triggerSettingNotifying(final DeviceDetail deviceDetail, final OnSettingsProvidedListener onSettingsProvidedListener) {
        EstimoteAppLogger.v("triggerSettingNotifying");
        if (deviceDetail.getDetailItemType() != DetailItemType.NOTIFIABLE_TEXT) {
            return;
        }
        // The cast holds because rows of type NOTIFIABLE_TEXT carry a NotifiableDeviceSetting; any
        // other row has returned above.
        NotifiableDeviceSetting notifiableDeviceSetting = (NotifiableDeviceSetting) deviceDetail.getSetting();
        notifiableDeviceSetting.registerStateChangeListener(new SettingCallback() {
            @Override
            public void onSuccess(Object value) {
                // Ignores notifications equal to the shown value, so the listener hears only real
                // changes.
                if (!deviceDetail.getValue().equals(value)) {
                    deviceDetail.setValue(value);
                    deviceDetail.setItemState(ItemState.READY);
                    onSettingsProvidedListener.onSettingProvided(deviceDetail);
                }
            }

            @Override
            public void onFailure(DeviceConnectionException exception) {
                EstimoteAppLogger.v("DeviceDetailsManager: onSettingFailure");
                if(deviceConnection.isConnected()) {
                    deviceDetail.setItemState(ItemState.FAILURE);
                    onSettingsProvidedListener.onSettingErrorProvided(deviceDetail, exception.getMessage());
                }else {
                    deviceDetail.setItemState(ItemState.DISCONNECTED);
                    onSettingsProvidedListener.onSettingProvided(deviceDetail);
                }
            }
        });
    }

    /**
     * Posts the read to the Handler after SETTING_RELOAD_TIME_MILIS; reads posted here are the
     * ones removeCallbacksAndMessages cancels in provideSettings.
     */
    private void reloadSetting(final DeviceDetail deviceDetail, final DeviceDetail.StateListener stateListener) {
        reloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                readSettingValue(deviceDetail, stateListener);
            }
        }, SETTING_RELOAD_TIME_MILIS);
    }

    /**
     * Shared read path for the first read and for polls; the result reaches the given listener
     * through onSettingRead or onSettingFailure.
     */
    public void readSettingValue(DeviceDetail deviceDetail, DeviceDetail.StateListener stateListener) {
        deviceDetail.readValue(stateListener);
    }

    /**
     * Writes five location-related settings in one commit and updates five rows given by list
     * position. newValue must be a Boolean, and the location enable setting is committed as true
     * whatever newValue is.
     */
    public void writeLocationPowerValue(final Object newValue, final Integer transmitPower, final int indexEM, final int indexEL,
                                        final int indexEMAdvInt, final int indexELAdvInt, final int indexST,
                                        final OnSettingsProvidedListener onSettingsProvidedListener) {
        final DeviceDetail deviceDetailEM = deviceDetailList.get(indexEM);
        final DeviceDetail deviceDetailEL = deviceDetailList.get(indexEL);
        final DeviceDetail deviceDetailEMAdvInt = deviceDetailList.get(indexEMAdvInt);
        final DeviceDetail deviceDetailELAdvInt = deviceDetailList.get(indexELAdvInt);
        final DeviceDetail deviceDetailST = deviceDetailList.get(indexST);

        setWritingState(deviceDetailEM, onSettingsProvidedListener);
        setWritingState(deviceDetailEMAdvInt, onSettingsProvidedListener);
        setWritingState(deviceDetailELAdvInt, onSettingsProvidedListener);
        setWritingState(deviceDetailST, onSettingsProvidedListener);
        // The EL row is marked WRITING only when newValue is true, and onSuccess updates it only
        // under the same condition.
        if ((Boolean) newValue) {
            setWritingState(deviceDetailEL, onSettingsProvidedListener);

        }


        // A single edit and commit, so the device gets all five settings as one batch and the
        // callback fires once for the whole set.
        deviceConnection.edit().set(deviceConnection.settings.estimote.location.transmitPower(), transmitPower)
                .set(deviceConnection.settings.estimote.location.advertisingInterval(), ESTIMOTE_MONITORING_ADVERTISING_INTERVAL)
                .set(deviceConnection.settings.estimote.location.enable(), true)
                .set(deviceConnection.settings.estimote.generic0.enable(), true)
                .set(deviceConnection.settings.other.shakeToConnect(), true)
                .commit(new SettingCallback() {
                    @Override
                    public void onSuccess(Object value) {
                        // Each row is given the value that was committed for it, then announced;
                        // EM shows newValue, both interval rows show the fixed interval and ST
                        // shows true.
                        setReadyState(newValue, deviceDetailEM, onSettingsProvidedListener);
                        onSettingsProvidedListener.onSettingProvided(deviceDetailEM);

                        setReadyState(ESTIMOTE_MONITORING_ADVERTISING_INTERVAL, deviceDetailEMAdvInt, onSettingsProvidedListener);
                        onSettingsProvidedListener.onSettingProvided(deviceDetailEMAdvInt);

                        setReadyState(ESTIMOTE_MONITORING_ADVERTISING_INTERVAL, deviceDetailELAdvInt, onSettingsProvidedListener);
                        onSettingsProvidedListener.onSettingProvided(deviceDetailELAdvInt);

                        setReadyState(true, deviceDetailST, onSettingsProvidedListener);
                        onSettingsProvidedListener.onSettingProvided(deviceDetailST);

                        if ((Boolean) newValue) {
                            setReadyState(newValue, deviceDetailEL, onSettingsProvidedListener);
                            onSettingsProvidedListener.onSettingProvided(deviceDetailEL);
                        }
                    }

                    // On failure no row value changes; all five rows go back to READY, including
                    // EL even when it was never marked WRITING, and each row gets the exception
                    // text as its error.
                    @Override
                    public void onFailure(DeviceConnectionException exception) {
                        deviceDetailEM.setItemState(ItemState.READY);
                        deviceDetailEL.setItemState(ItemState.READY);
                        deviceDetailELAdvInt.setItemState(ItemState.READY);
                        deviceDetailEMAdvInt.setItemState(ItemState.READY);
                        deviceDetailST.setItemState(ItemState.READY);

                        onSettingsProvidedListener.onSettingErrorProvided(deviceDetailST, exception.toString());
                        onSettingsProvidedListener.onSettingErrorProvided(deviceDetailEL, exception.toString());
                        onSettingsProvidedListener.onSettingErrorProvided(deviceDetailEM, exception.toString());
                        onSettingsProvidedListener.onSettingErrorProvided(deviceDetailELAdvInt, exception.toString());
                        onSettingsProvidedListener.onSettingErrorProvided(deviceDetailEMAdvInt, exception.toString());
                    }
                });
    }

    /**
     * Like writeLocationPowerValue but uses the fixed transmit power and commits newValue to both
     * enable settings. indexEL is an Integer that is unboxed by the list lookup, so it must not be
     * null.
     */
    public void writeLocationEnabledValue(final Boolean newValue, final int indexEM, final Integer indexEL, final int indexEMAdvInt,
                                          final int indexELAdvInt, final int indexST,
                                          final OnSettingsProvidedListener onSettingsProvidedListener) {
        final DeviceDetail deviceDetailEM = deviceDetailList.get(indexEM);
        final DeviceDetail deviceDetailEL = deviceDetailList.get(indexEL);
        final DeviceDetail deviceDetailST = deviceDetailList.get(indexST);
        final DeviceDetail deviceDetailEMAdvInt = deviceDetailList.get(indexEMAdvInt);
        final DeviceDetail deviceDetailELAdvInt = deviceDetailList.get(indexELAdvInt);

        setWritingState(deviceDetailEM, onSettingsProvidedListener);
        setWritingState(deviceDetailEMAdvInt, onSettingsProvidedListener);
        setWritingState(deviceDetailELAdvInt, onSettingsProvidedListener);
        setWritingState(deviceDetailST, onSettingsProvidedListener);
        // Here the EL row is touched only when newValue is false, the opposite of
        // writeLocationPowerValue.
        if (!newValue) {
            setWritingState(deviceDetailEL, onSettingsProvidedListener);
        }

        // Shake-to-connect is always committed as enabled together with the location settings.
        deviceConnection.edit().set(deviceConnection.settings.estimote.location.transmitPower(), ESTIMOTE_MONITORING_TRANSMIT_POWER)
                .set(deviceConnection.settings.estimote.location.advertisingInterval(), ESTIMOTE_MONITORING_ADVERTISING_INTERVAL)
                .set(deviceConnection.settings.estimote.location.enable(), newValue)
                .set(deviceConnection.settings.estimote.generic0.enable(), newValue)
                .set(deviceConnection.settings.other.shakeToConnect(), SHAKE_TO_CONNECT_ENABLED)
                .commit(new SettingCallback() {
                    @Override
                    public void onSuccess(Object value) {
                        setReadyState(newValue, deviceDetailEM, onSettingsProvidedListener);
                        onSettingsProvidedListener.onSettingProvided(deviceDetailEM);

                        setReadyState(ESTIMOTE_MONITORING_ADVERTISING_INTERVAL, deviceDetailEMAdvInt, onSettingsProvidedListener);
                        onSettingsProvidedListener.onSettingProvided(deviceDetailEMAdvInt);

                        setReadyState(ESTIMOTE_MONITORING_ADVERTISING_INTERVAL, deviceDetailELAdvInt, onSettingsProvidedListener);
                        onSettingsProvidedListener.onSettingProvided(deviceDetailELAdvInt);

                        setReadyState(SHAKE_TO_CONNECT_ENABLED, deviceDetailST, onSettingsProvidedListener);
                        onSettingsProvidedListener.onSettingProvided(deviceDetailST);

                        // The EL row shows false only when location was turned off; when it was
                        // turned on EL keeps its current value.
                        if (!newValue) {
                            setReadyState(newValue, deviceDetailEL, onSettingsProvidedListener);
                            onSettingsProvidedListener.onSettingProvided(deviceDetailEL);
                        }
                    }

                    @Override
                    public void onFailure(DeviceConnectionException exception) {
                        deviceDetailEM.setItemState(ItemState.READY);
                        deviceDetailEL.setItemState(ItemState.READY);
                        deviceDetailST.setItemState(ItemState.READY);
                        deviceDetailELAdvInt.setItemState(ItemState.READY);
                        deviceDetailEMAdvInt.setItemState(ItemState.READY);

                        onSettingsProvidedListener.onSettingErrorProvided(deviceDetailEM, exception.toString());
                        onSettingsProvidedListener.onSettingErrorProvided(deviceDetailEL, exception.toString());
                        onSettingsProvidedListener.onSettingErrorProvided(deviceDetailST, exception.toString());
                        onSettingsProvidedListener.onSettingErrorProvided(deviceDetailELAdvInt, exception.toString());
                        onSettingsProvidedListener.onSettingErrorProvided(deviceDetailEMAdvInt, exception.toString());
                    }
                });
    }

    /**
     * Three-row form for devices whose list has no EL or EL interval rows; the committed settings
     * are the same as in the seven-argument overload.
     */
    public void writeLocationEnabledValue(final Boolean newValue, final int indexEM, final int indexEMAdvInt,
                                          final int indexST, final OnSettingsProvidedListener onSettingsProvidedListener) {
        final DeviceDetail deviceDetailEM = deviceDetailList.get(indexEM);
        final DeviceDetail deviceDetailEMAdvInt = deviceDetailList.get(indexEMAdvInt);
        final DeviceDetail deviceDetailST = deviceDetailList.get(indexST);


        setWritingState(deviceDetailEM, onSettingsProvidedListener);
        setWritingState(deviceDetailEMAdvInt, onSettingsProvidedListener);
        setWritingState(deviceDetailST, onSettingsProvidedListener);

        deviceConnection.edit().set(deviceConnection.settings.estimote.location.transmitPower(),
                ESTIMOTE_MONITORING_TRANSMIT_POWER)
                .set(deviceConnection.settings.estimote.location.advertisingInterval(),
                        ESTIMOTE_MONITORING_ADVERTISING_INTERVAL)
                .set(deviceConnection.settings.estimote.location.enable(), newValue)
                .set(deviceConnection.settings.estimote.generic0.enable(), newValue)
                .set(deviceConnection.settings.other.shakeToConnect(), SHAKE_TO_CONNECT_ENABLED)
                .commit(new SettingCallback() {
                    @Override
                    public void onSuccess(Object value) {

                        // Unlike the other overloads the interval row is announced before EM; each
                        // row is still sent once with its committed value.
                        setReadyState(ESTIMOTE_MONITORING_ADVERTISING_INTERVAL,
                                deviceDetailEMAdvInt, onSettingsProvidedListener);
                        onSettingsProvidedListener.onSettingProvided(deviceDetailEMAdvInt);

                        setReadyState(newValue, deviceDetailEM, onSettingsProvidedListener);
                        onSettingsProvidedListener.onSettingProvided(deviceDetailEM);

                        setReadyState(SHAKE_TO_CONNECT_ENABLED, deviceDetailST, onSettingsProvidedListener);
                        onSettingsProvidedListener.onSettingProvided(deviceDetailST);
                    }

                    // The interval and shake rows always get the raw exception text, while the EM
                    // message depends on what the exception says.
                    @Override
                    public void onFailure(DeviceConnectionException exception) {
                        deviceDetailEM.setItemState(ItemState.READY);
                        deviceDetailEMAdvInt.setItemState(ItemState.READY);
                        deviceDetailST.setItemState(ItemState.READY);

                        onSettingsProvidedListener.onSettingErrorProvided(deviceDetailEMAdvInt, exception.toString());
                        onSettingsProvidedListener.onSettingErrorProvided(deviceDetailST, exception.toString());

                        // case when the beacon refuses to broadcast more than one of the listed packets at a time
                        if (exception.toString().matches(".*This beacon can only broadcast one of these packets " +
                                "at a time: iBeacon, Eddystone-UID, Eddystone-URL, Estimote Location.*")) {
                            // When the exception text contains the one-packet-at-a-time sentence,
                            // EM gets the localized enable_packet_failed message, which needs
                            // context set; any other text is shown as it is.
                            onSettingsProvidedListener.onSettingErrorProvided(deviceDetailEM,
                                    context.getString(R.string.enable_packet_failed));
                        }

                        // other cases
                        else {
                            onSettingsProvidedListener.onSettingErrorProvided(deviceDetailEM, exception.toString());
                        }
                    }
                });
    }


    ///setting value with DeviceConnection.Settings
    public void writeSettingValue(final Object newValue, final int index, final OnSettingsProvidedListener onSettingsProvidedListener) {
        final DeviceDetail deviceDetail = deviceDetailList.get(index);
        setWritingState(deviceDetail, onSettingsProvidedListener);
        deviceDetail.writeValue(newValue, new DeviceDetail.StateListener() {
            @Override
            public void onSettingWritten(Object result) {
                // A null write result leaves the row in WRITING and sends nothing.
                if (result != null) {
                    setReadyState(result, deviceDetail, onSettingsProvidedListener);
                    onSettingsProvidedListener.onSettingProvided(deviceDetail);
                }
            }

            @Override
            public void onSettingRead(Object result) {
            }

            @Override
            public void onSettingFailure(Object result) {
                // The connection check separates a rejected write, shown as an error, from a lost
                // link, shown as DISCONNECTED without an error.
                if(deviceConnection.isConnected()) {
                    if (deviceDetail.getDetailItemType() == DetailItemType.SWITCH) {
                        // For switches the row is set back to the opposite of the requested value,
                        // so newValue must be a Boolean for SWITCH rows.
                        deviceDetail.setValue(!(Boolean) newValue);
                        deviceDetail.setItemState(ItemState.READY);

                        // Packet enable switches and telemetry switches get their own localized
                        // messages, which read context; any other switch shows the result's text.
                        if (deviceDetail.getDetailsIndex() == DetailsIndex.IBEACON_ENABLED ||
                                deviceDetail.getDetailsIndex() == DetailsIndex.EDDYSTONE_UID_ENABLED ||
                                deviceDetail.getDetailsIndex() == DetailsIndex.EDDYSTONE_URL_ENABLED) {
                            onSettingsProvidedListener.onSettingErrorProvided(deviceDetail, context.getString(R.string.enable_packet_failed));
                        } else if (deviceDetail.getDetailsIndex() == DetailsIndex.EDDYSTONE_TLM_ENABLED ||
                                deviceDetail.getDetailsIndex() == DetailsIndex.TELEMETRY_ENABLED) {
                            onSettingsProvidedListener.onSettingErrorProvided(deviceDetail, context.getString(R.string.enable_telemetry_packet_failed));
                        } else {
                            onSettingsProvidedListener.onSettingErrorProvided(deviceDetail, result.toString());
                        }

                    } else {
                        // Non-switch rows keep their value, are marked FAILURE and get the result
                        // cast to a String as the message.
                        deviceDetail.setItemState(ItemState.FAILURE);
                        onSettingsProvidedListener.onSettingErrorProvided(deviceDetail, (String) result);
                    }
                } else {
                    deviceDetail.setItemState(ItemState.DISCONNECTED);
                    onSettingsProvidedListener.onSettingProvided(deviceDetail);
                }
            }
        });
    }

    /**
     * True only when the row at this position is titled as the broadcasting scheme and the device
     * is a proximity beacon.
     */
    public boolean checkBroadcastingSchemeChangeNeed(int position) {
        return (provideDeviceDetail(position).getName().equals(DetailsIndex.BROADCASTING_SCHEME.title) &&
                deviceType == DeviceType.PROXIMITY_BEACON);
    }

    /**
     * Switches a proximity beacon's broadcasting by writing true to the enable setting of the
     * chosen packet on the scheme row.
     */
    public void triggerBroadcastSchemeChange(final int position, final BroadcastingScheme broadcastingScheme, final OnSettingsProvidedListener onSettingsProvidedListener) {
        // Nothing is written when the chosen scheme maps to the current packetType, so choosing
        // the active scheme again is a no-op.
        if (packetType == getPacketType(broadcastingScheme)) {
            return;
        }
        final DeviceDetail deviceDetailBS = provideDeviceDetail(position);
        // The scheme row's setting is swapped for the chosen packet's enable setting, so the
        // following writeValue writes to that setting.
        switch (broadcastingScheme) {
            case ESTIMOTE_DEFAULT:
                deviceDetailBS.setSetting(deviceConnection.settings.beacon.enable());
                break;
            case EDDYSTONE_URL:
                deviceDetailBS.setSetting(deviceConnection.settings.eddystone.url.enable());
                break;
            case EDDYSTONE_UID:
                deviceDetailBS.setSetting(deviceConnection.settings.eddystone.uid.enable());
                break;
        }

        // The row is shown as WRITING before the write starts so the caller can show progress at
        // once.
        deviceDetailBS.setItemState(ItemState.WRITING);
        onSettingsProvidedListener.onSettingProvided(deviceDetailBS);
        deviceDetailBS.writeValue(true, new DeviceDetail.StateListener() {
            @Override
            public void onSettingWritten(Object result) {
                // packetType changes only after a successful write; the list is then rebuilt for
                // the new type. On failure the list is rebuilt for the current type and the error
                // is reported.
                packetType = getPacketType(broadcastingScheme);
                provideSettings(deviceConnection.isConnected() ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED,
                        onSettingsProvidedListener, true);
            }

            @Override
            public void onSettingRead(Object result) {
            }

            @Override
            public void onSettingFailure(Object result) {
                // The list is rebuilt for the unchanged packetType, so the error below is reported
                // on the row at the same position in the new list.
                provideSettings(deviceConnection.isConnected() ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED,
                        onSettingsProvidedListener, true);
                onSettingsProvidedListener.onSettingErrorProvided(provideDeviceDetail(position), (String) result);
            }
        });
    }

    /**
     * Marks a row WRITING and notifies the listener. The still and motion nearable interval rows
     * are always marked together, so editing either shows both as busy.
     */
    private void setWritingState(DeviceDetail deviceDetail, OnSettingsProvidedListener onSettingsProvidedListener) {
        if (deviceDetail.getName().equals(DetailsIndex.NEARABLE_ADVERTISING_INTERVAL_STILL.title)) {
            // Finds the partner row with indexOf and a fresh DeviceDetail built from the partner's
            // index, so the match depends on DeviceDetail equality; if no row matches, indexOf
            // gives -1 and get throws.
            int index = deviceDetailList.indexOf
                    (new DeviceDetail<Integer>(DetailsIndex.NEARABLE_ADVERTISING_INTERVAL_MOTION));
            DeviceDetail deviceDetailIntervalMotion = deviceDetailList.get(index);
            deviceDetail.setItemState(ItemState.WRITING);
            deviceDetailIntervalMotion.setItemState(ItemState.WRITING);
            onSettingsProvidedListener.onSettingProvided(deviceDetail);
            onSettingsProvidedListener.onSettingProvided(deviceDetailIntervalMotion);

        } else if (deviceDetail.getName().equals(DetailsIndex.NEARABLE_ADVERTISING_INTERVAL_MOTION.title)) {
            int index = deviceDetailList.indexOf
                    (new DeviceDetail<Integer>(DetailsIndex.NEARABLE_ADVERTISING_INTERVAL_STILL));
            DeviceDetail deviceDetailIntervalStill = deviceDetailList.get(index);

            deviceDetail.setItemState(ItemState.WRITING);
            deviceDetailIntervalStill.setItemState(ItemState.WRITING);
            onSettingsProvidedListener.onSettingProvided(deviceDetail);
            onSettingsProvidedListener.onSettingProvided(deviceDetailIntervalStill);

        } else {
            deviceDetail.setItemState(ItemState.WRITING);
            onSettingsProvidedListener.onSettingProvided(deviceDetail);
        }
    }

    /**
     * Stores a confirmed value and marks the row READY. Paired rows are kept in step: the still
     * and motion intervals get the same Integer, and the NFC application record and NFC URI rows
     * get the same result.
     */
    private void setReadyState(Object result, DeviceDetail deviceDetail, OnSettingsProvidedListener onSettingsProvidedListener) {
        if (deviceDetail.getName().equals(DetailsIndex.NEARABLE_ADVERTISING_INTERVAL_STILL.title)) {
            int index = deviceDetailList.indexOf
                    (new DeviceDetail<Integer>(DetailsIndex.NEARABLE_ADVERTISING_INTERVAL_MOTION));
            DeviceDetail motionDeviceDetail = deviceDetailList.get(index);

            // Both interval rows take the same value; result must be an Integer here or the cast
            // throws.
            deviceDetail.setValue((Integer)result);
            motionDeviceDetail.setValue((Integer)result);

            deviceDetail.setItemState(ItemState.READY);
            motionDeviceDetail.setItemState(ItemState.READY);

            onSettingsProvidedListener.onSettingProvided(deviceDetail);
            onSettingsProvidedListener.onSettingProvided(motionDeviceDetail);

        } else if (deviceDetail.getName().equals(DetailsIndex.NEARABLE_ADVERTISING_INTERVAL_MOTION.title)) {
            int index = deviceDetailList.indexOf
                    (new DeviceDetail<Integer>(DetailsIndex.NEARABLE_ADVERTISING_INTERVAL_STILL));
            DeviceDetail stillDeviceDetail = deviceDetailList.get(index);

            deviceDetail.setValue((Integer)result);
            stillDeviceDetail.setValue((Integer)result);

            deviceDetail.setItemState(ItemState.READY);
            stillDeviceDetail.setItemState(ItemState.READY);

            onSettingsProvidedListener.onSettingProvided(deviceDetail);
            onSettingsProvidedListener.onSettingProvided(stillDeviceDetail);

        } else if (deviceDetail.getName().equals(DetailsIndex.NFC_APPLICATION_RECORD.title)) {
            // The NFC application record and NFC URI rows share one result, so both show the same
            // value after either is written.
            int index = deviceDetailList.indexOf
                    (new DeviceDetail<String>(DetailsIndex.NFC_URI));
            DeviceDetail deviceNfcUriDetail = deviceDetailList.get(index);

            deviceDetail.setValue(result);
            deviceNfcUriDetail.setValue(result);

            deviceDetail.setItemState(ItemState.READY);
            deviceNfcUriDetail.setItemState(ItemState.READY);

            onSettingsProvidedListener.onSettingProvided(deviceDetail);
            onSettingsProvidedListener.onSettingProvided(deviceNfcUriDetail);

        } else if (deviceDetail.getName().equals(DetailsIndex.NFC_URI.title)) {
            int index = deviceDetailList.indexOf
                    (new DeviceDetail<Boolean>(DetailsIndex.NFC_APPLICATION_RECORD));
            DeviceDetail nfcApplicationRecordDetail = deviceDetailList.get(index);

            deviceDetail.setValue(result);
            nfcApplicationRecordDetail.setValue(result);

            deviceDetail.setItemState(ItemState.READY);
            nfcApplicationRecordDetail.setItemState(ItemState.READY);

            onSettingsProvidedListener.onSettingProvided(deviceDetail);
            onSettingsProvidedListener.onSettingProvided(nfcApplicationRecordDetail);

        } else {
            // Broadcasting scheme rows get extra handling; the listener is notified here only for
            // nearables whose packet type did not change.
            if (deviceDetail.getName().equals(DetailsIndex.BROADCASTING_SCHEME.title)) {
                deviceDetail.setValue(result);
                deviceDetail.setItemState(ItemState.READY);

                // For a nearable the result is a NearableMode; when its packet type differs from
                // the current one, packetType is replaced and the list is rebuilt instead of
                // updating one row.
                if(deviceType == DeviceType.NEARABLE) {
                    //FOR NEARABLES
                    NearableMode broadcastScheme = (NearableMode) result;
                    if (packetType != getPacketType(broadcastScheme)) {
                        packetType = getPacketType(broadcastScheme);
                        provideSettings(deviceConnection.isConnected() ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED,
                                onSettingsProvidedListener, true);
                    } else {
                        onSettingsProvidedListener.onSettingProvided(deviceDetail);
                    }
                }
            } else {
                System.out.println("halohalo set value" + result);
                // Rows without special handling are only updated here; the caller sends the update
                // to the listener.
                deviceDetail.setValue(result);
                deviceDetail.setItemState(ItemState.READY);
            }

        }
    }

    /**
     * Maps a nearable mode to the packet type used to build the detail list. Example: IBEACON
     * gives ESTIMOTE_DEFAULT, and any mode not listed gives NEARABLE.
     */
    private PacketType getPacketType(NearableMode nearableMode) {
        switch (nearableMode) {
            case NEARABLE:
                return PacketType.NEARABLE;
            case IBEACON:
                return PacketType.ESTIMOTE_DEFAULT;
            case EDDYSTONE_URL:
                return PacketType.EDDYSTONE_URL;
            default:
                return PacketType.NEARABLE;
        }
    }

    /**
     * Maps a broadcasting scheme to a packet type; schemes not listed fall back to
     * ESTIMOTE_DEFAULT, so equal mappings make triggerBroadcastSchemeChange return without
     * writing.
     */
    private PacketType getPacketType(BroadcastingScheme broadcastingScheme) {
        switch (broadcastingScheme) {
            case ESTIMOTE_DEFAULT:
                return PacketType.ESTIMOTE_DEFAULT;
            case EDDYSTONE_URL:
                return PacketType.EDDYSTONE_URL;
            case EDDYSTONE_UID:
                return PacketType.EDDYSTONE_UID;
            default:
                return PacketType.ESTIMOTE_DEFAULT;
        }
    }


    /**
     * Sets shake-to-connect directly on the connection; both callbacks are empty, so the outcome
     * is neither shown nor reported.
     */
    private void enableShakeToConnect(Boolean enable) {
        deviceConnection.settings.other.shakeToConnect().set(enable, new SettingCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean settingValue) {

            }

            @Override
            public void onFailure(DeviceConnectionException exception) {

            }
        });
    }

    /**
     * Receives every result from this class; all three methods are called on whatever thread runs
     * the setting callbacks or the Handler.
     */
    public interface OnSettingsProvidedListener {
        /**
         * Called with the whole list at the end of each provideSettings call, including after
         * rebuilds caused by packet type changes.
         */
        void onSettingListProvided(List<DeviceDetail> deviceDetailList);

        /**
         * Called when a row's value or state has changed, including the DISCONNECTED state after a
         * failure seen without a connection.
         */
        void onSettingProvided(DeviceDetail deviceDetail);

        /**
         * Called when a read or write fails while connected; the row's state is already set before
         * this call.
         */
        void onSettingErrorProvided(DeviceDetail deviceDetail, String errorMessage);
    }

}
