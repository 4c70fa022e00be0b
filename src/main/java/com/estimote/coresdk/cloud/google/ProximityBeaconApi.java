/*
 * Retrofit service interface whose one call posts the observations as the request body and hands
 * the reply to a callback asynchronously.
 */
package com.estimote.coresdk.cloud.google;

import com.estimote.coresdk.cloud.google.model.Beacons;
import com.estimote.coresdk.cloud.google.model.Observations;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.Callback;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.http.Body;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.http.POST;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.http.Query;

/**
 * Google Proximity Beacon API: looks up the beacons behind observed advertisements.
 */
interface ProximityBeaconApi {

    /**
     * The API key goes in the "key" query parameter, and the void return with a Callback makes the
     * call asynchronous.
     */
    @POST("/beaconinfo:getforobserved")
    void getForObserved(@Body Observations observations, @Query("key") String apiKey, Callback<Beacons> callback);
}
