/*
 * Drives the app from the main menu to the LTE beacon's details screen and checks what that screen
 * shows against the records the world's cloud holds. Each test gets a fresh world and phone in
 * start, and stop closes the world. Between the two, the default time zone is forced to UTC, so
 * the clock times the sync screen shows come out the same on any machine. openDetails must run
 * before any row check: it logs in from the details screen and waits for the owner row. valueOf
 * then reads the text that follows a row's title, so rows below the first screen need
 * scrollToTheEnd first.
 */
package com.estimote.apps.main.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.estimote.apps.main.Phone;
import com.estimote.apps.main.R;
import com.estimote.apps.main.StandInWorld;
import com.estimote.apps.main.details.view.activity.CloudSyncActivity;
import com.estimote.apps.main.details.view.activity.LastCarrierActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.bluetooth.LteBeacon;

/**
 * An LTE beacon from the scanner: its details from the cloud, the not-owner state, its carriers
 * and their rescan written to the beacon, and its cloud sync.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class LteDetailsActivityTest {
  private StandInWorld world;
  private Phone phone;
  /**
   * The default zone found before the test, put back in stop so later tests in the same JVM see it
   * unchanged.
   */
  private TimeZone zone;

  @Before
  public void start() throws Exception {
    // Read before setDefault; reading it afterwards would save UTC and restore UTC.
    zone = TimeZone.getDefault();
    // The expected times further down, such as 10:00 01-05-2024, hold only when the default zone
    // is UTC.
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    world = new StandInWorld();
    phone = new Phone();
  }

  @After
  public void stop() {
    world.close();
    TimeZone.setDefault(zone);
  }

  @Test
  public void showsTheBeaconsCloudRecord() {
    // Passing the email makes openDetails wait until the owner row shows it, which means the cloud
    // record has loaded.
    openDetails(StandInWorld.EMAIL);
    assertEquals("Asset tracker (3)", valueOf("Current Micro-App"));
    assertEquals("Asset tracker (4)", valueOf("Assigned Micro-App"));
    assertEquals(StandInWorld.EMAIL, valueOf("Owner"));
    assertEquals("50.06; 19.94", valueOf("Last Known Location"));
    assertEquals("8948000000000000001", valueOf("ICCID (SIM Card) Number"));
    // A RecyclerView lays out only the rows near the viewport, so the rows from IMEI on have no
    // text until they are scrolled in.
    scrollToTheEnd();
    assertEquals("352656100000001", valueOf("IMEI Number"));
    assertEquals("1.2.0", valueOf("Firmware Version"));
    assertEquals("M2.1", valueOf("Modem Firmware"));
    assertEquals("88% (charging)", valueOf("Battery Status"));
  }

  @Test
  public void aBeaconOfNoAccountShowsNotOwner() {
    // Moves the beacon's record from devices to unowned, so the logged-in account no longer owns
    // it and openDetails waits for the not-owner text instead.
    world.cloud.put("unowned", StandInWorld.LTE_ID, world.cloud.remove("devices", StandInWorld.LTE_ID));
    openDetails(text(R.string.not_owner));
    assertEquals(text(R.string.not_owner), valueOf("Owner"));
    // The message is the not-owned text and the account email joined by a newline; the full text
    // list is the failure message.
    assertTrue(phone.texts().toString(), phone.texts().contains(text(R.string.beacon_not_owned) + "\n" + StandInWorld.EMAIL));
  }

  @Test
  public void lastCarrierListsTheNetworksAndRescanWritesTheCloudsCommandToTheBeacon() {
    LteBeacon beacon = world.lte;
    openDetails(StandInWorld.EMAIL);
    scrollToTheEnd();
    phone.touch("Last Carrier");
    assertTrue(phone.current() instanceof LastCarrierActivity);
    // The carriers arrive after the screen opens, so Plus appearing is taken as the sign that the
    // lists are filled.
    phone.runUntil("carriers", () -> phone.texts().contains("Plus"));
    List<String> texts = phone.texts();
    int lteM = texts.indexOf("AVAILABLE LTE-M NETWORKS");
    int nbIot = texts.indexOf("AVAILABLE NB-IOT NETWORKS");
    // Checks the order, not just the presence: Orange's last occurrence must follow the LTE-M
    // header, Plus must come before the NB-IoT header, and Play after it. For example, texts
    // [LTE-M header, Orange, Plus, NB-IoT header, Play] give 0<1, 2<3 and 3<4, so they pass.
    assertTrue(texts.toString(), lteM < texts.lastIndexOf("Orange") && texts.indexOf("Plus") < nbIot && nbIot < texts.indexOf("Play"));

    phone.tap("Rescan");
    // Confirms the rescan dialog with its positive button.
    phone.tap(text(R.string.proximity_demo_lte_rescan_dialog_positive_button));
    phone.runUntil("rescan written", () -> !beacon.frames().isEmpty());
    byte[] frame = beacon.frames().get(0);
    // Skips the frame's first five bytes and parses the rest as UTF-8 JSON, which must carry the
    // rescan command.
    JsonObject message = new JsonParser().parse(new String(frame, 5, frame.length - 5, StandardCharsets.UTF_8)).getAsJsonObject();
    assertEquals("RESCAN_LTE_NETWORKS", message.get("command").getAsString());
    // The message_id sent to the beacon must name a record in the cloud's lte_messages, and that
    // record must be addressed to this beacon.
    JsonObject sent = world.cloud.get("lte_messages", message.get("message_id").getAsString());
    assertEquals(StandInWorld.LTE_ID, sent.get("device_identifier").getAsString());
  }

  @Test
  public void syncIntervalShowsTheLastAndNextSync() {
    openDetails(StandInWorld.EMAIL);
    assertEquals("1h", valueOf("Sync interval"));
    phone.touch("Sync interval");
    assertTrue(phone.current() instanceof CloudSyncActivity);
    // Waits for the sync screen to load. Under UTC the last sync reads 10:00, and the next one an
    // hour later, matching the 1h interval.
    phone.runUntil("sync times", () -> phone.texts().contains("10:00 01-05-2024"));
    assertEquals("1h", valueOf("Current Sync Frequency"));
    assertEquals("10:00 01-05-2024", valueOf("Last sync"));
    assertEquals("11:00 01-05-2024", valueOf("Next scheduled sync"));
  }

  /**
   * From the main menu: the scanner's list, the LTE beacon, and logging in there (the user icon),
   * after which its details are loaded (the owner row showing the given text).
   */
  private void openDetails(String owner) {
    // start(null) lands on MainActivity, as MainActivityTest checks; the one-second run lets
    // startup settle.
    phone.start(null);
    phone.run(Duration.ofSeconds(1));
    phone.tap(text(R.string.main_configuration));
    phone.tap("Got it");
    phone.tap("List");
    // Advertises again on each poll, so the scanner keeps seeing the beacon until its row appears
    // under the shortened identifier.
    phone.runUntil("LTE beacon", () -> {
      world.lteButton(false); // it advertises over and over
      return phone.texts().contains("1122...eeff");
    });
    phone.touch("1122...eeff");
    assertTrue(phone.current().toString(), phone.current() instanceof LteDetailsActivity);
    // Details first open without an account; logging in from the toolbar icon returns to them with
    // the cloud record.
    phone.current().findViewById(R.id.toolbar_base_login_icon).performClick();
    phone.run(Duration.ofMillis(100));
    assertTrue(phone.current() instanceof LoginActivity);
    ((EditText) phone.current().findViewById(R.id.login_edit_email)).setText(StandInWorld.EMAIL);
    ((EditText) phone.current().findViewById(R.id.login_edit_password)).setText(StandInWorld.PASSWORD);
    phone.current().findViewById(R.id.login_button_login).performClick();
    // Returns only when the details screen is current again and the owner row shows owner: the
    // email for an owned beacon, or the not-owner text otherwise.
    phone.runUntil("details", () -> phone.current() instanceof LteDetailsActivity
        && phone.texts().contains(owner));
  }

  /** The list scrolled down to its last row, as a finger does. */
  private void scrollToTheEnd() {
    RecyclerView rows = phone.current().findViewById(R.id.details_recycler_view);
    // Scrolls to the last position, which is the item count minus one.
    rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
    // Gives the list time to bind the newly visible rows before their texts are read.
    phone.run(Duration.ofMillis(100));
  }

  /** The text shown after a row's title. */
  private String valueOf(String title) {
    List<String> texts = phone.texts();
    int at = texts.indexOf(title);
    // Fails when the title is missing or is the last text, since then no value follows. For
    // example, [Owner, x] gives x, while [Owner] alone throws.
    if (at < 0 || at + 1 == texts.size()) {
      throw new AssertionError("No row '" + title + "' in " + texts);
    }
    return texts.get(at + 1);
  }

  /**
   * Resolves a string resource as the app does, so the expected text matches the app's own
   * strings.
   */
  private static String text(int id) {
    return RuntimeEnvironment.getApplication().getString(id);
  }
}
