/*
 * Declares the cloud HTTP calls as a Retrofit 1.9 interface, grouped by API version prefix.
 * Retrofit builds the implementation at runtime by reading each method's annotations: the verb,
 * the relative path, how parameters bind to path, query, form or body, and any fixed headers.
 * Every call is asynchronous, and the trailing Callback receives either the Gson-deserialized
 * response or a failure. The nested DeleteWithBody annotation exists so that mesh device removal
 * can send a JSON body with a DELETE.
 */
package com.estimote.coresdk.cloud.internal;

import com.estimote.coresdk.cloud.model.BeaconAuthorization;
import com.estimote.coresdk.cloud.model.BeaconExpectedLifetime;
import com.estimote.coresdk.cloud.model.BeaconInfo;
import com.estimote.coresdk.cloud.model.BeaconPublicInfo;
import com.estimote.coresdk.cloud.model.BeaconSecurity;
import com.estimote.coresdk.cloud.model.ChallengeResponse;
import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.cloud.model.DeviceFirmware;
import com.estimote.coresdk.cloud.model.DeviceOwner;
import com.estimote.coresdk.cloud.model.DeviceToUpdate;
import com.estimote.coresdk.cloud.model.DeviceV3;
import com.estimote.coresdk.cloud.model.DevicesList;
import com.estimote.coresdk.cloud.model.Firmware;
import com.estimote.coresdk.cloud.model.MeshInfo;
import com.estimote.coresdk.cloud.model.MeshKey;
import com.estimote.coresdk.cloud.model.MeshResponse;
import com.estimote.coresdk.cloud.model.NearableInfo;
import com.estimote.coresdk.cloud.model.User;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonElement;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonObject;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.Callback;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.http.Body;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.http.DELETE;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.http.Field;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.http.FormUrlEncoded;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.http.GET;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.http.Headers;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.http.PATCH;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.http.POST;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.http.PUT;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.http.Path;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.http.Query;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.http.RestMethod;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;

public interface InternalEstimoteApi {

    @POST("/v1/login") @FormUrlEncoded
    public void login(@Field("username") String name,
                      @Field("password") String password,
                      Callback<User> response);

    /**
     * A Void callback means only success or failure is reported and no response body is parsed.
     */
    @POST("/v1/reset_password")
    @Headers("Content-type: application/json; charset=utf-8")
    public void remindPassword(@Body User user, Callback<Void> response);

    // Analytics API

    @POST("/v1/analytics/track")
    @Headers("Content-type: application/json; charset=utf-8")
    public void postAnalyticsEvents(@Body JsonElement json, Callback<Void> response);

    // Telemetry API

    @POST("/v1/telemetry")
    @Headers("Content-type: application/json; charset=utf-8")
    public void updateTelemetry(@Body JsonElement json, Callback<Void> response);


    // Beacon API

    @GET("/v1/beacons")
    public void getBeacons(Callback<List<BeaconInfo>> response);

    /**
     * Retrofit substitutes mac into {MAC} and URL-encodes it by default. The BeaconInfo body is
     * serialized as JSON, and the server's version comes back in the callback.
     */
    @PUT("/v1/beacons/{MAC}")
    @Headers("Content-type: application/json; charset=utf-8")
    public void updateBeacon(@Path("MAC") String mac, @Body BeaconInfo info, Callback<BeaconInfo> response);

    /**
     * Read-only lookup keyed by the same {MAC} path segment as the other beacon calls.
     */
    @GET("/v1/beacons/{MAC}/estimated_lifetime")
    public void getBeaconEstimatedLifetime(@Path("MAC") String mac, Callback<BeaconExpectedLifetime> response);

    /**
     * The claim payload is a free-form JsonObject, so its fields are chosen by the caller rather
     * than by a model class.
     */
    @POST("/v1/beacons/{MAC}/claim")
    @Headers("Content-type: application/json; charset=utf-8")
    public void claimBeacon(@Path("MAC") String mac, @Body JsonObject data, Callback<Void> response);

    /**
     * The fixed fields=color query written in the path is kept, and the ids value is appended as a
     * second parameter. The caller must join several ids into one comma-separated string.
     */
    @GET("/v1/beacons/public_info?fields=color")
    public void getBeaconsColor(@Query("ids") String csv_secureIds, Callback<List<BeaconPublicInfo>> response);


    /**
     * This is a POST even though the name reads as a getter, because the request data travels in
     * the JSON body.
     */
    @POST("/v1/beacons/{MAC}/authorize")
    @Headers("Content-type: application/json; charset=utf-8")
    public void getBeaconAuthorization(@Path("MAC") String mac, @Body JsonObject data, Callback<BeaconAuthorization> response);

    @POST("/v1/beacons/{MAC}/confirm_new_key")
    @Headers("Content-type: application/json; charset=utf-8")
    public void confirmNewAuthKey(@Path("MAC") String mac, Callback<Object> response);

    /**
     * Posts security settings for one beacon and returns the resulting BeaconSecurity.
     */
    @POST("/v1/beacons/{MAC}/security")
    @Headers("Content-type: application/json; charset=utf-8")
    public void setBeaconSecurity(@Path("MAC") String mac, @Body JsonObject json, Callback<BeaconSecurity> response);

    /**
     * encode = false inserts secureUuid into the path exactly as given, so reserved characters in
     * it are not escaped.
     */
    @GET("/v1/beacons/{id}")
    public void resolveSecureUuid(@Path(value = "id", encode = false) String secureUuid, Callback<BeaconInfo> response);

    // Firmware API

    @GET("/v1/firmwares")
    public void getFirmwareV1(@Query("mac") String mac, Callback<List<Firmware>> response);

    /**
     * Addresses the device in the path and yields a single DeviceFirmware, whereas getFirmwareV1
     * passes the MAC as a query and yields a list.
     */
    @GET("/v1/devices/{MAC}/newest_firmware")
    public void getFirmwareV2(@Path("MAC") String mac, Callback<DeviceFirmware> response);

    // Device API

    @GET("/v2/devices")
    public void getOwnedDevices(Callback<List<Device>> response);

    /**
     * Same endpoint as getOwnedDevices, narrowed by an ids query parameter.
     */
    @GET("/v2/devices")
    public void getOwnedDevicesWithIds(@Query("ids") String ids, Callback<List<Device>> response);

    @GET("/v2/devices/{identifier}")
    public void getDeviceSettings(@Path("identifier") String identifier, Callback<Device> response);

    /**
     * No content-type header is fixed here, so the body's media type comes from the configured
     * converter.
     */
    @POST("/v2/devices/{identifier}")
    public void synchronizeDeviceSettings(@Path("identifier") String identifier,
                                        @Body JsonElement data,
                                        Callback<Device> response);

    /**
     * Sends the settings for several devices in one JSON element to the collection endpoint.
     */
    @POST("/v2/devices")
    public void synchronizeMultipleDevicesSettings(@Body JsonElement data,
                                          Callback<Device> response);
    /**
     * Returns the list of devices the server reports as having pending updates.
     */
    @GET("/v2/devices/updates")
    public void getDevicesToUpdate(Callback<List<DeviceToUpdate>> response);

    // Mesh network API

    @GET("/v2/mesh")
    public void meshNetworks(Callback<List<MeshInfo>> response);

    /**
     * Retrofit converts the Integer to text for the {identifier} segment.
     */
    @GET("/v2/mesh/{identifier}")
    public void meshNetworkDetail(@Path("identifier") Integer identifier, Callback<MeshInfo> info);

    /**
     * Creates a mesh from a caller-built JSON element and returns the created MeshInfo.
     */
    @POST("/v2/mesh")
    public void createNewMeshNetwork(@Body JsonElement data, Callback<MeshInfo> info);

    /**
     * Here the mesh identifier is passed as a String, while the other mesh calls take an Integer.
     */
    @DELETE("/v2/mesh/{identifier}")
    public void deleteMeshNetwork(@Path("identifier") String identifier, Callback<MeshInfo> info);

    /**
     * Parameter order does not matter to Retrofit, because the annotations, not the positions,
     * decide where each argument goes.
     */
    @POST("/v2/mesh/encryption/{identifier}")
    public void encryptMeshKey(@Body JsonElement data,
                               @Path("identifier") String identifier,
                               Callback<MeshKey> encryption);

    /**
     * Device list in the body, mesh id in the path; the same shape is used by
     * removeDevicesFromMesh.
     */
    @POST("/v2/mesh/{id}/devices")
    public void addDevicesToMesh(@Body JsonElement data,
                          @Path("id") Integer identifier,
                          Callback<MeshResponse> response);

    @DeleteWithBody("/v2/mesh/{id}/devices")
    public void removeDevicesFromMesh(@Body JsonElement data,
                                      @Path("id") Integer identifier,
                                      Callback<MeshResponse> response);


    @Headers("Content-type: application/json; charset=utf-8")
    @POST("/v1/devices/{MAC}/auth/exchange_challenges")
    void exchangeChallenges(@Path("MAC") String mac, @Body JsonObject jsonElement,
                            Callback<ChallengeResponse> callBack);

    /**
     * Posts the caller's challenge response for the device; a Void callback reports only whether
     * the server accepted it.
     */
    @Headers("Content-type: application/json; charset=utf-8")
    @POST("/v1/devices/{MAC}/auth/verify_challenge_response")
    void verifyChallengeResponse(@Path("MAC") String mac, @Body JsonObject jsonElement,
                                 Callback<Void> callBack);

    // Nearable API

    @GET("/v1/stickers")
    public void getNearables(Callback<List<NearableInfo>> response);

    /**
     * Fetches one sticker by identifier, the same type that getNearables returns as a list.
     */
    @GET("/v1/stickers/{identifier}")
    public void getNearableDetails(@Path("identifier") String identifier, Callback<NearableInfo> response);

    /**
     * PATCH sends the NearableInfo as JSON, and the server's merged result comes back.
     */
    @Headers("Content-type: application/json; charset=utf-8")
    @PATCH("/v1/stickers/{identifier}")
    public void syncNearable(@Path("identifier") String identifier,
                             @Body NearableInfo nearableInfo,
                             Callback<NearableInfo> response);

    // Mesh v3 API

    @POST("/v3/mesh/{meshId}/commands")
    void createMeshCommands(@Path("meshId") Integer meshId,
                                  @Body JsonElement body,
                                  Callback<Void> callBack);

    /**
     * Same path and body shape as createMeshCommands, but targets the settings sub-resource.
     */
    @POST("/v3/mesh/{meshId}/settings")
    void createMeshSettings(@Path("meshId") Integer meshId,
                                  @Body JsonElement body,
                                  Callback<Void> callBack);

    // Device v3 API

    @GET("/v3/devices/{identifier}?embed=iot_app")
    public void getLteBeaconSettings(@Path("identifier") String identifier, Callback<DeviceV3> response);

    /**
     * The page is a primitive int, so it is always sent. The caller walks the pages through
     * DevicesList responses.
     */
    @GET("/v3/devices")
    public void getAllOwnedDevices(@Query("page") int page, Callback<DevicesList> response);

    /**
     * Resolves the owner record for one device by identifier.
     */
    @GET("/v3/devices/{identifier}/owner")
    public void getDeviceOwner(@Path("identifier") String identifier, Callback<DeviceOwner> response);

    /**
     * Sits under the v1 prefix despite the v3 section heading.
     */
    @POST("/v1/devices/{identifier}/reports")
    public void storeErrorReports(@Path("identifier") String identifier,
                            @Body JsonElement data,
                            Callback<Void> response);





    // DELETE request method that is allowed to carry a @Body
    @RestMethod(value = "DELETE", hasBody = true)
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Documented
    @interface DeleteWithBody {
        String value();
    }
}
