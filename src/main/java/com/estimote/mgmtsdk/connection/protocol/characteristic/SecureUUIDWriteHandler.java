/*
 * Applies the boolean secure-UUID setting by updating the cloud first and then the device.
 * Enabling asks the cloud for the device's security data and writes the returned real ID to the
 * device. It then sets the security flag in the service configuration. Disabling skips the real ID
 * and only clears that flag. If the device write fails after the cloud accepted enabling, the
 * cloud setting is switched back to false before the error is reported.
 */
package com.estimote.mgmtsdk.connection.protocol.characteristic;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.BeaconSecurity;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.protocol.CustomWriteHandler;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.connection.protocol.packet.Packet;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.feature.settings.mapping.BeaconPropertyConverters;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyDescriptor;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;

import java.util.Set;

class SecureUUIDWriteHandler implements CustomWriteHandler<Boolean> {

    @Override
    public void write(final DeviceConnectionInternal connection, PropertyDescriptor<Boolean> descriptor, final Boolean value, final CustomWriteHandlerCallback callback) {

        // The cloud call comes first and is keyed by the device MAC address; nothing is written to
        // the device until it succeeds.
        InternalEstimoteCloud.getInstance().setBeaconSecurity(connection.getDevice().macAddress, value, new CloudCallback<BeaconSecurity>() {

            @Override
            public void success(BeaconSecurity security) {
                if (value) {
                    // A null or zero real ID from the cloud fails the write with "Missing real ID
                    // from Cloud".
                    if (security.realId != null && security.realId.intValue() != 0) {

                        connection.writeProperty(new PropertyId<>(EstimoteUuid.REAL_ID),
                                BeaconPropertyConverters.REAL_ID_CONVERTER.toBytes(null, security.realId), new Protocol.WriteCallback() {

                            @Override
                            public void onSuccess(Set<Packet.StatusType> statuses) {
                                enableAdvertising(connection, value, callback);
                            }

                            @Override
                            public void onFailure(final DeviceConnectionException exception) {
                                // Undoes the cloud change so cloud and device stay consistent.
                                InternalEstimoteCloud.getInstance().setBeaconSecurity(connection.getDevice().macAddress, false, new CloudCallback<BeaconSecurity>() {

                                    @Override
                                    public void success(BeaconSecurity security) {
                                        // The original device error is reported whether or not the
                                        // revert succeeds.
                                        callback.onFailure(exception);
                                    }

                                    @Override
                                    public void failure(EstimoteCloudException e) {
                                        callback.onFailure(exception);
                                    }

                                });
                            }

                        });

                    } else {
                        callback.onFailure(new DeviceConnectionException("Missing real ID from Cloud"));
                    }

                } else {
                    enableAdvertising(connection, false, callback);
                }
            }

            @Override
            public void failure(EstimoteCloudException exception) {
                // A cloud failure leaves the device untouched and is wrapped as a
                // DeviceConnectionException.
                callback.onFailure(new DeviceConnectionException(exception));            }

        });

    }

    /**
     * Reads the current service configuration and writes it back with only the security flag
     * changed. The current bytes are handed to the converter so it can set the flag within them.
     * Read and write failures both go to the caller's onFailure.
     */
    void enableAdvertising(final DeviceConnectionInternal connection, final boolean enabled, final CustomWriteHandlerCallback callback) {

        connection.readProperty(new PropertyId<>(EstimoteUuid.SERVICE_CONFIGURATION_CHAR), new Protocol.ReadCallback() {

            @Override
            public void onSuccess(byte[] data) {

                final byte[] serviceConfiguration = BeaconPropertyConverters.SECURITY_ENABLED_CONVERTER.toBytes(data, enabled);

                connection.writeProperty(new PropertyId<>(EstimoteUuid.SERVICE_CONFIGURATION_CHAR), serviceConfiguration, new Protocol.WriteCallback() {

                    @Override
                    public void onSuccess(Set<Packet.StatusType> statuses) {
                        callback.onSuccess();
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

}
