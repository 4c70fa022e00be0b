/*
 * Declares the cloud's v3 device endpoints as an asynchronous Retrofit interface: each method
 * returns void and reports through its callback, and each path takes the caller's device id as the
 * {id} segment.
 */
package com.estimote.sdk.mirror.core.cloud;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonElement;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.Callback;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.ResponseCallback;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.client.Response;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.http.Body;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.http.GET;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.http.Header;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.http.Headers;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.http.POST;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.http.Path;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.mime.TypedInput;
import com.estimote.sdk.mirror.core.cloud.model.Data;
import com.estimote.sdk.mirror.core.cloud.model.EncryptionRequest;
import com.estimote.sdk.mirror.core.cloud.model.EncryptionResponse;
import com.estimote.sdk.mirror.core.cloud.model.MetaData;
import com.estimote.sdk.mirror.core.cloud.model.SessionKey;

interface InternalMirrorEstimoteCloudApi {
  /**
   * The response is a data envelope that V3Deserializer unwraps into SessionKey.
   */
  @GET("/v3/devices/{id}/session_key")
  @Headers("Accept: application/json")
  void sessionKey(@Path("id") String id,
      Callback<SessionKey> callback);

  @GET("/v3/devices/{id}/healthcheck")
  @Headers("Accept: application/json")
  void healthcheck(@Path("id") String id,
      Callback<Response> callback);

  /**
   * Sends raw bytes; Retrofit renders the boolean as an X-Deflated value of true or false, the
   * same text isCompressed checks when settings are read back.
   */
  @Headers({
      "Content-type: application/octet-stream",
      "Accept: application/octet-stream"
  })
  @POST("/v3/devices/{id}")
  void postMirrorEncryptedSettings(@Path("id") String id,
      @Header("X-Deflated") boolean isDataCompressed,
      @Body TypedInput bytes,
      Callback<Response> callback);

  /**
   * Same URL as getMirrorSettings below; only the Accept header differs, selecting the encrypted
   * binary form, and the ResponseCallback gets the body unconverted.
   */
  @GET("/v3/devices/{id}")
  @Headers("Accept: application/octet-stream")
  void getMirrorEncryptedSettings(@Path("id") String id,
      ResponseCallback responseCallback);

  /**
   * Accepting JSON returns the plain settings, which Gson converts to MetaData.
   */
  @GET("/v3/devices/{id}")
  @Headers("Accept: application/json")
  void getMirrorSettings(@Path("id") String id,
      Callback<MetaData> callback);

  /**
   * Shares its URL with the binary upload above, told apart by a Gson-serialized JSON body.
   */
  @Headers("Accept: application/json")
  @POST("/v3/devices/{id}") void postMirrorSettings(@Path("id") String id,
      @Body Data metaData,
      Callback<Response> callback);

  @Headers("Accept: application/json")
  @POST("/v3/devices/{id}/encrypt_data") void encryptData(@Path("id") String deviceId,
      @Body JsonElement data,
      Callback<EncryptionResponse> callback);

  @Headers("Accept: application/json")
  @POST("/v3/devices/{id}/decrypt_data") void decryptData(@Path("id") String deviceId,
      @Body EncryptionRequest data,
      Callback<JsonElement> callback);
}
