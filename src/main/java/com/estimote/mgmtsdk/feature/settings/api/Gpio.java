/*
 * Maps the device's GPIO settings onto typed DeviceSettings: per-pin configuration, per-pin
 * levels, interrupt enable, the LED mirror and the whole port byte. Several views share the single
 * GPIO_PORT_DATA setting. data(Pin) reads that byte and tests one bit, and it writes by reading
 * the byte, changing one bit and writing the byte back. data() and dataNotify() work on the whole
 * byte. The writes for config and data() go through the CloudSyncEngine, while the per-pin and
 * interrupt handlers talk to the connection directly.
 */
package com.estimote.mgmtsdk.feature.settings.api;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.connection.strategy.sync.CloudSyncEngine;
import com.estimote.mgmtsdk.feature.settings.DeviceSetting;
import com.estimote.mgmtsdk.feature.settings.DeviceSettingBuilder;
import com.estimote.mgmtsdk.feature.settings.NotifiableDeviceSetting;
import com.estimote.mgmtsdk.feature.settings.ReadHandler;
import com.estimote.mgmtsdk.feature.settings.ReadableDeviceSetting;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.WriteHandler;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

public class Gpio {

    /**
     * Declaration order matters here. ordinal() selects both the config SettingId in config() and
     * the bit in the port data byte, so GPIO_0 is bit 0 and GPIO_3 is bit 3.
     */
    public enum Pin {
        GPIO_0,
        GPIO_1,
        GPIO_2,
        GPIO_3
    }

    public enum PinConfig {
        INPUT_NO_PULL,
        INPUT_PULL_DOWN,
        INPUT_PULL_UP,
        OUTPUT
    }

    private final DeviceSettingBuilder builder;

    Gpio(DeviceSettingBuilder builder) {
        this.builder = builder;
    }

    /**
     * A null pin returns null rather than throwing.
     */
    public DeviceSetting<PinConfig> config(Pin pin) {

        // This array is indexed by pin.ordinal(), so its entries must stay in the same order as
        // Pin.
        SettingId[] settingsGPIOConfig = new SettingId[] {
                SettingId.GPIO_NUMBER_0_CONFIG,
                SettingId.GPIO_NUMBER_1_CONFIG,
                SettingId.GPIO_NUMBER_2_CONFIG,
                SettingId.GPIO_NUMBER_3_CONFIG};

        if (pin == null) {
            return null;
        }

        return builder.newBuilder(settingsGPIOConfig[pin.ordinal()])
            .defaultRead()
            .write(new WriteHandler<PinConfig>() {
            @Override
            public void write(ReadableDeviceSetting<PinConfig> setting,
                              DeviceConnectionInternal connection,
                              CloudSyncEngine cloudSyncEngine,
                              final PinConfig value,
                              final SettingCallback<PinConfig> callback) {
                // Writes go through the cloud sync engine, which is given the device id, instead
                // of going straight to the connection. Success and failure are relayed to the
                // caller's callback unchanged.
                cloudSyncEngine.writeSetting(connection.getDevice().deviceId, connection, setting.getId(), value,
                    new SettingCallback<PinConfig>() {
                    @Override
                    public void onSuccess(PinConfig value) {
                        callback.onSuccess(value);
                    }

                    @Override
                    public void onFailure(DeviceConnectionException e) {
                        callback.onFailure(e);
                    }
                });
            }
        }).build();
    }

    /**
     * This is a view of one bit of the shared GPIO_PORT_DATA byte. The pin is captured and used
     * each time a read or write runs.
     */
    public DeviceSetting<Boolean> data(final Pin pin) {
        return builder.newBuilder(SettingId.GPIO_PORT_DATA)
            .read(new ReadHandler<Boolean>() {
                @Override
                public void read(ReadableDeviceSetting<Boolean> setting,
                                 DeviceConnectionInternal connection,
                                 final SettingCallback<Boolean> callback) {
                    connection.readSetting(SettingId.GPIO_PORT_DATA, new SettingCallback<Byte>() {
                        @Override
                        public void onSuccess(Byte value) {
                            // Masks the pin's bit. For example, with port byte 0b0101 and GPIO_2,
                            // 5 & 4 = 4 > 0, giving true. GPIO_1 gives 5 & 2 = 0, giving false.
                            callback.onSuccess(((value & (1 << pin.ordinal())) > 0));
                        }

                        @Override
                        public void onFailure(DeviceConnectionException e) {
                            callback.onFailure(e);
                        }
                    });
                }
            })
            .write(new WriteHandler<Boolean>() {
                @Override
                public void write(ReadableDeviceSetting<Boolean> setting,
                                  final DeviceConnectionInternal connection,
                                  CloudSyncEngine cloudSyncEngine,
                                  final Boolean value,
                                  final SettingCallback<Boolean> callback) {
                    // This is a read-modify-write: the whole port byte is read first so that only
                    // this pin's bit changes and the other pins keep their levels. This path uses
                    // the connection directly, not the cloud sync engine.
                    connection.readSetting(SettingId.GPIO_PORT_DATA, new SettingCallback<Byte>() {
                        @Override
                        public void onSuccess(Byte currentValue) {
                            byte bitSet;
                            // Setting GPIO_1 on 0b0101 gives 5 | 2 = 7, and clearing GPIO_0 gives
                            // 5 & ~1 = 4. Only the low byte is kept by the cast.
                            if (value) {
                                bitSet = (byte) (currentValue | (1 << pin.ordinal()));
                            } else {
                                bitSet = (byte) (currentValue & ~(1 << pin.ordinal()));
                            }
                            connection.writeSetting(SettingId.GPIO_PORT_DATA, bitSet, new SettingCallback<Byte>() {
                                @Override
                                public void onSuccess(Byte writtenValue) {
                                    // Reports the requested Boolean rather than the byte that was
                                    // written. A failure in either the read or the write goes to
                                    // the same caller callback.
                                    callback.onSuccess(value);
                                }

                                @Override
                                public void onFailure(DeviceConnectionException e) {
                                    callback.onFailure(e);
                                }
                            });
                        }

                        @Override
                        public void onFailure(DeviceConnectionException e) {
                            callback.onFailure(e);
                        }
                    });
                }
            }).build();
    }

    /**
     * Reads and writes go straight to the connection, bypassing the cloud sync engine, and results
     * and errors are passed back unchanged.
     */
    public DeviceSetting<Boolean> interrupt() {
        return builder.newBuilder(SettingId.GPIO_INTERRUPT_ENABLE).read(new ReadHandler<Boolean>() {
            @Override
            public void read(ReadableDeviceSetting<Boolean> setting,
                             DeviceConnectionInternal connection,
                             final SettingCallback<Boolean> callback) {
                connection.readSetting(SettingId.GPIO_INTERRUPT_ENABLE, new SettingCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean value) {
                        callback.onSuccess(value);
                    }

                    @Override
                    public void onFailure(DeviceConnectionException e) {
                        callback.onFailure(e);
                    }
                });
            }
        }).write(new WriteHandler<Boolean>() {
            @Override
            public void write(ReadableDeviceSetting<Boolean> setting,
                              DeviceConnectionInternal connection,
                              CloudSyncEngine cloudSyncEngine,
                              final Boolean value, final SettingCallback<Boolean> callback) {
                connection.writeSetting(SettingId.GPIO_INTERRUPT_ENABLE, value, new SettingCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean value) {
                        callback.onSuccess(value);
                    }

                    @Override
                    public void onFailure(DeviceConnectionException e) {
                        callback.onFailure(e);
                    }
                });
            }
        }).build();
    }

    /**
     * Uses the default handlers. Its SettingId names GPIO 0 only.
     */
    public DeviceSetting<Boolean> stateOnLed() {
        return builder.newBuilder(SettingId.REFLECT_GPIO_0_STATE_ON_LED)
            .defaultRead()
            .defaultWrite()
            .build();
    }

    /**
     * This is the whole port byte. Unlike data(Pin), a write replaces all pin bits at once, and it
     * goes through the cloud sync engine with the device id.
     */
    public DeviceSetting<Byte> data() {
        return builder.newBuilder(SettingId.GPIO_PORT_DATA)
            .defaultRead()
            .write(new WriteHandler<Byte>() {
                @Override
                public void write(ReadableDeviceSetting<Byte> setting,
                                  DeviceConnectionInternal connection,
                                  CloudSyncEngine cloudSyncEngine,
                                  final Byte value, final SettingCallback<Byte> callback) {
                    cloudSyncEngine.writeSetting(connection.getDevice().deviceId, connection, setting.getId(), value,
                        new SettingCallback<Byte>() {
                        @Override
                        public void onSuccess(Byte value) {
                            callback.onSuccess(value);
                        }

                        @Override
                        public void onFailure(DeviceConnectionException e) {
                            callback.onFailure(e);
                        }
                    });
                }
            }).build();
    }

    /**
     * This exposes the same port byte as a notifiable setting with the default read and no write
     * handler.
     */
    public NotifiableDeviceSetting<Byte> dataNotify() {
        return builder.newBuilder(SettingId.GPIO_PORT_DATA)
            .defaultRead()
            .buildNotifiable();
    }

}
