/*
 * Wraps the cloud REST service behind one process-wide object whose methods turn SDK arguments
 * into request paths and JSON bodies and hand results back through CloudCallback. The constructor
 * builds two Retrofit adapters that share one Gson setup, user agent and preferences store; the
 * second one, used only for beacon colours, has its own pool of five HTTP threads. Every request
 * passes through a shared interceptor that sends the stored login cookie or, without one, Basic
 * credentials built from the SDK app id and token. Failures go through a shared error handler that
 * pulls a "message" field from the response body, and wrap turns Retrofit callbacks into
 * CloudCallback ones. Login saves the cookie and user into the shared preferences that the
 * interceptor reads on each later request.
 */
package com.estimote.coresdk.cloud.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.model.BeaconAuthorization;
import com.estimote.coresdk.cloud.model.BeaconExpectedLifetime;
import com.estimote.coresdk.cloud.model.BeaconInfo;
import com.estimote.coresdk.cloud.model.BeaconPublicInfo;
import com.estimote.coresdk.cloud.model.BeaconSecurity;
import com.estimote.coresdk.cloud.model.BroadcastingPower;
import com.estimote.coresdk.cloud.model.BroadcastingScheme;
import com.estimote.coresdk.cloud.model.ChallengeResponse;
import com.estimote.coresdk.cloud.model.Color;
import com.estimote.coresdk.cloud.model.ConditionalBroadcasting;
import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.cloud.model.DeviceFirmware;
import com.estimote.coresdk.cloud.model.DeviceOwner;
import com.estimote.coresdk.cloud.model.DeviceToUpdate;
import com.estimote.coresdk.cloud.model.DeviceV3;
import com.estimote.coresdk.cloud.model.DevicesList;
import com.estimote.coresdk.cloud.model.Event;
import com.estimote.coresdk.cloud.model.EventType;
import com.estimote.coresdk.cloud.model.Firmware;
import com.estimote.coresdk.cloud.model.FirmwareErrorReport;
import com.estimote.coresdk.cloud.model.MeshInfo;
import com.estimote.coresdk.cloud.model.MeshKey;
import com.estimote.coresdk.cloud.model.MeshResponse;
import com.estimote.coresdk.cloud.model.MeshType;
import com.estimote.coresdk.cloud.model.NearableInfo;
import com.estimote.coresdk.cloud.model.NearableMode;
import com.estimote.coresdk.cloud.model.NearableType;
import com.estimote.coresdk.cloud.model.NfcRecordType;
import com.estimote.coresdk.cloud.model.Telemetry;
import com.estimote.coresdk.cloud.model.User;
import com.estimote.coresdk.common.config.EstimoteSDK;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.Gson;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.GsonBuilder;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonElement;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonObject;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonPrimitive;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.reflect.TypeToken;
import com.estimote.coresdk.repackaged.okio_v1_3_0.okio.BufferedSource;
import com.estimote.coresdk.repackaged.okio_v1_3_0.okio.ByteString;
import com.estimote.coresdk.repackaged.okio_v1_3_0.okio.Okio;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.Callback;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.ErrorHandler;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.RequestInterceptor;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.RestAdapter;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.RetrofitError;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.client.Header;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.client.Response;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.converter.GsonConverter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class InternalEstimoteCloud {

  /**
   * Read once, when the class loads; setting the JVM system property "cloud.url" before then sends
   * every request to another base URL.
   */
  public static final String ESTIMOTE_CLOUD_ENDPOINT = System.getProperty("cloud.url", "https://cloud.estimote.com");

  /**
   * Preference keys. The cookie key is what the interceptor and isLoggedIn check; the user key
   * holds the JSON from the last successful login.
   */
  private static final String AUTH_COOKIE_PREF = "auth_cookie";
  private static final String AUTH_USER_PREF = "auth_user";

  /**
   * Volatile so the double-checked locking in getInstance never hands out a half-built instance to
   * another thread.
   */
  private static volatile InternalEstimoteCloud INSTANCE;

  private final InternalEstimoteApi api;
  private final InternalEstimoteApi beaconColorApi;
  private final Context context;

  /**
   * The SDK context check runs on every call, even once the instance exists, so an uninitialised
   * SDK always fails here. The first caller's context and the endpoint constant are fixed for the
   * life of the process.
   */
  public static InternalEstimoteCloud getInstance() {
    Preconditions.checkNotNull(EstimoteSDK.getApplicationContext(), "You need to initialize SDK first. EstimoteSDK.initialize(applicationContext, appId, appToken)");
    if (INSTANCE == null) {
      synchronized (InternalEstimoteCloud.class) {
        if (INSTANCE == null) {
          INSTANCE = new InternalEstimoteCloud(EstimoteSDK.getApplicationContext(), ESTIMOTE_CLOUD_ENDPOINT);
        }
      }
    }

    return INSTANCE;
  }

  /**
   * Protected and endpoint-taking, so a subclass can aim at another server. Both adapters get the
   * same Gson, user agent and preferences, so login state written through one is seen by the
   * other.
   */
  protected InternalEstimoteCloud(Context context, String endpoint) {
    this.context = context;
    Gson gsonConfig = createCommonGsonAdapter();
    String userAgent = ApiUtils.userAgent(context);
    SharedPreferences sharedPreferences = ApiUtils.getSharedPreferences(context);
    RestAdapter restAdapter = buildRestAdapter(endpoint, gsonConfig, userAgent, sharedPreferences);

    api = restAdapter.create(InternalEstimoteApi.class);
    beaconColorApi = buildBeaconColorsRestAdapter(endpoint, gsonConfig, userAgent, sharedPreferences).create(InternalEstimoteApi.class);

  }

  /**
   * Uses a raw Retrofit callback instead of wrap, so failures are always wrapped as a new
   * EstimoteCloudException and are not logged. The password is passed straight to the api call.
   */
  public void login(final String email, String password, final CloudCallback<User> cloudCallback) {
    api.login(email, password, new Callback<User>() {
      @Override
      public void success(User user, Response response) {
        // Each Set-Cookie header is written to the same key, so with several such headers the last
        // one is the one kept and sent later.
        for (Header h : response.getHeaders()) {
          if ("Set-Cookie".equalsIgnoreCase(h.getName())) {

            String value = h.getValue();
            ApiUtils.getSharedPreferences(context).edit()
                .putString(AUTH_COOKIE_PREF, value)
                .commit();

          }
        }
        // Serialised with a plain Gson rather than the common adapter; currentlyLoggedInUser reads
        // it back with a plain Gson too, so both sides match.
        ApiUtils.getSharedPreferences(context).edit()
            .putString(AUTH_USER_PREF, new Gson().toJson(user))
            .commit();
        // Called only after both preference writes have been committed, so a caller can use
        // isLoggedIn inside its success callback.
        cloudCallback.success(user);
      }

      @Override
      public void failure(RetrofitError error) {
        cloudCallback.failure(new EstimoteCloudException(error));
      }
    });
  }

  public void getBeacons(CloudCallback<List<BeaconInfo>> cloudCallback) {
    api.getBeacons(wrap(cloudCallback));
  }

  /**
   * Fetches owned devices page by page and reports one combined list. The list and page counter
   * live per call, so parallel calls do not mix results.
   */
  public void getDevices(final CloudCallback<List<Device>> cloudCallback) {
    final List<Device> allDevices = new ArrayList<>();
    final PageWrapper page = new PageWrapper();

    final CloudCallback<DevicesList> wrapperCallback = new CloudCallback<DevicesList>() {
      @Override
      public void success(DevicesList response) {
        allDevices.addAll(response.devices);

        // Keeps fetching while the server's total exceeds what has been gathered, at most up to
        // page 10. Example: total 250 with 100 per page gives requests for pages 1, 2 and 3; after
        // page 3 the list holds 300 and success fires. An empty page with a larger total keeps
        // requesting until page 10.
        if (response.meta.totalCount.intValue() > allDevices.size() && page.page < 10) {
          page.page++;
          // Passes this same callback again, so each page's devices land in the shared allDevices
          // list and the same page counter advances.
          api.getAllOwnedDevices(page.page, wrap(this));
        } else {
          cloudCallback.success(allDevices);
        }
      }

      @Override
      public void failure(EstimoteCloudException cloudError) {
        cloudCallback.failure(cloudError);
      }
    };

    api.getAllOwnedDevices(1, wrap(wrapperCallback));
  }

  /**
   * Joins the ids into one comma-separated path value; each id is followed by a comma, so two ids
   * give "id1,id2,".
   */
  public void getDevicesWithIds(List<DeviceId> deviceIds, CloudCallback<List<Device>> cloudCallback) {
    StringBuilder idsString = new StringBuilder();
    for (DeviceId id : deviceIds) {
      idsString.append(id.toHexString()).append(",");
    }

    api.getOwnedDevicesWithIds(idsString.toString(), wrap(cloudCallback));
  }

  public void getNearables(final CloudCallback<List<NearableInfo>> cloudCallback) {
    api.getNearables(wrap(cloudCallback));
  }


  public void syncNearable(final DeviceId identifier, final NearableInfo nearable, final CloudCallback<NearableInfo> cloudCallback) {
    api.syncNearable(identifier.toHexString(), nearable, wrap(cloudCallback));
  }


  /**
   * Fails fast on null arguments before any request is made; most other methods here do not check
   * their arguments.
   */
  public void updateBeacon(MacAddress macAddress, BeaconInfo beaconInfo, final CloudCallback<BeaconInfo> cloudCallback) {
    Preconditions.checkNotNull(macAddress, "MAC address cannot be null");
    Preconditions.checkNotNull(beaconInfo, "beaconInfo cannot be null");
    api.updateBeacon(macAddress.toHexString(), beaconInfo, wrap(cloudCallback));
  }

  /**
   * @param security set this to true for security to be enabled
   * @param cloudCallback the response
   */
  public void setBeaconSecurity(MacAddress macAddress, boolean security, CloudCallback<BeaconSecurity> cloudCallback) {
    JsonObject jsonObject = new JsonObject();
    jsonObject.add("security", new JsonPrimitive(security));
    api.setBeaconSecurity(macAddress.toHexString(), jsonObject, wrap(cloudCallback));
  }

  /**
   * Removes only the cookie. The stored user stays, so currentlyLoggedInUser can still return the
   * last user after logout, while isLoggedIn turns false.
   */
  public void logout() {
    ApiUtils.getSharedPreferences(context).edit()
        .remove(AUTH_COOKIE_PREF)
        .commit();
  }

  public boolean isLoggedIn() {
    return isLoggedIn(context);
  }

  /**
   * Login state means only that a cookie is stored; the cookie's age or validity is never checked
   * here.
   */
  public static boolean isLoggedIn(Context context) {
    return ApiUtils.getSharedPreferences(context).contains(AUTH_COOKIE_PREF);
  }

  /**
   * Returns null when nothing has been saved, since Gson yields null for null input.
   */
  public User currentlyLoggedInUser() {
    SharedPreferences preferences = ApiUtils.getSharedPreferences(context);
    String userJson = preferences.getString(AUTH_USER_PREF, null);
    Gson gson = new Gson();
    return gson.fromJson(userJson, User.class);
  }

  /**
   * Static so it works before getInstance. True if a cookie is stored or an app id is set, which
   * are the two cases in which the interceptor adds credentials.
   */
  public static boolean isLoggedInOrUsingAuthToken() {
    return (EstimoteSDK.getApplicationContext() != null && isLoggedIn(EstimoteSDK.getApplicationContext())) || !TextUtils.isEmpty(EstimoteSDK.getAppId());
  }

  public void remindPassword(User pendingUser, CloudCallback<Void> cloudCallback) {
    api.remindPassword(pendingUser, wrap(cloudCallback));
  }

  public void getBeaconBatteryLife(MacAddress macAddress, final CloudCallback<BeaconExpectedLifetime> cloudCallback) {
    api.getBeaconEstimatedLifetime(macAddress.toHexString(), wrap(cloudCallback));
  }

  /**
   * An empty collection answers at once with an empty list and makes no request. Otherwise the ids
   * are joined, for example ["a","b"] becomes "a,b", and sent through the colour adapter.
   */
  public void getBeaconsColor(Collection<String> uids, CloudCallback<List<BeaconPublicInfo>> cb) {
    if (uids.isEmpty()) {
      cb.success(Collections.<BeaconPublicInfo>emptyList());
      return;
    }
    StringBuilder builder = new StringBuilder();
    for (String uid : uids) {
      builder.append(uid).append(",");
    }

    if (builder.length() != 0) {
      // remove trailing comma
      builder.deleteCharAt(builder.length() - 1);
      beaconColorApi.getBeaconsColor(builder.toString(), wrap(cb));
    }
  }

  /**
   * V2 looks firmware up by device id, while V1 below uses the MAC address.
   */
  public void getFirmwareV2(DeviceId identifier, final CloudCallback<DeviceFirmware> cloudCallback) {
    api.getFirmwareV2(identifier.toHexString(), wrap(cloudCallback));
  }

  public void getFirmwareV1(MacAddress macAddress, final CloudCallback<List<Firmware>> cloudCallback) {
    api.getFirmwareV1(macAddress.toHexString(), wrap(cloudCallback));
  }

  public void fetchNearableDetails(String identifier, final CloudCallback<NearableInfo> cc) {
    api.getNearableDetails(identifier, wrap(cc));
  }

  /**
   * Both claimBeacon overloads send the same {"email": identity} body and differ only in whether
   * the path holds a MAC or a device id in hex.
   */
  public void claimBeacon(MacAddress macAddress, String identity, CloudCallback<Void> cloudCallback) {
    JsonObject jsonObject = new JsonObject();
    jsonObject.add("email", new JsonPrimitive(identity));
    api.claimBeacon(macAddress.toHexString(), jsonObject, wrap(cloudCallback));
  }

  public void claimBeacon(DeviceId identifier, String identity, CloudCallback<Void> cloudCallback) {
    JsonObject jsonObject = new JsonObject();
    jsonObject.add("email", new JsonPrimitive(identity));
    api.claimBeacon(identifier.toHexString(), jsonObject, wrap(cloudCallback));
  }

  /**
   * The handshake id is sent as the "challenge" field of the body.
   */
  public void getBeaconAuthorization(MacAddress macAddress, final String handshakeId, CloudCallback<BeaconAuthorization> cloudCallback) {
    JsonObject jsonObject = new JsonObject();
    jsonObject.add("challenge", new JsonPrimitive(handshakeId));
    api.getBeaconAuthorization(macAddress.toHexString(), jsonObject, wrap(cloudCallback));
  }

  /**
   * exchangeChallenges and verifyChallengeResponse send one field each, "beacon_challenge" and
   * "cloud_challenge_response", keyed by device id.
   */
  public void exchangeChallenges(DeviceId deviceId, String challenge, final CloudCallback<ChallengeResponse> cc) {
    JsonObject jsonObject = new JsonObject();
    jsonObject.add("beacon_challenge", new JsonPrimitive(challenge));
    api.exchangeChallenges(deviceId.toHexString(), jsonObject, wrap(cc));
  }

  public void verifyChallengeResponse(DeviceId deviceId, String cloudResponse, final CloudCallback<Void> cc) {
    JsonObject jsonObject = new JsonObject();
    jsonObject.add("cloud_challenge_response", new JsonPrimitive(cloudResponse));
    api.verifyChallengeResponse(deviceId.toHexString(), jsonObject, wrap(cc));
  }

  /**
   * Fire-and-forget: no callback is taken, and the result and any error are dropped.
   */
  public void confirmNewAuthKey(MacAddress macAddress) {
    api.confirmNewAuthKey(macAddress.toHexString(), new Callback<Object>() {
      @Override
      public void success(Object o, Response response) {
        // do nothing
      }

      @Override
      public void failure(RetrofitError error) {
        // errors are ignored
      }
    });
  }

  /**
   * Serialised with the common adapter so fields such as DeviceId, MacAddress and Date use the
   * registered type adapters. The path id comes from the device itself, so device.identifier must
   * be set.
   */
  public void synchronizeDeviceSettings(Device device, final CloudCallback<Device> cc) {
    Gson gson = createCommonGsonAdapter();
    JsonElement jsonElement = gson.toJsonTree(device);
    api.synchronizeDeviceSettings(device.identifier.toHexString(), jsonElement, wrap(cc));
  }

  public void getDeviceSettings(DeviceId deviceId, CloudCallback<Device> cloudCallback) {
    api.getDeviceSettings(deviceId.toHexString(), wrap(cloudCallback));
  }

  public void getLteBeaconSettings(DeviceId deviceId, CloudCallback<DeviceV3> cc) {
    api.getLteBeaconSettings(deviceId.toHexString(), wrap(cc));
  }

  public void getDeviceOwner(DeviceId deviceId, CloudCallback<DeviceOwner> cloudCallback) {
    api.getDeviceOwner(deviceId.toHexString(), wrap(cloudCallback));
  }

  public void sendEvents(DeviceId deviceId, List<FirmwareErrorReport> reports, CloudCallback<Void> cloudCallback) {
    Gson gson = createCommonGsonAdapter();
    JsonElement jsonElement = gson.toJsonTree(reports);
    api.storeErrorReports(deviceId.toHexString(), jsonElement, wrap(cloudCallback));
  }

  /**
   * Takes no callback; success is ignored and a failure is only logged as a warning.
   */
  public void updateTelemetry(List<Telemetry> all) {
    Gson gson = createCommonGsonAdapter();
    JsonElement jsonElement = gson.toJsonTree(all);
    api.updateTelemetry(jsonElement, wrap(new CloudCallback<Void>() {
      @Override
      public void success(Void object) {

      }

      @Override
      public void failure(EstimoteCloudException cloudError) {
        L.w("Unable to send telemetry data " + cloudError.getMessage());
      }
    }));
  }

  public void postAnalyticsEvents(List<Event> eventsList, CloudCallback<Void> cloudCallback) {
    Gson gson = createCommonGsonAdapter();
    JsonElement jsonElement = gson.toJsonTree(eventsList);
    api.postAnalyticsEvents(jsonElement, wrap(cloudCallback));
  }

  /**
   * Uses a raw Retrofit callback and keeps only each entry's identifier, in the server's order; an
   * empty server list gives an empty result.
   */
  public void getAllDeviceIdsThatNeedsUpdate(final CloudCallback<List<DeviceId>> callback) {
    api.getDevicesToUpdate(new Callback<List<DeviceToUpdate>>() {
      @Override
      public void success(List<DeviceToUpdate> s, Response response) {
        List<DeviceId> deviceIds = new ArrayList<>(s.size());
        for (DeviceToUpdate deviceToUpdate : s) {
          deviceIds.add(deviceToUpdate.identifier);
        }
        callback.success(deviceIds);
      }

      @Override
      public void failure(RetrofitError error) {
        callback.failure(new EstimoteCloudException(error));
      }
    });
  }

  /**
   * Builds the request from a new MeshInfo holding only these four fields; the others are left at
   * their defaults.
   */
  public void createMeshNetwork(List<DeviceId> deviceIds, String meshName, Device.Settings settings, MeshType meshType, CloudCallback<MeshInfo> callback) {
    Gson gson = createCommonGsonAdapter();
    MeshInfo meshInfo = new MeshInfo();
    meshInfo.devices = deviceIds;
    meshInfo.name = meshName;
    meshInfo.meshType = meshType;
    meshInfo.settings = settings;
    JsonElement jsonElement = gson.toJsonTree(meshInfo);
    api.createNewMeshNetwork(jsonElement, wrap(callback));
  }

  public void fetchAllMeshNetworks(CloudCallback<List<MeshInfo>> callback) {
    api.meshNetworks(wrap(callback));
  }

  public void fetchMeshNetworkWithId(Integer meshNetworkId, CloudCallback<MeshInfo> callback) {
    api.meshNetworkDetail(meshNetworkId, wrap(callback));
  }

  public void deleteMeshNetwork(String identifier, CloudCallback<MeshInfo> callback) {
    api.deleteMeshNetwork(identifier, wrap(callback));
  }

  /**
   * Adding and removing send the same body, a MeshInfo whose only set field is the device list;
   * the mesh id goes in the path.
   */
  public void addDevicesToMesh(List<DeviceId> devices, Integer meshNetworkId, CloudCallback<MeshResponse> callback) {
    Preconditions.checkNotNull(devices, "Devices list must not be null.");
    Gson gson = createCommonGsonAdapter();
    MeshInfo meshInfo = new MeshInfo();
    meshInfo.devices = devices;
    JsonElement jsonElement = gson.toJsonTree(meshInfo);
    api.addDevicesToMesh(jsonElement, meshNetworkId, wrap(callback));
  }

  public void removeDevicesFromMesh(List<DeviceId> devices, Integer meshNetworkId, CloudCallback<MeshResponse> callback) {
    Preconditions.checkNotNull(devices, "Devices list must not be null.");
    Gson gson = createCommonGsonAdapter();
    MeshInfo meshInfo = new MeshInfo();
    meshInfo.devices = devices;
    JsonElement jsonElement = gson.toJsonTree(meshInfo);
    api.removeDevicesFromMesh(jsonElement, meshNetworkId, wrap(callback));
  }

  /**
   * The network string is sent as the key field of a MeshKey body, while the device id passed as
   * key goes into the path.
   */
  public void encryptMeshKey(DeviceId key, final String network, CloudCallback<MeshKey> callback) {
    Gson gson = createCommonGsonAdapter();
    MeshKey meshKey = new MeshKey();
    meshKey.key = network;
    JsonElement jsonElement = gson.toJsonTree(meshKey);
    api.encryptMeshKey(jsonElement, key.toHexString(), wrap(callback));
  }

  /**
   * Sends a body like {"commands":["START_UWB_RANGING"]}, from MeshCommands' one list field.
   */
  public void createStartUwbRangingCommandForMesh(Integer meshNetworkId, CloudCallback<Void> callback) {
    Gson gson = createCommonGsonAdapter();
    MeshCommands mesh = new MeshCommands("START_UWB_RANGING");
    JsonElement element = gson.toJsonTree(mesh);
    api.createMeshCommands(meshNetworkId, element, wrap(callback));
  }

  public void enableAssetTrackingForNetworkIdentifier(Integer meshNetworkId, CloudCallback<Void> callback) {
    Gson gson = createCommonGsonAdapter();
    // One advertiser setting under the "mesh" group turns nearables scanning on for the whole
    // network.
    final MeshSettings meshSettings = new MeshSettings.Builder().withAdvertiserSetting("mesh", "nearables_scan_enabled", true).build();
    JsonElement element = gson.toJsonTree(meshSettings);
    api.createMeshSettings(meshNetworkId, element, wrap(callback));
  }

  public void createPrepareNearablesScanReportCommandForMesh(Integer meshNetworkId, CloudCallback<Void> callback) {
    Gson gson = createCommonGsonAdapter();
    MeshCommands mesh = new MeshCommands("PREPARE_NEARABLES_SCAN_REPORT");
    JsonElement element = gson.toJsonTree(mesh);
    api.createMeshCommands(meshNetworkId, element, wrap(callback));
  }

  /**
   * Builds one lookup key as upper-case UUID, major and minor joined by colons; major 1 and minor
   * 2 give "<UUID>:1:2". The builder's capacity of 30 is only a starting size and grows as needed.
   */
  public void resolveSecureUuid(UUID proximityUuid, int major, int minor, CloudCallback<BeaconInfo> callback) {
    StringBuilder uuidMajorMinor = new StringBuilder(30)
        .append(proximityUuid.toString().toUpperCase())
        .append(":")
        .append(major)
        .append(":")
        .append(minor);
    api.resolveSecureUuid(uuidMajorMinor.toString(), wrap(callback));
  }

  /**
   * Callbacks run on Retrofit's default executors; only the colour adapter below sets its own.
   */
  private RestAdapter buildRestAdapter(String endpoint, Gson gson, String userAgent, SharedPreferences sharedPreferences) {
    return new RestAdapter.Builder()
        .setLogLevel(logLevel())
        .setConverter(new GsonConverter(gson))
        .setRequestInterceptor(createCommonRequestInterceptor(userAgent, sharedPreferences))
        .setErrorHandler(createErrorHandler())
        .setEndpoint(endpoint)
        .build();
  }

  /**
   * Same setup as buildRestAdapter apart from the executors, so colour lookups run on five
   * dedicated HTTP threads and are not held up by other calls.
   */
  private RestAdapter buildBeaconColorsRestAdapter(String endpoint, Gson gson, String userAgent, SharedPreferences sharedPreferences) {
    return new RestAdapter.Builder()
        .setLogLevel(logLevel())
        .setExecutors(Executors.newFixedThreadPool(5), null) // this will return a callback execute on a different thread
        .setConverter(new GsonConverter(gson))
        .setRequestInterceptor(createCommonRequestInterceptor(userAgent, sharedPreferences))
        .setErrorHandler(createErrorHandler())
        .setEndpoint(endpoint)
        .build();
  }

  /**
   * Turns an HTTP error into an EstimoteCloudException carrying the status and the server's
   * "message" text when the body is a JSON object of strings. Any exception on the way, such as no
   * response, an unreadable or non-JSON body, or a map without "message", leaves the original
   * RetrofitError as the result.
   */
  private ErrorHandler createErrorHandler() {
    return new ErrorHandler() {
      @Override
      public Throwable handleError(RetrofitError cause) {
        try {
          BufferedSource bodyBuffer = Okio.buffer(Okio.source(cause.getResponse().getBody().in()));
          String body = bodyBuffer.readUtf8();
          Type mapType = new TypeToken<Map<String, String>>() {
          }.getType();
          Map<String, String> errorResponse = new Gson().fromJson(body, mapType);
          // The status falls back to 0 without a response, although the body read above already
          // needs a response to be present.
          int statusCode = cause.getResponse() != null ? cause.getResponse().getStatus() : 0;
          if (errorResponse.containsKey("message")) {
            return new EstimoteCloudException(statusCode, errorResponse.get("message"));
          }
        } catch (Exception ignore) {
        }

        return cause;
      }
    };
  }

  /**
   * Builds a new Gson on each call; request methods call it once per request. Without these
   * adapters, types such as DeviceId, UUID and Date would be serialised by Gson's default
   * reflection.
   */
  public static Gson createCommonGsonAdapter() {
    return new GsonBuilder()
        .registerTypeAdapter(MacAddress.class, new GsonTypeAdapters.MacAddressTypeAdapter())
        .registerTypeAdapter(DeviceId.class, new GsonTypeAdapters.DeviceIdTypeAdapter())
        .registerTypeAdapter(BroadcastingScheme.class, new GsonTypeAdapters.BroadcastingSchemeTypeAdapter())
        .registerTypeAdapter(Color.class, new GsonTypeAdapters.ColorTypeAdapter())
        .registerTypeAdapter(BroadcastingPower.class, new GsonTypeAdapters.BroadcastingPowerTypeAdapter())
        .registerTypeAdapter(ConditionalBroadcasting.class, new GsonTypeAdapters.ConditionalBroadcastingTypeAdapter())
        .registerTypeAdapter(NearableType.class, new GsonTypeAdapters.NearableCategoryTypeAdapter())
        .registerTypeAdapter(Date.class, new GsonTypeAdapters.DateTypeAdapter())
        .registerTypeAdapter(EventType.class, new GsonTypeAdapters.AnalyticsEventTypeAdapter())
        .registerTypeAdapter(UUID.class, new GsonTypeAdapters.UuidTypeAdapter())
        .registerTypeAdapter(NearableMode.class, new GsonTypeAdapters.NearableModeTypeAdapter())
        .registerTypeAdapter(NfcRecordType.class, new GsonTypeAdapters.RecordTypeAdapter())
        .registerTypeAdapter(MeshType.class, new GsonTypeAdapters.MeshTypeAdapter())
        .create();
  }

  /**
   * Runs on every request, so logging in or out changes the headers of the next request made by
   * either adapter.
   */
  public static RequestInterceptor createCommonRequestInterceptor(final String userAgent, final SharedPreferences sharedPreferences) {
    return new RequestInterceptor() {
      @Override
      public void intercept(RequestFacade request) {
        request.addHeader("Accept", "application/json");
        request.addHeader("User-Agent", userAgent);
        // A stored cookie takes priority. Only without one is Basic auth sent, with
        // "appId:appToken" encoded as UTF-8 and then base64. With neither, no credentials are
        // added.
        if (sharedPreferences.contains(AUTH_COOKIE_PREF)) {
          request.addHeader("Cookie", sharedPreferences.getString(AUTH_COOKIE_PREF, "-"));
        } else if (!TextUtils.isEmpty(EstimoteSDK.getAppId())) {
          request.addHeader("Authorization", "Basic " + ByteString.encodeUtf8(EstimoteSDK.getAppId() + ":" + EstimoteSDK.getAppToken()).base64());
        }
      }
    };
  }

  /**
   * Fixed at NONE, so neither adapter logs HTTP traffic.
   */
  private static RestAdapter.LogLevel logLevel() {
    return RestAdapter.LogLevel.NONE;
  }

  /**
   * Adapts a CloudCallback to Retrofit's callback and drops the raw Response. Every failure is
   * logged as an error first.
   */
  public static <T> Callback<T> wrap(final CloudCallback<T> cloudCallback) {
    return new Callback<T>() {
      @Override
      public void success(T t, Response response) {
        cloudCallback.success(t);
      }

      @Override
      public void failure(RetrofitError cause) {
        L.e(cause.getMessage());
        // An EstimoteCloudException built by the error handler arrives as the RetrofitError's
        // cause and is passed on unchanged, keeping the server message and status. Any other
        // failure is wrapped around the whole RetrofitError.
        if (cause.getCause() instanceof EstimoteCloudException) {
          cloudCallback.failure(((EstimoteCloudException) cause.getCause()));
        } else {
          cloudCallback.failure(new EstimoteCloudException(cause));
        }
      }
    };
  }

  /**
   * A mutable holder because the anonymous callback in getDevices can only capture final locals,
   * yet must move to the next page. It starts at 1 to match the first request.
   */
  private static class PageWrapper {
    int page = 1;
  }

  /**
   * Gson writes the list under its field name, so the body takes the form {"commands":[...]}.
   */
  static class MeshCommands {
    public final List<String> commands;

    public MeshCommands(String... command) {
      // A fixed-size list backed by the varargs array; one argument gives a one-element list.
      this.commands = Arrays.asList(command);
    }
  }
}
