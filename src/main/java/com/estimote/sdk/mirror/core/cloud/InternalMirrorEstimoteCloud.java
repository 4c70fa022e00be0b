/*
 * Wraps the device cloud's v3 REST endpoints in callback-based methods keyed by the device id's
 * hex string. A lazily created singleton builds one Retrofit adapter whose Gson converter, request
 * interceptor and error handler apply to every call: the interceptor adds the User-Agent plus
 * either a stored cookie or Basic credentials from the SDK's app id and token, and the error
 * handler turns JSON error bodies into EstimoteCloudException. Callbacks are adapted through wrap,
 * which unpacks that exception again; encrypted settings skip Gson and move as raw bytes with an
 * X-Deflated compression flag.
 */
package com.estimote.sdk.mirror.core.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.ApiUtils;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.common.config.EstimoteSDK;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.Gson;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.GsonBuilder;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonElement;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.reflect.TypeToken;
import com.estimote.coresdk.repackaged.okio_v1_3_0.okio.BufferedSource;
import com.estimote.coresdk.repackaged.okio_v1_3_0.okio.ByteString;
import com.estimote.coresdk.repackaged.okio_v1_3_0.okio.Okio;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.Callback;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.ErrorHandler;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.RequestInterceptor;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.ResponseCallback;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.RestAdapter;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.RetrofitError;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.client.Header;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.client.Response;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.converter.GsonConverter;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.mime.TypedByteArray;
import com.estimote.sdk.mirror.core.cloud.model.Data;
import com.estimote.sdk.mirror.core.cloud.model.EncryptedSettings;
import com.estimote.sdk.mirror.core.cloud.model.EncryptionRequest;
import com.estimote.sdk.mirror.core.cloud.model.EncryptionResponse;
import com.estimote.sdk.mirror.core.cloud.model.KeyType;
import com.estimote.sdk.mirror.core.cloud.model.MetaData;
import com.estimote.sdk.mirror.core.cloud.model.SessionKey;
import com.estimote.sdk.mirror.core.connection.Message;
import com.estimote.sdk.mirror.core.connection.bt.protocols.MessageUnpacker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class InternalMirrorEstimoteCloud {

  private final InternalMirrorEstimoteCloudApi api;

  /**
   * Volatile so the double-checked creation in getInstance publishes a fully built instance to
   * other threads.
   */
  private static volatile InternalMirrorEstimoteCloud INSTANCE = null;

  private static final String AUTH_COOKIE_PREF = "auth_cookie";
  private static final String AUTH_USER_PREF = "auth_user";

  public static InternalMirrorEstimoteCloud getInstance() {
    // Fails unless the SDK has been initialized, since the context supplies user agent and
    // preferences.
    Preconditions.checkNotNull(EstimoteSDK.getApplicationContext(),
        "You need to initialize SDK first. EstimoteSDK.initialize(applicationContext, appId, appToken)");
    // Double-checked locking: the unlocked test skips synchronization once created; the locked
    // test stops two racing threads building two instances.
    if (INSTANCE == null) {
      synchronized (InternalEstimoteCloud.class) {
        if (INSTANCE == null) {
          // The endpoint comes from the cloud.url system property, read only at first creation;
          // later changes to it do not affect the cached instance.
          INSTANCE = new InternalMirrorEstimoteCloud(EstimoteSDK.getApplicationContext(),
              System.getProperty("cloud.url", "https://cloud.estimote.com"));
        }
      }
    }
    return INSTANCE;
  }

  /**
   * Package-private, so callers in this package can pass any endpoint; user agent and preferences
   * captured here are reused by the interceptor on every request.
   */
  InternalMirrorEstimoteCloud(final Context context, String endpoint) {
    Gson gson = createGsonAdapter();
    String userAgent = ApiUtils.userAgent(context);
    final SharedPreferences prefs = ApiUtils.getSharedPreferences(context);
    api = new RestAdapter.Builder()
        .setLogLevel(RestAdapter.LogLevel.NONE)
        .setConverter(new GsonConverter(gson))
        .setRequestInterceptor(createCommonRequestInterceptor(userAgent, prefs))
        .setEndpoint(endpoint)
        .setErrorHandler(createErrorHandler())
        .build()
        .create(InternalMirrorEstimoteCloudApi.class);
  }

  /**
   * EncryptionResponse and SessionKey responses arrive inside a data envelope, so V3Deserializer
   * unwraps them before mapping; other types use Gson's default field mapping.
   */
  private Gson createGsonAdapter() {
    return new GsonBuilder()
        .registerTypeAdapter(KeyType.class, new GsonTypeAdapters.KeyTypeAdapter())
        .registerTypeAdapter(EncryptionResponse.class, new V3Deserializer<EncryptionResponse>())
        .registerTypeAdapter(SessionKey.class, new V3Deserializer<SessionKey>())
        .create();
  }

  private ErrorHandler createErrorHandler() {
    return new ErrorHandler() {
      @Override
      public Throwable handleError(RetrofitError cause) {

        try {

          // A missing response or body, an unreadable stream, or a body that is not a JSON object
          // of string values all land in the catch and fall back to the original RetrofitError.
          BufferedSource bufferedSource = Okio.buffer(Okio.source(cause.getResponse().getBody().in()));
          String responseText = bufferedSource.readUtf8();

          Type type = new TypeToken<Map<String, String>>() {}.getType();
          Map<String, String> errorResponse = new Gson().fromJson(responseText, type);
          int status = cause.getResponse() != null ? cause.getResponse().getStatus() : 0;
          // Only a body with a message key becomes an EstimoteCloudException with the HTTP status,
          // e.g. a 404 with {"message":"Not found"} yields status 404 and that text; JSON without
          // the key also falls through.
          if (errorResponse.containsKey("message")) {
            return new EstimoteCloudException(status, errorResponse.get("message"));
          }
        } catch (Exception e) {
          // Ignore
        }
        return cause;
      }
    };
  }

  /**
   * Runs before every request, so the cookie and app credentials are read at call time, not at
   * construction.
   */
  private static RequestInterceptor createCommonRequestInterceptor(final String userAgent,
      final SharedPreferences prefs) {
    return new RequestInterceptor() {
      @Override
      public void intercept(RequestFacade request) {
        request.addHeader("User-Agent", userAgent);

        // A stored auth cookie wins over app credentials; with neither a cookie nor a non-empty
        // app id only the User-Agent is sent. Otherwise HTTP Basic is used: app id and token
        // joined by a colon, UTF-8 encoded and base64'd, so id a and token b give Basic YTpi.
        if (prefs.contains(AUTH_COOKIE_PREF)) {
          request.addHeader("Cookie", prefs.getString(AUTH_COOKIE_PREF, "-"));
        } else if (!TextUtils.isEmpty(EstimoteSDK.getAppId())) {
          // use application id and token
          request.addHeader("Authorization",
              "Basic " + ByteString.encodeUtf8(EstimoteSDK.getAppId() + ":" + EstimoteSDK.getAppToken()).base64());
        }
      }
    };
  }

  public void getSessionKeyForDevice(final DeviceId deviceId, final CloudCallback<SessionKey> callback) {
    api.sessionKey(deviceId.toHexString(), InternalEstimoteCloud.wrap(callback));
  }

  public void encryptDataForDevice(final DeviceId deviceId,
                                   final JsonElement data,
                                   final CloudCallback<EncryptionResponse> callback) {
    api.encryptData(deviceId.toHexString(), data, InternalEstimoteCloud.wrap(callback));
  }

  public void decryptDataFromDevice(final DeviceId deviceId,
                                    final EncryptionRequest request,
                                    final CloudCallback<JsonElement> callback) {
    api.decryptData(deviceId.toHexString(), request, InternalEstimoteCloud.wrap(callback));
  }

  /**
   * Uses a raw ResponseCallback instead of wrap because the body is binary: the bytes are read
   * whole and paired with the compression flag, bypassing the Gson converter.
   */
  public void getEncryptedSettingsForDevice(final DeviceId deviceId,
                                            final CloudCallback<EncryptedSettings> callback) {

    api.getMirrorEncryptedSettings(deviceId.toHexString(), new ResponseCallback() {
      @Override
      public void success(Response response) {

        byte[] rawBytes;

        try {
          rawBytes = getBytesFromInputStream(response.getBody().in());

          boolean isCompressed = isCompressed(response.getHeaders());

          callback.success(new EncryptedSettings(rawBytes, isCompressed));
        } catch (IOException e) {
          // A read failure is reported with code -1, apart from any HTTP status.
          callback.failure(new EstimoteCloudException(-1, "Unable to parse raw bytes from cloud."));
        }
      }

      @Override
      public void failure(RetrofitError error) {
        L.e(error.getMessage());
        // Mirrors the failure handling in wrap.
        if (error.getCause() instanceof EstimoteCloudException) {
          callback.failure((EstimoteCloudException) error.getCause());
        } else {
          callback.failure(new EstimoteCloudException(error));
        }
      }
    });
  }

  public void postEncryptedSettings(final DeviceId deviceId,
                                    Message message,
                                    final CloudCallback<Response> callback) {
    // The upload body is the data of the message returned by removeKeyTypeFromData, but the
    // X-Deflated flag is read from the message passed in.
    Message sendableMessage = new MessageUnpacker().removeKeyTypeFromData(message);

    TypedByteArray body = new TypedByteArray("application/octet-stream", sendableMessage.getData());
    api.postMirrorEncryptedSettings(deviceId.toHexString(), message.isCompressed(), body, wrap(callback));
  }

  public void getSettingsForDevice(final DeviceId deviceId,
      final CloudCallback<MetaData> callback) {
    api.getMirrorSettings(deviceId.toHexString(), InternalEstimoteCloud.wrap(callback));
  }

  public void postSettings(final DeviceId deviceId,
      Data data,
      final CloudCallback<Response> callback) {
    api.postMirrorSettings(deviceId.toHexString(), data, wrap(callback));
  }

  /**
   * Called by the analytics healthcheck event, which ignores the outcome.
   */
  public void getHealthcheck(DeviceId deviceId, CloudCallback<Response> callback) {
    api.healthcheck(deviceId.toHexString(), wrap(callback));
  }

  /**
   * Adapts a CloudCallback to Retrofit's two-argument Callback, dropping the raw Response on
   * success.
   */
  public static <T> Callback<T> wrap(final CloudCallback<T> cloudCallback) {
    return new Callback<T>() {
      @Override
      public void success(T t, Response response) {
        cloudCallback.success(t);
      }

      @Override
      public void failure(RetrofitError error) {
        L.e(error.getMessage());
        // When the error handler returned an EstimoteCloudException, Retrofit delivers it as the
        // cause of a RetrofitError; passing it on unchanged keeps the server's message and status.
        // Any other failure is wrapped whole.
        if (error.getCause() instanceof EstimoteCloudException) {
          cloudCallback.failure((EstimoteCloudException) error.getCause());
        } else {
          cloudCallback.failure(new EstimoteCloudException(error));
        }
      }
    };
  }

  private byte[] getBytesFromInputStream(InputStream is) throws IOException {
    ByteArrayOutputStream os = new ByteArrayOutputStream(0);
    byte[] buffer = new byte[2056];
    int len;
    while ((len = is.read(buffer)) != -1) {
      // A short read leaves stale bytes past len in the buffer, so only the first len bytes are
      // copied and written; e.g. reads of 2056 and 944 bytes append exactly 3000 bytes.
      if (len < 2056) {
        byte[] newBuffer = new byte[len];
        System.arraycopy(buffer, 0, newBuffer, 0, len);
        os.write(newBuffer);
      } else {
        os.write(buffer);
      }
    }
    is.close();
    return os.toByteArray();
  }

  /**
   * Only the first X-Deflated header counts (its name in any case, as HTTP header names go), and
   * only the exact value "true" means compressed; without the header the data is treated as
   * uncompressed.
   */
  private boolean isCompressed(List<Header> headers) {
    for (Header header: headers) {
      if (header.getName() != null && header.getName().equalsIgnoreCase("X-Deflated")) {
        return header.getValue().equals("true");
      }

    }
    return false;
  }
}
