/*
 * Queries Google's Proximity Beacon service for beacons matching an observed Eddystone-EID frame.
 * A lazily built singleton holds a Retrofit client whose interceptor adds a UTF-8 JSON
 * Content-Type header to every request. getForObserved wraps the frame's EID in an Observations
 * body and sends it with the SDK's Google API key. The SDK's application context and Google API
 * key must both be set before getInstance is called.
 */
package com.estimote.coresdk.cloud.google;

import android.content.Context;

import com.estimote.coresdk.cloud.google.model.AdvertisedId;
import com.estimote.coresdk.cloud.google.model.Beacons;
import com.estimote.coresdk.cloud.google.model.GoogleType;
import com.estimote.coresdk.cloud.google.model.Observations;
import com.estimote.coresdk.cloud.internal.GsonTypeAdapters;
import com.estimote.coresdk.common.config.EstimoteSDK;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.recognition.packets.EddystoneEIDFrame;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.Gson;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.GsonBuilder;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.Callback;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.RequestInterceptor;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.RestAdapter;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.converter.GsonConverter;

import java.util.ArrayList;

public class ProximityBeaconCloud {
    private static final String ENDPOINT = "https://proximitybeacon.googleapis.com/v1beta1/";
    /**
     * Wildcard sent as namespacedTypes so that matches from any namespace are returned.
     */
    private final static String NAMESPACE_TYPES = "*";

    private static volatile ProximityBeaconCloud INSTANCE;
    private final ProximityBeaconApi cloudApi;

    public static ProximityBeaconCloud getInstance() {
        Preconditions.checkNotNull(
                EstimoteSDK.getApplicationContext(),
                "You need to initialize SDK first. EstimoteSDK.initialize(applicationContext, appId, appToken)"
        );

        // Both preconditions run on every call, not only when the instance is first built.
        Preconditions.checkNotNull(
                EstimoteSDK.getGoogleApiKey(),
                "You need to initialize Google API Key first. EstimoteSDK.setGoogleApiKey(key)"
        );

        // Double-checked locking: the volatile field lets readers skip the lock once it is set,
        // and the second null check stops two threads from each building a client.
        if (INSTANCE == null) {
            synchronized (ProximityBeaconCloud.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ProximityBeaconCloud(EstimoteSDK.getApplicationContext());
                }
            }
        }

        return INSTANCE;
    }

    private ProximityBeaconCloud(Context context) {
        cloudApi = new RestAdapter.Builder()
                .setConverter(new GsonConverter(createCommonGsonAdapter()))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("Content-Type", "application/json; charset=utf-8");
                    }
                })
                .setEndpoint(ENDPOINT)
                .build()
                .create(ProximityBeaconApi.class);
    }

    /**
     * Retrieves details of beacons matching the observed Eddystone-EID frame,
     * for all namespaced types.
     *
     * @param eddystoneEIDFrame observed Eddystone frame
     * @param callback object to handle request's lifecycle and result
     */
    public void getForObserved(EddystoneEIDFrame eddystoneEIDFrame, Callback<Beacons> callback) {
        Observations observations = new Observations();
        // The body holds exactly one observation, built from the given frame.
        observations.observations = new ArrayList<>();
        Observations.Observation observation = new Observations.Observation();
        observation.advertisedId = new AdvertisedId();
        // The EID goes out base64-encoded in the advertisedId.id field.
        observation.advertisedId.id = eddystoneEIDFrame.eid.base64();
        observation.advertisedId.type = GoogleType.EDDYSTONE_EID;
        observations.observations.add(observation);
        observations.namespacedTypes = NAMESPACE_TYPES;

        // The API key is read again here rather than cached, so a key set after getInstance
        // applies to later requests.
        cloudApi.getForObserved(observations, EstimoteSDK.getGoogleApiKey(), callback);
    }

    /**
     * HTML escaping is off so characters such as '=' in base64 IDs are written as is, not as
     * unicode escapes, and GoogleType values are serialized through their own adapter.
     */
    public static Gson createCommonGsonAdapter() {
        return new GsonBuilder()
                .disableHtmlEscaping()
                .registerTypeAdapter(GoogleType.class, new GsonTypeAdapters.GoogleTypeAdapter())
                .create();
    }
}
