/*
 * Exposes Eddystone advertising settings grouped by frame type in five inner classes: UID, URL,
 * TLM, EID and the configuration service (ECS). All of them share the outer builder. Every frame
 * setting pairs defaultRead with defaultWrite, so values move through the builder's standard read
 * and write paths. The ECS lock code is the exception: reading it always fails, writing goes
 * straight to the connection, and the setting is built as reset-only with a fixed value.
 */
package com.estimote.mgmtsdk.feature.settings.api;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.connection.strategy.sync.CloudSyncEngine;
import com.estimote.mgmtsdk.feature.settings.DeviceSetting;
import com.estimote.mgmtsdk.feature.settings.DeviceSettingBuilder;
import com.estimote.mgmtsdk.feature.settings.ReadHandler;
import com.estimote.mgmtsdk.feature.settings.ReadableDeviceSetting;
import com.estimote.mgmtsdk.feature.settings.ResetOnlySetting;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.WriteHandler;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

/** Eddystone wrapper. **/
public class Eddystone {

    /**
     * Passed to buildResetOnly as the value the lock code setting resets to.
     */
    private static final String ECS_LOCK_CODE_DEFAULT_VALUE = "00000000000000000000000000000000";

    /**
     * These groups are created in field initializers before the constructor sets builder. Their
     * methods read builder only when called, so it is assigned by then.
     */
    public final UID uid = new UID();
    public final URL url = new URL();
    public final TLM tlm = new TLM();
    public final EID eid = new EID();
    public final ECS ecs = new ECS();
    private DeviceSettingBuilder builder;

    /**
     * Package-private, so only code in this package can create the Eddystone group.
     */
    Eddystone(final DeviceSettingBuilder builder) {
        this.builder = builder;
    }

    /** EID wrapper. **/
    public class EID {

        /**
         * Each EID accessor builds a readable and writable setting for one EID field, keyed by its
         * own SettingId.
         */
        public DeviceSetting<Boolean> enable() {
            return builder.newBuilder(SettingId.EDDYSTONE_EID_ENABLE)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

        /**
         * The value is an Integer; its range and unit are left to the builder's default handlers
         * and the setting mapping.
         */
        public DeviceSetting<Integer> advertisingInterval() {
            return builder.newBuilder(SettingId.EDDYSTONE_EID_ADVERTISING_INTERVAL)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

        public DeviceSetting<Integer> transmitPower() {
            return builder.newBuilder(SettingId.EDDYSTONE_EID_TX_POWER)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

        /**
         * Uses the same default read and write pair as the other EID fields.
         */
        public DeviceSetting<Integer> rotationPeriodScaler() {
            return builder.newBuilder(SettingId.EDDYSTONE_EID_ROTATION_PERIOD_SCALER)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }
    }

    /** TLM wrapper. **/
    public class TLM {

        /**
         * TLM has no data field here, only enable, interval and power.
         */
        public DeviceSetting<Boolean> enable() {
            return builder.newBuilder(SettingId.EDDYSTONE_TLM_ENABLE)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

        public DeviceSetting<Integer> advertisingInterval() {
            return builder.newBuilder(SettingId.EDDYSTONE_TLM_ADVERTISING_INTERVAL)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

        public DeviceSetting<Integer> transmitPower() {
            return builder.newBuilder(SettingId.EDDYSTONE_TLM_TX_POWER)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }
    }

    /** URL wrapper. **/
    public class URL {

        /**
         * URL frame settings follow the same default read and write pattern.
         */
        public DeviceSetting<Boolean> enable() {
            return builder.newBuilder(SettingId.EDDYSTONE_URL_ENABLE)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

        /**
         * The URL is handled as a String; any encoding is left to the default handlers.
         */
        public DeviceSetting<String> url() {
            return builder.newBuilder(SettingId.EDDYSTONE_URL_DATA)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

        public DeviceSetting<Integer> advertisingInterval() {
            return builder.newBuilder(SettingId.EDDYSTONE_URL_ADVERTISING_INTERVAL)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

        public DeviceSetting<Integer> transmitPower() {
            return builder.newBuilder(SettingId.EDDYSTONE_URL_TX_POWER)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }
    }

    /** UID wrapper. **/
    public class UID {

        /**
         * UID frame settings; namespace and instance are exposed as Strings.
         */
        public DeviceSetting<Boolean> enable() {
            return builder.newBuilder(SettingId.EDDYSTONE_UID_ENABLE)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

        public DeviceSetting<String> namespace() {
            return builder.newBuilder(SettingId.EDDYSTONE_UID_NAMESPACE_ID)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

        public DeviceSetting<String> instance() {
            return builder.newBuilder(SettingId.EDDYSTONE_UID_INSTANCE_ID)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

        public DeviceSetting<Integer> advertisingInterval() {
            return builder.newBuilder(SettingId.EDDYSTONE_UID_ADVERTISING_INTERVAL)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

        public DeviceSetting<Integer> transmitPower() {
            return builder.newBuilder(SettingId.EDDYSTONE_UID_TX_POWER)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }
    }

    /** Eddystone Configuration Service wrapper **/
    public class ECS {

        /**
         * ECS enable and the modified flag are plain Boolean settings with default handlers.
         */
        public DeviceSetting<Boolean> enable() {
            return builder.newBuilder(SettingId.EDDYSTONE_CONFIGURATION_SERVICE_ENABLE)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

        public DeviceSetting<Boolean> modifiedFlag() {
            return builder.newBuilder(SettingId.EDDYSTONE_CONFIGURATION_SERVICE_MODIFIED_FLAG)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

        /**
         * Lock code is exposed as a ResetOnlySetting, not a DeviceSetting.
         */
        public ResetOnlySetting<String> lockCode() {
                return builder.newBuilder(SettingId.EDDYSTONE_CONFIGURATION_SERVICE_LOCK_CODE)
                        .read(new ReadHandler<String>() {
                            @Override
                            public void read(final ReadableDeviceSetting<String> setting, final DeviceConnectionInternal internal,
                                    final SettingCallback<String> callback) {
                                // Any read fails at once with this message and never touches the
                                // connection.
                                callback.onFailure(new DeviceConnectionException("Lock code is available for reset only"));
                            }
                        })
                        .write(new WriteHandler<String>() {
                            @Override
                            public void write(final ReadableDeviceSetting<String> setting, final DeviceConnectionInternal internal, final CloudSyncEngine engine,
                                    final String lockCode, final SettingCallback<String> callback) {
                                // Writes over the device connection with the setting's own id. It
                                // skips the cloud path that the DeviceInfo writes use.
                                internal.writeSetting(setting.settingId, lockCode, new SettingCallback<String>() {
                                    @Override
                                    public void onSuccess(String value) {
                                        // Success reports null, not the written code, so the code
                                        // is never echoed back to the caller.
                                        callback.onSuccess(null);
                                    }

                                    @Override
                                    public void onFailure(DeviceConnectionException e) {
                                        callback.onFailure(e);
                                    }
                                });
                            }
                        })
                        .buildResetOnly(ECS_LOCK_CODE_DEFAULT_VALUE);
        }
    }
}
