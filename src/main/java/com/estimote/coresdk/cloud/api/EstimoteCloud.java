package com.estimote.coresdk.cloud.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.estimote.coresdk.cloud.internal.ApiUtils;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.BeaconInfo;
import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.cloud.model.NearableInfo;
import com.estimote.coresdk.common.config.EstimoteSDK;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.Gson;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.RequestInterceptor;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.RestAdapter;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.converter.GsonConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static com.estimote.coresdk.BuildConfig.ESTIMOTE_CLOUD_ENDPOINT;

public class EstimoteCloud {

    private static volatile EstimoteCloud INSTANCE;
    private final EstimoteApi cloudApi;

    /**
     * Needs EstimoteSDK to hold an application context, which is checked on every call. The
     * instance is built once from that context and then reused.
     */
    public static EstimoteCloud getInstance() {
        Preconditions.checkNotNull(
                EstimoteSDK.getApplicationContext(),
                "You need to initialize SDK first. EstimoteSDK.initialize(applicationContext, appId, appToken)"
        );
        if (INSTANCE == null) {
            synchronized (EstimoteCloud.class) {
                if (INSTANCE == null) {
                    INSTANCE = new EstimoteCloud(EstimoteSDK.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The Gson adapter, user agent and shared preferences are read once here and shared by every
     * request this adapter sends.
     */
    protected EstimoteCloud(Context ctx) {
        final Gson gson = InternalEstimoteCloud.createCommonGsonAdapter();
        final String userAgent = ApiUtils.userAgent(ctx);
        final SharedPreferences sharedPrefs = ApiUtils.getSharedPreferences(ctx);

        cloudApi = new RestAdapter.Builder()
                .setConverter(new GsonConverter(gson))
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setLog(new RestAdapter.Log() {
                    @Override
                    public void log(String message) {
                        L.d(message);
                    }
                })
                .setRequestInterceptor(new RequestInterceptor() {

                    private RequestInterceptor commonRequestInterceptor = InternalEstimoteCloud.createCommonRequestInterceptor(userAgent, sharedPrefs);

                    @Override
                    public void intercept(RequestFacade request) {
                        // Content-Type is added first, then the shared interceptor adds its
                        // headers to the same request.
                        request.addHeader("Content-Type", "application/json; charset=utf-8");
                        commonRequestInterceptor.intercept(request);
                    }
                })
                .setEndpoint(ESTIMOTE_CLOUD_ENDPOINT)
                .build()
                .create(EstimoteApi.class);
    }

    /**
     * Fetches details for given beacon and returns them asynchronously in provided callback.
     * @param macAddress beacon's mac address
     * @param cloudCallback object to handle response
     */
    public void fetchBeaconDetails(final MacAddress macAddress,
                                   final CloudCallback<BeaconInfo> cloudCallback) {

        cloudApi.beaconDetails(macAddress.toHexString(), InternalEstimoteCloud.wrap(cloudCallback));
    }

    /**
     * Fetches details for given beacon and returns them asynchronously in provided callback.
     * @param deviceId beacon's device id
     * @param cloudCallback object to handle response
     */
    public void fetchBeaconDetails(final DeviceId deviceId,
                                   final CloudCallback<BeaconInfo> cloudCallback) {

        cloudApi.beaconDetails(deviceId.toHexString(), InternalEstimoteCloud.wrap(cloudCallback));
    }

    /**
     * Fetches details for given beacon and returns them asynchronously in provided callback.
     * @param proximityUUID beacon's proximity UUID
     * @param major beacon's major
     * @param minor beacon's minor
     * @param cloudCallback object to handle response
     */
    public void fetchBeaconDetails(UUID proximityUUID,
                                   int major,
                                   int minor,
                                   final CloudCallback<BeaconInfo> cloudCallback) {

        // The capacity of 30 is only a starting size. A full UUID is 36 characters, so the builder
        // grows. For example, major 100 and minor 7 give an uppercased UUID followed by ":100:7".
        // The ints are not zero-padded.
        final StringBuilder beaconIdBuilder = new StringBuilder(30);
        beaconIdBuilder.append(proximityUUID.toString().toUpperCase()).append(':')
                        .append(major)
                        .append(':')
                        .append(minor);

        cloudApi.beaconDetails(beaconIdBuilder.toString(), InternalEstimoteCloud.wrap(cloudCallback));
    }

    /**
     * Fetches details for given nearable and returns them asynchronously in provided callback.
     * @param identifier nearable's id
     * @param cloudCallback callback to handle response
     */
    public void fetchNearableDetails(String identifier,
                                     CloudCallback<NearableInfo> cloudCallback) {

        cloudApi.nearableDetails(identifier, InternalEstimoteCloud.wrap(cloudCallback));
    }

    /**
     * Fetches details for given device and returns them asynchronously in provided callback.
     * @param deviceId device's id
     * @param cloudCallback callback to handle response
     */
    public void fetchDeviceDetails(DeviceId deviceId,
                                   CloudCallback<Device> cloudCallback) {

        cloudApi.deviceDetails(deviceId.toHexString(), InternalEstimoteCloud.wrap(cloudCallback));
    }

    /**
     * Sends a one-element list holding a Device with only the identifier and pending settings set.
     * The id goes into both the path and the body.
     */
    public void updateDeviceSettings(DeviceId deviceId,
                                     Device.Settings pendingSettings,
                                     CloudCallback<Device> cloudCallback) {

        // The body is serialized by a new adapter from the same factory the RestAdapter's
        // converter uses, so both share one configuration.
        Gson gson = InternalEstimoteCloud.createCommonGsonAdapter();
        List<Device> request = new ArrayList<>();
        Device device = new Device();
        device.identifier = deviceId;
        device.pendingSettings = pendingSettings;
        request.add(device);

        cloudApi.updateDeviceSettings(deviceId.toHexString(), gson.toJsonTree(request), InternalEstimoteCloud.wrap(cloudCallback));
    }
}
