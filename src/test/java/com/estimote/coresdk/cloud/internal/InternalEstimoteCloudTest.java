/*
 * Exercises the cloud client's login, logout, failed login and paged device listing against a
 * local server that holds one account. Each test gets a fresh server and client from startCloud,
 * and stopCloud closes the server. Every call reports through a Result callback. await drives the
 * main looper until that callback has fired, so a call's result may be read only after await
 * returns.
 */
package com.estimote.coresdk.cloud.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.cloud.model.User;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import local.stubs.cloud.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The cloud client against the cloud stand-in, started where the cloud.url setting points. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InternalEstimoteCloudTest {

    /**
     * Both identifiers are 32 hex characters, the form DeviceId.fromString parses below; they
     * serve as the server's keys and as the devices' identifier field.
     */
    private static final String DESK = "0123456789abcdef0123456789abcdef";
    private static final String DOOR = "fedcba9876543210fedcba9876543210";

    private CloudStandIn server;
    private InternalEstimoteCloud cloud;

    @Before
    public void startCloud() throws Exception {
        // The server is seeded with the one account the tests log in with; the wrong-password test
        // expects any other password to be rejected.
        server = CloudStandIn.atSetting("ann@example.com", "secret");
        cloud = new InternalEstimoteCloud(RuntimeEnvironment.getApplication(),
                InternalEstimoteCloud.ESTIMOTE_CLOUD_ENDPOINT);
    }

    @After
    public void stopCloud() {
        server.close();
    }

    @Test
    public void logsInReadsTheUserAndLogsOut() throws Exception {
        Result<User> login = new Result<>();
        cloud.login("ann@example.com", "secret", login);
        assertEquals("ann@example.com", await(login).value.email);
        assertTrue(cloud.isLoggedIn());
        assertEquals("ann@example.com", cloud.currentlyLoggedInUser().email);

        cloud.logout();
        assertFalse(cloud.isLoggedIn());
    }

    @Test
    public void aWrongPasswordGivesTheErrorCallback() throws Exception {
        Result<User> login = new Result<>();
        cloud.login("ann@example.com", "wrong", login);
        // On failure only error is set; value stays null and the client stays logged out.
        assertNotNull(await(login).error);
        assertFalse(cloud.isLoggedIn());
    }

    @Test
    public void fetchesTheDevicesPageByPageAndOneDevicesSettings() throws Exception {
        // One device per page, so the two devices need two pages and getDevices must go on to the
        // second page to return both; the expected order mint, lemon is the order they were put.
        server.pageSize(1);
        server.put("devices", DESK, device(DESK, "mint", true));
        server.put("devices", DOOR, device(DOOR, "lemon", false));
        Result<User> login = new Result<>();
        cloud.login("ann@example.com", "secret", login);
        await(login);

        Result<List<Device>> devices = new Result<>();
        cloud.getDevices(devices);
        await(devices);
        assertEquals(2, devices.value.size());
        assertEquals("mint", devices.value.get(0).color);
        assertEquals("lemon", devices.value.get(1).color);

        Result<Device> desk = new Result<>();
        cloud.getDeviceSettings(DeviceId.fromString(DESK), desk);
        assertEquals(Boolean.TRUE, await(desk).value.settings.generalSettings.motionOnlyEnabled);
    }

    private static JsonObject device(String id, String color, boolean motionOnly) {
        // Builds the JSON by joining strings; motion_only_enabled under settings.general is read
        // back as settings.generalSettings.motionOnlyEnabled.
        return new JsonParser().parse("{\"identifier\":\"" + id + "\",\"color\":\"" + color
                + "\",\"settings\":{\"general\":{\"motion_only_enabled\":" + motionOnly + "}}}").getAsJsonObject();
    }

    /** Runs the main looper, where the answers arrive, until the call has its answer. */
    private static <T> Result<T> await(Result<T> result) throws InterruptedException {
        // Each round sleeps 10 ms so the answer can arrive, then runs what is queued on the main
        // looper; 1000 rounds bound the wait at about ten seconds before the assertion fails.
        for (int i = 0; i < 1000 && !result.done; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer from the cloud", result.done);
        return result;
    }

    /**
     * Records whichever callback fires; both set done, so await stops on success and on failure
     * alike.
     */
    private static final class Result<T> implements CloudCallback<T> {
        T value;
        EstimoteCloudException error;
        boolean done;

        @Override
        public void success(T data) {
            value = data;
            done = true;
        }

        @Override
        public void failure(EstimoteCloudException e) {
            error = e;
            done = true;
        }
    }
}
