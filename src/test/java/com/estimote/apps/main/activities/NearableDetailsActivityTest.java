package com.estimote.apps.main.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.estimote.apps.main.Phone;
import com.estimote.apps.main.R;
import com.estimote.apps.main.StandInWorld;
import com.estimote.apps.main.cache.DeviceCache;
import com.estimote.apps.main.details.view.activity.NearableBroadcastingSchemeActivity;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.bluetooth.Nearable;

/**
 * A nearable's details screen as a logged-in user opens it from the scanner's list, against the Nearable stand-in and the cloud's record of it: the rows read from
 * the sticker, and its broadcasting scheme changed through its screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class NearableDetailsActivityTest {
  private static final String STICKER = "d0d1...d6d7";

  private StandInWorld world;
  private Phone phone;

  @Before
  public void start() throws Exception {
    world = new StandInWorld();
    phone = new Phone();
    world.logIn();
  }

  @After
  public void stop() {
    world.close();
  }

  @Test
  public void readsTheRowsFromTheStickerAndTellsTheCloudWhatItLacked() throws Exception {
    world.cloud.get("stickers", StandInWorld.NEARABLE_ID).getAsJsonObject("settings").addProperty("broadcasting_scheme", "ibeacon");
    openFromScanner();

    phone.runUntil("the awaited state", () -> phone.texts().contains("4321") && phone.texts().contains("8765"));
    assertTrue(phone.texts().toString(), phone.texts().contains("1000 ms"));
    // the cloud's scheme and interval reached the sticker; what the record lacked went the other way
    assertEquals(1, world.nearable.register(Nearable.MODE)[0]);
    assertEquals("e803", StandInWorld.hex(world.nearable.register(Nearable.ADVERTISING_INTERVAL)));
    phone.runUntil("the awaited state", () -> world.cloud.get("stickers", StandInWorld.NEARABLE_ID).has("minor"));
    JsonObject record = world.cloud.get("stickers", StandInWorld.NEARABLE_ID);
    assertEquals(4321, record.get("major").getAsInt());
    assertEquals(8765, record.get("minor").getAsInt());
  }

  @Test
  public void changesTheBroadcastingSchemeThroughItsScreen() throws Exception {
    world.cloud.get("stickers", StandInWorld.NEARABLE_ID).getAsJsonObject("settings").addProperty("motion_only_enabled", true);
    openFromScanner();
    assertEquals(0, world.nearable.register(Nearable.MODE)[0]);

    phone.touch("Nearable");
    assertTrue(phone.current() instanceof NearableBroadcastingSchemeActivity);
    phone.current().findViewById(R.id.estimote_default).performClick();
    phone.tap(text(R.string.settings_done));

    phone.runUntil("the awaited state", () -> world.nearable.register(Nearable.MODE)[0] == 1);
    JsonObject settings = world.cloud.get("stickers", StandInWorld.NEARABLE_ID).getAsJsonObject("settings");
    assertEquals("ibeacon", settings.get("broadcasting_scheme").getAsString());
    // the change leaves what it doesn't set as the cloud had it
    assertTrue(settings.get("motion_only_enabled").getAsBoolean());
    // the scheme's own rows come: the identifiers the sticker keeps
    phone.runUntil("the awaited state", () -> phone.texts().contains("4321"));
  }

  // ============================================================================================

  /** The user opens the scanner's list and taps the sticker, once the scanner has its colour and kind from the cloud. */
  private void openFromScanner() throws InterruptedException {
    phone.start(null);
    phone.run(Duration.ofSeconds(1));
    phone.tap(text(R.string.main_configuration));
    phone.tap("List");
    phone.runUntil("the awaited state", () -> phone.texts().contains(STICKER)
        && DeviceCache.getCache(RuntimeEnvironment.getApplication()).isNearableTypeCached(StandInWorld.NEARABLE_ID));
    phone.touch(STICKER);
    // connected: the interval read from the sticker shows
    phone.runUntil("the awaited state", () -> phone.current() instanceof DeviceDetailsActivity && phone.texts().contains("1000 ms"));
  }
  private static String text(int id) {
    return RuntimeEnvironment.getApplication().getString(id);
  }

}
