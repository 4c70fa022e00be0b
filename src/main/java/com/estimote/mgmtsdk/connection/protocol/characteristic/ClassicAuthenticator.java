/*
 * Chooses an authentication scheme from the device's firmware version and hands the whole
 * handshake to it. It reads the software version characteristic and trims the text. It then
 * delegates to CloudAuthenticator for firmware 3.2 or newer that is not a bootloader build, and to
 * NoCloudAuthenticator otherwise. The chosen authenticator reports through the same callback the
 * caller passed in.
 */
package com.estimote.mgmtsdk.connection.protocol.characteristic;

import android.content.Context;

import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.connection.strategy.security.DeviceAuthenticator;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;
import com.estimote.mgmtsdk.feature.settings.mapping.Version;

import static com.estimote.mgmtsdk.connection.protocol.characteristic.EstimoteUuid.SOFTWARE_VERSION_CHAR;

public class ClassicAuthenticator implements DeviceAuthenticator {

    /**
     * Lowest firmware version that gets cloud-backed authentication.
     */
    private static final Version CLOUD_AUTH_VERSION = new Version(3, 2);
    private InternalEstimoteCloud cloud;
    private MacAddress macAddress;

    private Context context;

    public ClassicAuthenticator(Context context, MacAddress beaconMac) {
        this.context = context;
        this.cloud = InternalEstimoteCloud.getInstance();
        this.macAddress = beaconMac;
    }

    @Override
    public void authenticate(final DeviceConnectionInternal connection, final AuthCallback callback) {
        L.d("Getting challenge from beacon");
        connection.readProperty(new PropertyId<>(SOFTWARE_VERSION_CHAR), new Protocol.ReadCallback() {
            @Override public void onSuccess(byte[] data) {
                // The bytes are decoded with the platform default charset and trimmed of
                // surrounding whitespace before parsing.
                String fwVersion = new String(data).trim();
                // Bootloader builds report a version starting with B and never take the cloud
                // path, whatever their number.
                boolean bootloader = fwVersion.startsWith("B");
                Version version = Version.fromString(fwVersion);
                Version v3_2 = CLOUD_AUTH_VERSION;
                // True when 3.2 is not greater than the device version, so 3.2 or 4.0 go to the
                // cloud and 3.1 does not.
                if (v3_2.compareTo(version) <= 0 && !bootloader) {
                    DeviceAuthenticator authenticator = new CloudAuthenticator(macAddress);
                    authenticator.authenticate(connection, callback);
                } else {
                    // The flag is true for major versions below 3, such as 2.x, and false for 3.0
                    // and 3.1.
                    DeviceAuthenticator authenticator = new NoCloudAuthenticator(context, macAddress, version.major < 3);
                    authenticator.authenticate(connection, callback);
                }
            }

            @Override public void onFailure(DeviceConnectionException e) {
                L.w("Cloud auth: could not obtain auth challenge");
                callback.onFailure(e);
            }
        });
    }
}
