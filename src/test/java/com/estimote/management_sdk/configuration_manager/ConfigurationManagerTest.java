/*
 * Checks two rules of cloud-config sync: firmware below 4.13.0 gets nothing written, and a command
 * the device refuses is written on a later sync. Each test seeds the cloud with mesh 7, which
 * lists the device, two pending commands and a mesh message. It then builds a connected device
 * with connectedDevice and runs syncWithCloud through sync. connectedDevice initializes
 * ManagementSDK again on every call, so each sync gets a newly built scanning stack and
 * RecordingDevice. The written list and refusedCommand live on the test instance and carry over
 * between the syncs of one test.
 */
package com.estimote.management_sdk.configuration_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.estimote.cloud_plugin.api.SdkInfo;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.DeviceType;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.management_sdk.configuration_manager.cloud.CloudMeshMessage;
import com.estimote.management_sdk.configuration_manager.cloud.LegacySettingsManager;
import com.estimote.mgmtsdk.connection.api.management_sdk_mocks.ConfigurableDeviceAdapter;
import com.estimote.mgmtsdk.connection.api.management_sdk_mocks.SimpleScanningStack;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;
import local.stubs.cloud.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Rules of the cloud-config sync as ManagementSDKDeviceConnectionCallback runs it (SimpleScanningStack
 * over the connected device), against the cloud stand-in; the device side is a LegacySettingsManager
 * that records what it is given. The whole sync over a real connection: MeshManagerTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigurationManagerTest {

    /**
     * Thirty-two hex digits; the same id appears in mesh 7's device list and as the scanned
     * device's id.
     */
    private static final String DEVICE = "0123456789abcdef0123456789abcdef";

    /**
     * Everything the device side accepted, in order: commands by name, mesh messages as "message
     * <settingsVersion>: <data>". It is synchronized because the sync's calls may reach it from a
     * thread other than the test's.
     */
    private final List<String> written = Collections.synchronizedList(new ArrayList<String>());
    /**
     * When set, saveCommand fails with an IllegalStateException for exactly this command; null
     * lets every command through.
     */
    private String refusedCommand;
    private CloudStandIn server;

    @Before
    public void startCloud() throws Exception {
        // The app id and token allowed here are the ones connectedDevice later initializes the SDK
        // with.
        server = CloudStandIn.atSetting("ann@example.com", "secret").allowApp("app", "token");
        // A fixed ANDROID_ID for the phone, set before the SDK is initialized.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
        // Mesh 7 holds the device, two pending commands and a mesh message of settings version 5;
        // if the sync writes that message, RecordingDevice records it as "message 5: [1, 2, 3]".
        server.put("mesh", "7", new JsonParser().parse("{\"mesh_identifier\":7,\"devices\":[\"" + DEVICE + "\"],"
                + "\"commands\":[\"START_UWB_RANGING\",\"PREPARE_NEARABLES_SCAN_REPORT\"],"
                + "\"mesh_message\":{\"data\":[1,2,3],\"settingsVersion\":5}}").getAsJsonObject());
    }

    @After
    public void stopCloud() {
        server.close();
    }

    @Test
    public void firmwareBelow4_13_0GetsNothing() throws Exception {
        // 4.9.4 is below 4.13.0 part by part (9 < 13), though as text it sorts after it; the sync
        // still completes, so sync returns null rather than an error.
        assertNull(sync(connectedDevice("4.9.4")));

        // Neither a command nor the mesh message reached the device, and the cloud holds no
        // settings version for it.
        assertEquals(Collections.emptyList(), written);
        assertNull(server.get("device_settings_versions", DEVICE));
    }

    @Test
    public void aCommandTheDeviceRefusesStaysPending() throws Exception {
        // The first sync ends in the device's IllegalStateException for START_UWB_RANGING.
        refusedCommand = "START_UWB_RANGING";
        assertTrue(sync(connectedDevice("4.13.2")) instanceof IllegalStateException);

        // With nothing refused and the record cleared, a second sync on a newly built device still
        // sends the refused command.
        refusedCommand = null;
        written.clear();
        assertNull(sync(connectedDevice("4.13.2")));
        assertTrue(written.contains("START_UWB_RANGING"));
    }

    /** Initializes the SDK for the connected device and finds it, as the connection callback does. */
    private SyncableDevice connectedDevice(String firmware) {
        ConfigurableDevice device = new ConfigurableDevice(DeviceType.LOCATION_BEACON, DeviceId.fromString(DEVICE),
                MacAddress.fromString("D7:11:2A:0B:33:C4"), firmware, "4.1.0", false, false, false, -60, -12,
                SystemClock.elapsedRealtime());
        // Called on every connectedDevice call, so the second sync in a test runs against a newly
        // built device and scanning stack.
        ManagementSDK.INSTANCE.initialize(RuntimeEnvironment.getApplication(), "app", "token",
                new SdkInfo("1.0.3", "EstimoteSDK", "15"), new RecordingDevice(),
                new SimpleScanningStack(device, new ConfigurableDeviceAdapter()));
        final List<SyncableDevice> found = new ArrayList<>();
        // The assertion right after this call needs the callback to have run before
        // scanForSyncableDevices returns; a scan error fails the test at once.
        new ConfigurationManager().scanForSyncableDevices(new ConfigurationManager.SyncableDevicesScanCallback() {
            @Override
            public void onSyncableDevicesFound(Collection<? extends SyncableDevice> syncableDevices) {
                found.addAll(syncableDevices);
            }

            @Override
            public void onSyncableDevicesScanError(Throwable cause) {
                throw new AssertionError(cause);
            }
        });
        // Exactly one syncable device is expected: the one the stack was built with.
        assertEquals(1, found.size());
        return found.get(0);
    }

    /** Runs syncWithCloud to its end (heard on the main looper): null, or the error. */
    private static Throwable sync(SyncableDevice device) throws InterruptedException {
        // Holds "completed" or the Throwable; stays null until a callback fires.
        final Object[] end = new Object[1];
        device.syncWithCloud(new SyncableDevice.SyncableDeviceCallback() {
            @Override
            public void onCompleted() {
                end[0] = "completed";
            }

            @Override
            public void onError(Throwable cause) {
                end[0] = cause;
            }
        });
        // Up to 1000 passes of a 10 ms sleep and a main-looper idle, about 10 s of real time,
        // before the assertion below reports a sync that never ended.
        for (int i = 0; i < 1000 && end[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the sync did not end", end[0] != null);
        // Completion maps to null, so callers read null as success.
        return end[0] instanceof Throwable ? (Throwable) end[0] : null;
    }

    private final class RecordingDevice implements LegacySettingsManager {
        @Override
        public Single<CloudMeshMessage> saveMeshMessageToDevice(CloudMeshMessage message) {
            // Records version and data, then hands the same message back as the saved one.
            written.add("message " + message.getSettingsVersion() + ": " + Arrays.toString(message.getData()));
            return Single.just(message);
        }

        @Override
        public Completable saveCommand(String command) {
            // equals is called on the incoming command, so a null refusedCommand never matches.
            if (command.equals(refusedCommand)) {
                return Completable.error(new IllegalStateException("refused " + command));
            }
            written.add(command);
            return Completable.complete();
        }
    }
}
