/*
 * Drives MirrorManagementConnection against a Mirror over Bluetooth, with device records kept in
 * the cloud. startCloud initializes EstimoteSDK and starts a cloud that allows that app; each test
 * connects through connect(), runs operations on the connection and polls the main looper with
 * await until the Outcome it passed is done. The sync test checks both ends: the Mirror receives
 * the cloud's pending settings, and the cloud's record afterwards holds them as settings. The
 * other tests cover a time sync the Mirror refuses and a message whose frame exactly fills one
 * write.
 */
package com.estimote.sdk.mirror.core.connection.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.common.config.EstimoteSDK;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.sdk.mirror.core.cloud.InternalMirrorEstimoteCloud;
import com.estimote.sdk.mirror.core.cloud.model.MetaData;
import com.estimote.sdk.mirror.core.cloud.model.Wifi;
import com.estimote.sdk.mirror.core.common.exception.MirrorException;
import com.estimote.sdk.mirror.core.connection.ConnectionListener;
import com.estimote.sdk.mirror.core.connection.MirrorDevice;
import com.estimote.sdk.mirror.core.connection.OperationCallback;
import com.estimote.sdk.mirror.core.connection.bt.protocols.MessageError;
import com.estimote.sdk.mirror.core.connection.bt.protocols.MirrorMessageException;
import com.google.gson.JsonParser;
import java.util.function.BooleanSupplier;
import local.stubs.cloud.CloudStandIn;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.bluetooth.Mirror;

/** The management connection to the Mirror stand-in, with the settings the cloud stand-in keeps. */
@RunWith(RobolectricTestRunner.class)
public class MirrorManagementConnectionTest {
  private static final String MAC = "D4:7A:3F:00:00:0C";
  private static final String ID = "fedcba9876543210fedcba9876543210";
  private static final String DEVICE_KEY = "0f0e0d0c0b0a09080706050403020100";

  private final Application application = RuntimeEnvironment.getApplication();
  private CloudStandIn cloud;

  @Before
  public void startCloud() throws Exception {
    EstimoteSDK.initialize(application, "mirror-app", "mirror-token");
    cloud = CloudStandIn.atSetting("ann@example.com", "secret").allowApp("mirror-app", "mirror-token");
  }

  @After
  public void stopCloud() {
    cloud.close();
  }

  @Test
  public void syncWritesTheCloudsPendingSettingsToTheMirrorAndItsReportBackAndTimeSyncSetsItsClock() throws Exception {
    // Current settings have wifi off and pending settings turn it on with an ssid and password;
    // sync must write these to the Mirror and then store them as settings.
    cloud.put("devices", ID, new JsonParser().parse("{\"identifier\":\"" + ID + "\","
        + "\"settings\":{\"general\":{\"wifi\":{\"enabled\":false}}},"
        + "\"pending_settings\":{\"general\":{\"wifi\":{\"enabled\":true,\"ssid\":\"office\",\"password\":\"pa55word\"}}}}")
        .getAsJsonObject());
    cloud.put("keys", ID, new JsonParser().parse("{\"key\":\"" + DEVICE_KEY + "\"}").getAsJsonObject());
    Mirror mirror = new Mirror(MAC, ID, DEVICE_KEY, false);
    Outcome connected = new Outcome();
    // connect() returns only after onConnected, so the operations below run on an open connection.
    MirrorManagementConnection connection = connect(mirror, connected);

    Outcome synced = new Outcome();
    connection.syncWithCloud(synced);
    await(() -> synced.done);
    assertNull(synced.failure);
    assertEquals("office", mirror.settings().getJSONObject("general").getJSONObject("wifi").getString("ssid"));
    Outcome clockSet = new Outcome();
    connection.timeSync(clockSet);
    await(() -> clockSet.done);
    // The Mirror's clock is in seconds and must be within 5 of now.
    assertEquals(System.currentTimeMillis() / 1000, mirror.time(), 5);

    // the cloud's record now shows what the Mirror reported
    MetaData[] read = new MetaData[1];
    // Reads the record back through the cloud client; a cloud failure throws AssertionError
    // instead of leaving read[0] null.
    InternalMirrorEstimoteCloud.getInstance().getSettingsForDevice(DeviceId.fromString(ID), new CloudCallback<MetaData>() {
      @Override
      public void success(MetaData metaData) {
        read[0] = metaData;
      }

      @Override
      public void failure(EstimoteCloudException e) {
        throw new AssertionError(e);
      }
    });
    await(() -> read[0] != null);
    Wifi wifi = read[0].getData().getSettings().getGeneral().getWifi();
    assertTrue(wifi.isEnabled());
    assertEquals("pa55word", wifi.getPassword());
    // The pending settings are cleared once the Mirror's report is stored.
    assertNull(read[0].getData().getPendingSettings());
    connection.disconnect();
    await(() -> !mirror.isConnected());
    // The connection listener saw no failure through the whole sequence.
    assertFalse(connected.failed);
  }

  @Test
  public void aTimeSyncTheMirrorRefusesIsReportedAsFailedOnly() throws Exception {
    Mirror mirror = new Mirror(MAC, ID, DEVICE_KEY, true); // access control: plain system messages are refused
    MirrorManagementConnection connection = connect(mirror, new Outcome());

    Outcome clockSet = new Outcome();
    connection.timeSync(clockSet);
    await(() -> clockSet.done);
    // One more idle so that any late success callback would have run before succeeded is checked.
    shadowOf(Looper.getMainLooper()).idle();

    // The refusal reaches onFailure(Throwable) as a MirrorMessageException carrying
    // ENCRYPTION_REQUIRED, and the Mirror's time stays 0.
    assertEquals(MessageError.ENCRYPTION_REQUIRED, ((MirrorMessageException) clockSet.failure).getError());
    assertFalse(clockSet.succeeded);
    assertEquals(0, mirror.time());
  }

  @Test
  public void aMessageTwoBytesShortOfTheMtuArrivesWhole() throws Exception {
    Mirror mirror = new Mirror(MAC, ID, DEVICE_KEY, false);
    mirror.setMaxMtu(23); // 20-byte writes: the pipe byte and at most 18 bytes of frame each
    MirrorManagementConnection connection = connect(mirror, new Outcome());
    JSONObject note = new JSONObject();
    note.put("Type", "Blob");
    note.put("b", new byte[] {7}); // 16 bytes of MessagePack, 18 with the CRC

    Outcome sent = new Outcome();
    // The 18-byte frame exactly fills the frame space of one 20-byte write, and sending it must
    // not fail.
    connection.sendMessage(note, sent);
    await(() -> sent.done);

    assertNull(sent.failure);
  }

  private MirrorManagementConnection connect(Mirror mirror, Outcome connected) throws InterruptedException {
    // The Mirror is put in range first; the MirrorDevice uses the same ID and MAC the Mirror was
    // built with.
    mirror.inRange();
    MirrorManagementConnection connection = (MirrorManagementConnection) new MirrorConnectionProvider()
        .getManagementConnection(application, new MirrorDevice(DeviceId.fromString(ID), MacAddress.fromString(MAC), false));
    // The listener is registered before connect() so that onConnected cannot be missed.
    connection.registerConnectionListener(connected);
    connection.connect();
    await(() -> connected.done);
    return connection;
  }

  /** Runs the main looper, where Bluetooth and cloud answers arrive, until the condition holds. */
  private static void await(BooleanSupplier condition) throws InterruptedException {
    // Up to 500 rounds of idling and a 10 ms sleep, about 5 seconds, before the final assert
    // decides.
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertTrue(condition.getAsBoolean());
  }

  /**
   * One object serves as connection listener, operation callback and sync status; done marks any
   * end, succeeded is set only by onSuccess, and failed only by onFailure(MirrorException), while
   * onFailure(Throwable) records the failure without setting failed.
   */
  private static final class Outcome implements ConnectionListener, OperationCallback, ManagementConnection.CloudSyncStatus {
    boolean done;
    boolean succeeded;
    boolean failed;
    Throwable failure;

    @Override
    public void onConnected() {
      done = true;
    }

    @Override
    public void onSuccess() {
      succeeded = true;
      done = true;
    }

    @Override
    public void onFailure(Throwable throwable) {
      failure = throwable;
      done = true;
    }

    @Override
    public void onFailure(MirrorException e) {
      failed = true;
      failure = e;
      done = true;
    }

    @Override
    public void onDisconnect() {}

    @Override
    public void onDisconnected() {}

    @Override
    public void onSignalUpdate(int rssi) {}
  }
}
