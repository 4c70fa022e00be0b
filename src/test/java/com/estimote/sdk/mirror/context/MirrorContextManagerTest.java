/*
 * Drives MirrorContextManager.display end to end: the request goes through a bound
 * MirrorContextService, the Mirror is found by its advertisement, and the dictionary is written to
 * it over Bluetooth. setUp resets ScanningGraph, initializes EstimoteSDK, starts a cloud that
 * allows that same app, stores a device record and key under ID, and registers the service's
 * binder before any display; stopCloud closes the cloud after each test. Answers arrive on the
 * main looper, so tests poll with await until the Displayed callback holds a device or a failure.
 */
package com.estimote.sdk.mirror.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import com.estimote.coresdk.common.config.EstimoteSDK;
import com.estimote.scanning_plugin.dagger.ScanningGraph;
import com.estimote.sdk.mirror.context.internal.MirrorContextService;
import com.estimote.sdk.mirror.context.predicates.ZonePredicate;
import com.estimote.sdk.mirror.core.common.exception.MirrorException;
import com.estimote.sdk.mirror.core.common.exception.MirrorTemplateException;
import com.estimote.sdk.mirror.core.connection.Dictionary;
import com.estimote.sdk.mirror.core.connection.MirrorDevice;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.Map;
import java.util.function.BooleanSupplier;
import local.stubs.cloud.CloudStandIn;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.bluetooth.Mirror;

/** Display requests through the bound MirrorContextService to the Mirror stand-in, found by scanning. */
@RunWith(RobolectricTestRunner.class)
public class MirrorContextManagerTest {
  /**
   * Each Mirror below is built from these three values, and the cloud records in setUp are stored
   * under the same ID and key.
   */
  private static final String MAC = "D4:7A:3F:00:00:0B";
  private static final String ID = "0123456789abcdef0123456789abcdef";
  private static final String DEVICE_KEY = "000102030405060708090a0b0c0d0e0f";

  private final Application application = RuntimeEnvironment.getApplication();
  private CloudStandIn cloud;

  @Before
  public void setUp() throws Exception {
    ScanningGraph.reset();
    EstimoteSDK.initialize(application, "mirror-app", "mirror-token");
    // Allows exactly the app id and token that EstimoteSDK was initialized with above.
    cloud = CloudStandIn.atSetting("ann@example.com", "secret").allowApp("mirror-app", "mirror-token");
    cloud.put("devices", ID, json("{\"identifier\":\"" + ID + "\"}"));
    cloud.put("keys", ID, json("{\"key\":\"" + DEVICE_KEY + "\"}"));
    // what the system does on bind: create the service and hand its binder to the caller
    MirrorContextService service = Robolectric.buildService(MirrorContextService.class).create().get();
    // Registered before any display so the manager's bind is answered by this service instance.
    shadowOf(application).setComponentNameAndServiceForBindService(
        new ComponentName(application, MirrorContextService.class), service.onBind(new Intent()));
  }

  @After
  public void stopCloud() {
    cloud.close();
  }

  @Test
  public void dictionaryReachesTheMirrorInRangeAndCancelEndsTheRequest() throws Exception {
    Mirror mirror = new Mirror(MAC, ID, DEVICE_KEY, false);
    mirror.advertise(-90); // about 20 m away: not in the near zone
    Displayed displayed = new Displayed();

    DataHandle handle = MirrorContextManager.createMirrorContextManager(application)
        .display(distanceDemo(), new ZonePredicate(Zone.NEAR), false, displayed);
    // Idling once while the Mirror is far away shows no connection is made outside the near zone;
    // the display completes only after it advertises at -60.
    idle();
    assertFalse(mirror.isConnected());
    mirror.advertise(-60);
    await(() -> displayed.device != null);

    // ID is lower case, so the device id's hex form is lower-cased before comparing.
    assertEquals(ID, displayed.device.deviceId.toHexString().toLowerCase());
    Map<String, Object> shown = mirror.dictionaries().get(0);
    assertEquals("estimote/distance", shown.get("template"));
    assertEquals("near", shown.get("zone"));
    // The dictionary the Mirror receives also carries the app's package name under app_id.
    assertEquals(application.getPackageName(), shown.get("app_id"));
    // cancel() must end the request by disconnecting, without reporting a failure.
    handle.cancel();
    await(() -> !mirror.isConnected());
    assertNull(displayed.failure);
  }

  @Test
  public void withAccessControlTheDictionaryGoesEncryptedUnderTheCloudsSessionKey() throws Exception {
    Mirror mirror = new Mirror(MAC, ID, DEVICE_KEY, true);
    mirror.advertise(-60);
    Displayed displayed = new Displayed();

    MirrorContextManager.createMirrorContextManager(application).display(distanceDemo(), Zone.NEAR, displayed);
    await(() -> displayed.device != null);

    assertEquals("near", mirror.dictionaries().get(0).get("zone"));
    // The Mirror's session key must equal the one the cloud holds under session_keys for this ID.
    assertEquals(cloud.get("session_keys", ID).get("key").getAsString(), mirror.sessionKey());
    boolean encryptedUserFrame = false;
    // The length check keeps chunk[1] in range for one-byte chunks.
    for (byte[] chunk : mirror.written(Mirror.PIPE)) {
      encryptedUserFrame |= chunk.length > 1 && (chunk[1] & 0x2F) == 0x21; // encrypted flag, user channel
    }
    assertTrue(encryptedUserFrame);
  }

  @Test
  public void aRefusedTemplateReachesTheCallbackWithTheMirrorsCodeAndMessage() throws Exception {
    new Mirror(MAC, ID, DEVICE_KEY, false).advertise(-60);
    // No setTemplate call: the Mirror's refusal, code 1 and its message, must reach onFailure as a
    // MirrorTemplateException.
    Dictionary noTemplate = new Dictionary();
    noTemplate.put("zone", "near");
    Displayed displayed = new Displayed();

    MirrorContextManager.createMirrorContextManager(application).display(noTemplate, Zone.NEAR, displayed);
    await(() -> displayed.failure != null);

    assertEquals(1, ((MirrorTemplateException) displayed.failure).getErrorCode());
    assertEquals("No template to display", displayed.failure.getMessage());
    assertNull(displayed.device);
  }

  @Test
  public void aSessionKeyTheMirrorNoLongerHasIsRenewedFromTheCloudAndTheDictionarySentAgain() throws Exception {
    Mirror mirror = new Mirror(MAC, ID, DEVICE_KEY, true);
    mirror.advertise(-60);
    MirrorContextManager manager = MirrorContextManager.createMirrorContextManager(application);
    Displayed first = new Displayed();
    manager.display(distanceDemo(), Zone.NEAR, first);
    await(() -> first.device != null);
    String firstKey = mirror.sessionKey();

    // The Mirror drops its session key while the manager still holds the first one; the second
    // display must get a new key from the cloud and resend, leaving two dictionaries on the
    // Mirror.
    mirror.forgetSessionKey();
    Displayed second = new Displayed();
    manager.display(distanceDemo(), Zone.NEAR, second);
    mirror.advertise(-60);
    // Waits for either outcome so that a failure is caught by the assertion below instead of
    // timing out.
    await(() -> second.device != null || second.failure != null);

    assertNull(second.failure);
    assertEquals(2, mirror.dictionaries().size());
    assertEquals(cloud.get("session_keys", ID).get("key").getAsString(), mirror.sessionKey());
    assertNotEquals(firstKey, mirror.sessionKey());
  }

  /**
   * Template plus zone "near", the dictionary the Mirror accepts in these tests.
   */
  private static Dictionary distanceDemo() {
    Dictionary dictionary = new Dictionary();
    dictionary.setTemplate("estimote/distance");
    dictionary.put("zone", "near");
    return dictionary;
  }

  private static JsonObject json(String text) {
    return new JsonParser().parse(text).getAsJsonObject();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Runs the main looper, where Bluetooth and cloud answers arrive, until the condition holds. */
  private static void await(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertTrue(condition.getAsBoolean());
  }

  /**
   * Keeps only the last displayed device and the last failure; onData and onFinish are ignored.
   */
  private static final class Displayed implements DisplayCallback {
    MirrorDevice device;
    MirrorException failure;

    @Override
    public void onData(JSONObject dictionary) {}

    @Override
    public void onDataDisplayed(MirrorDevice mirrorDevice) {
      device = mirrorDevice;
    }

    @Override
    public void onFailure(MirrorException e) {
      failure = e;
    }

    @Override
    public void onFinish() {}
  }
}
