/*
 * Checks the Mirror details screen against the world's cloud records, with the user logged in
 * before the phone starts. openMirror launches the screen with the device extra and waits for the
 * firmware version to show, which signals that the cloud record was read. An SSID edit only
 * reaches the cloud, as pending_settings, when the user backs out of the screen. A record without
 * settings gets no pending_settings at all. An intent without the device extra makes the screen
 * close back to the menu.
 */
package com.estimote.apps.main.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.estimote.apps.main.Phone;
import com.estimote.apps.main.R;
import com.estimote.apps.main.StandInWorld;
import com.estimote.apps.main.details.view.activity.SettingStringActivity;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.DeviceType;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The Mirror's settings, read from and saved to the cloud stand-in by its logged-in owner; the
 * screen is opened as the scanner opens it for a Mirror.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class MirrorDetailsActivityTest {
  private StandInWorld world;
  private Phone phone;

  @Before
  public void start() throws Exception {
    world = new StandInWorld();
    // Logging in before the phone starts means the screen sees an account from its first cloud
    // call.
    world.logIn();
    phone = new Phone();
    phone.start(null);
    phone.run(Duration.ofSeconds(1));
  }

  @After
  public void stop() {
    world.close();
  }

  @Test
  public void showsTheMirrorFromTheCloudAndSavesTheEditedSsidOnBack() throws Exception {
    openMirror();
    // The identifier, hardware revision and firmware version all come from the cloud record.
    assertTrue(phone.texts().toString(), phone.texts().containsAll(Arrays.asList(StandInWorld.MIRROR_ID, "M1.1", "1.3.0")));

    // Tapping the current SSID value opens its editor.
    phone.tap("office");
    assertTrue(phone.current() instanceof SettingStringActivity.ChangeSsidPasswordActivity);
    ((EditText) phone.current().findViewById(R.id.edit_text)).setText("home-net");
    phone.tap(text(R.string.settings_done));
    assertTrue(phone.current() instanceof MirrorDetailsActivity);
    // Done returns to the details screen, which shows the new SSID before anything is saved.
    assertTrue(phone.texts().toString(), phone.texts().contains("home-net"));

    phone.current().onBackPressed();
    // The changes are sent on leaving the screen, so the cloud is read only once the main menu is
    // current.
    phone.runUntil("the awaited state", () -> phone.current() instanceof MainActivity);
    JsonObject wifi = world.cloud.get("devices", StandInWorld.MIRROR_ID).getAsJsonObject("pending_settings")
        .getAsJsonObject("general").getAsJsonObject("wifi");
    assertEquals("home-net", wifi.get("ssid").getAsString());
    // Only the SSID was edited; the password and the enabled flag keep their earlier values in the
    // pending settings.
    assertEquals("office-pass", wifi.get("password").getAsString());
    assertTrue(wifi.get("enabled").getAsBoolean());
  }

  /** The cloud shows a Mirror of another account without its settings: nothing can be changed. */
  @Test
  public void aMirrorOfAnotherAccountCantBeChangedAndBackSendsNothing() throws Exception {
    // Replaces the record with one that has no Wi-Fi settings, the shape a Mirror of another
    // account comes back in.
    world.cloud.put("devices", StandInWorld.MIRROR_ID, StandInWorld.json("{identifier: '" + StandInWorld.MIRROR_ID + "', "
        + "hardware_revision: 'M1.1', status_report: {firmware_version: '1.3.0'}, shadow: {development_mode: false}}"));
    openMirror(); // shows the versions, no Wi-Fi settings

    // Tapping the SSID row answers with a toast instead of opening the editor.
    phone.tap("SSID");
    assertEquals("Only the owner of this Mirror can change its settings.", ShadowToast.getTextOfLatestToast());
    phone.current().onBackPressed();
    phone.run(Duration.ofMillis(500));
    assertTrue(phone.current() instanceof MainActivity);
    // Backing out wrote no pending_settings to the record.
    assertNull(world.cloud.get("devices", StandInWorld.MIRROR_ID).get("pending_settings"));
  }

  @Test
  public void anIntentWithoutTheMirrorClosesTheScreen() {
    // Carries only device_id, without the device extra openMirror sends, and the screen does not
    // stay open.
    phone.current().startActivity(new Intent(phone.current(), MirrorDetailsActivity.class).putExtra("device_id", StandInWorld.MIRROR_ID));
    phone.run(Duration.ofMillis(500));
    assertTrue(phone.current() instanceof MainActivity);
  }

  /** Opens the Mirror's screen with the intent the scanner builds for a Mirror, once the cloud answered. */
  private void openMirror() throws Exception {
    ConfigurableDevice mirror = new ConfigurableDevice(DeviceType.MIRROR, DeviceId.fromString(StandInWorld.MIRROR_ID),
        MacAddress.fromString(StandInWorld.MIRROR_MAC), "2.14.6", "0.2", false, false, false, -60, -60, 0L);
    // The ConfigurableDevice goes under the device key, the one extra whose absence closes the
    // screen.
    phone.current().startActivity(new Intent(phone.current(), MirrorDetailsActivity.class).putExtra("device", mirror));
    phone.run(Duration.ofMillis(100));
    assertTrue(phone.current() instanceof MirrorDetailsActivity);
    // 1.3.0 is the firmware version in the cloud record, so seeing it means the record has been
    // read.
    phone.runUntil("the awaited state", () -> phone.texts().contains("1.3.0"));
  }
  private static String text(int id) {
    return RuntimeEnvironment.getApplication().getString(id);
  }
}
