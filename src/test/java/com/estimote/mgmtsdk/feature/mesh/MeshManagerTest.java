/*
 * Every test starts from the same setup: a cloud owning the device with no extra fields, a
 * ManagedBeacon in range with matching versions, a bound connection service and a
 * DeviceConnectionProvider. tearDown destroys the last three in the reverse of their creation
 * order. MeshManager answers asynchronously, so each answer goes into a Result whose await pumps
 * the main looper until a callback arrives. The first test takes a mesh from creation to removal
 * and checks the cloud's raw records. The second seeds a mesh in the cloud and checks what a
 * single connect leaves on the beacon and in the cloud.
 */
package com.estimote.mgmtsdk.feature.mesh;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.DeviceType;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.connection.api.Connections;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionProviderService;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import local.stubs.cloud.CloudStandIn;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import standin.bluetooth.ManagedBeacon;

/**
 * Mesh networks through MeshManager against the cloud stand-in; a device (a ManagedBeacon) joins or
 * leaves a mesh over its connection, which then syncs its settings; on connecting, a device gets
 * what the cloud holds for its mesh (ManagementSDKDeviceConnectionCallback).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeshManagerTest {

    private static final String MAC = "D1:E2:F3:04:05:06";
    private static final DeviceId ID = DeviceId.fromString("0123456789abcdef0123456789abcdef");
    private static final String KEY = "00112233445566778899aabbccddeeff";

    private CloudStandIn cloud;
    private ManagedBeacon beacon;
    private ServiceController<DeviceConnectionProviderService> service;
    private DeviceConnectionProvider provider;

    @Before
    public void setUp() throws Exception {
        // The empty extra fields mean the cloud holds no mesh until a test creates one or puts one
        // in directly.
        cloud = Connections.cloudOwning(ID.toHexString(), KEY, "4.13.2", "");
        beacon = new ManagedBeacon(MAC, ID.toBytes(), DeviceId.fromString(KEY).toBytes())
                .versions("4.13.2", "4.1.0", "D3.4");
        beacon.inRange();
        service = Connections.bound(DeviceConnectionProviderService.class);
        // A fresh provider is built for each test and is the first thing destroyed in tearDown.
        provider = new DeviceConnectionProvider(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        provider.destroy();
        service.destroy();
        cloud.close();
    }

    @Test
    public void createsAMeshListsItAddsAndRemovesAConnectedDeviceAndRemovesTheMesh() throws Exception {
        MeshManager meshes = new MeshManagerFactory().get();
        Result<Mesh> created = new Result<>();
        // The mesh starts with an empty device list and the name "office". Its id comes back in
        // the answer and is used for every later call.
        meshes.createMesh(new ArrayList<DeviceId>(), "office", null, created);
        Mesh office = created.await();
        Result<List<Mesh>> list = new Result<>();
        meshes.fetchMeshList(list);
        // await has already stored the list in list.value, so the next line reads the same answer
        // without pumping the looper again.
        assertEquals("office", list.await().get(0).getName());
        assertEquals(office.getId(), list.value.get(0).getId());

        // This one connection serves both the add and the remove below.
        DeviceConnection connection = connect();
        Result<Boolean> added = new Result<>();
        office.addDevice(ID, connection, added);
        assertTrue(added.await());
        Result<Mesh> details = new Result<>();
        meshes.fetchMeshDetails(office.getId(), details);
        // Listing ID as the only member confirms that the add reached the cloud's record of the
        // mesh.
        assertEquals(singletonList(ID), details.await().getDevices());

        Result<Boolean> removed = new Result<>();
        office.removeDevice(ID, connection, removed);
        assertTrue(removed.await());
        // The cloud keys the mesh record by its id as text. After removal the record still exists
        // but its devices array is empty.
        assertEquals(0, cloud.get("mesh", String.valueOf(office.getId())).getAsJsonArray("devices").size());

        Result<Boolean> deleted = new Result<>();
        meshes.removeMesh(office.getId(), deleted);
        assertTrue(deleted.await());
        // After removeMesh the record itself is gone, so the lookup returns null.
        assertNull(cloud.get("mesh", String.valueOf(office.getId())));
    }

    @Test
    public void aConnectedDeviceGetsTheMeshMessageAndCommandsOfItsMesh() throws Exception {
        // The mesh is seeded before connecting, so it is already in the cloud when the connection
        // is set up. It lists ID as a member, with two commands and a message carrying data 1, 2,
        // 3 and settingsVersion 5.
        cloud.put("mesh", "7", new JsonParser().parse("{mesh_identifier: 7, devices: ['" + ID.toHexString() + "'], "
                + "commands: ['START_UWB_RANGING', 'PREPARE_NEARABLES_SCAN_REPORT'], "
                + "mesh_message: {data: [1, 2, 3], settingsVersion: 5}}").getAsJsonObject());
        beacon.register(0x308a, new byte[]{64, 0});   // mesh message buffer: 64 bytes

        // Nothing waits after connect, so everything asserted below must already have happened
        // while Connections.connect was pumping with idle.
        connect();

        assertArrayEquals(new byte[]{1, 2, 3}, beacon.register(0x308b));
        assertArrayEquals(new byte[]{5, 0, 0, 0}, beacon.register(0x3084));
        assertArrayEquals(new byte[]{1}, beacon.register(0x30c8));
        assertArrayEquals(new byte[]{(byte) 0xa1, 0}, beacon.register(0x308c));
        // On the cloud side, the settingsVersion 5 from the mesh message is recorded for the
        // device, and both seeded commands come back as confirmed.
        assertEquals(5, cloud.get("device_settings_versions", ID.toHexString()).get("settingsVersion").getAsInt());
        assertEquals(2, cloud.get("confirmed_commands", ID.toHexString()).getAsJsonArray("commands").size());
    }

    private DeviceConnection connect() throws InterruptedException {
        // The device reuses the ID, MAC and versions of the beacon and the cloud. idle is passed
        // so that Connections.connect has a way to wait.
        return Connections.connect(provider, new ConfigurableDevice(DeviceType.LOCATION_BEACON, ID,
                MacAddress.fromString(MAC), "4.13.2", "4.1.0", false, false, false, -50, -12, SystemClock.elapsedRealtime()),
                MeshManagerTest::idle);
    }

    /** Runs what the main looper has, giving the cloud stand-in's threads time to answer. */
    private static void idle() throws InterruptedException {
        Thread.sleep(5);
        // Plain idle runs only what is already due and does not move the looper clock. This
        // differs from the bulk updater test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Holds a single MeshCallback answer. done is set by either success or error, and value and
     * error keep what was set so they can be read later.
     */
    private static final class Result<T> implements MeshManager.MeshCallback<T> {
        T value;
        EstimoteException error;
        boolean done;

        @Override
        public void onSuccess(T value) {
            this.value = value;
            done = true;
        }

        @Override
        public void onError(EstimoteException exception) {
            error = exception;
            done = true;
        }

        T await() throws InterruptedException {
            // Allows up to 500 rounds, at least 2.5 s of real sleep at 5 ms each. If neither
            // callback fires, the "no answer" assertion fails the test.
            for (int i = 0; i < 500 && !done; i++) {
                idle();
            }
            assertTrue("no answer", done);
            // An error answer becomes an AssertionError wrapping the exception, so callers can use
            // the returned value without checking error.
            if (error != null) {
                throw new AssertionError(error);
            }
            return value;
        }
    }
}
