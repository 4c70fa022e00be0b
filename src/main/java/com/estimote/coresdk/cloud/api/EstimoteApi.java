/*
 * Declares the cloud's REST calls for Retrofit, which turns each annotated method into an
 * asynchronous HTTP request; the string argument fills the path placeholder and the result arrives
 * through the Callback.
 */
package com.estimote.coresdk.cloud.api;

import com.estimote.coresdk.cloud.model.BeaconInfo;
import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.cloud.model.NearableInfo;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonElement;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.Callback;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.http.Body;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.http.GET;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.http.POST;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.http.Path;

public interface EstimoteApi {

    /**
     * This one segment takes a MAC hex string, a device id hex string or a UUID:major:minor
     * string, depending on the caller.
     */
    @GET("/v1/beacons/{MAC}")
    void beaconDetails(@Path("MAC") String macOrIBeaconStringId, Callback<BeaconInfo> callback);

    @GET("/v1/stickers/{identifier}/info")
    void nearableDetails(@Path("identifier") String identifier, Callback<NearableInfo> callback);

    @GET("/v2/devices/{identifier}")
    void deviceDetails(@Path("identifier") String identifier, Callback<Device> callback);

    /**
     * The body is written as JSON by the adapter's converter and sent alongside the identifier in
     * the path.
     */
    @POST("/v2/devices/{identifier}")
    void updateDeviceSettings(@Path("identifier") String identifier, @Body JsonElement body, Callback<Device> callback);

}
