package com.estimote.apps.main.activities;

import static com.estimote.apps.main.StandInWorld.scanned;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.estimote.apps.main.Phone;
import com.estimote.apps.main.R;
import com.estimote.apps.main.StandInWorld;
import com.estimote.apps.main.details.view.activity.GpioActivity;
import com.estimote.apps.main.details.view.activity.GpioConfigActivity;
import com.estimote.apps.main.details.view.activity.MeshActivity;
import com.estimote.apps.main.details.view.activity.SettingIntegerActivity;
import com.estimote.apps.main.details.view.activity.SettingStringActivity;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionTest;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.DeviceType;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionProviderService;
import com.estimote.mgmtsdk.repackaged.dfu_v0_6_1.no.nordicsemi.android.dfu.DfuBaseService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Base64;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.bluetooth.ManagedBeacon;

/**
 * A beacon's details screen as the scanner opens it (its intent with the scanned device), against
 * the ManagedBeacon and the cloud stand-in: the rows read, settings changed through their screens,
 * claim, firmware update, mesh, and the NFC tag that opens the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class DeviceDetailsActivityTest {
  /**
   * A second beacon whose id and key are not among the user's devices, used only by the claim
   * test.
   */
  private static final String OTHER_MAC = "D4:7A:3F:00:00:05";
  private static final String OTHER_ID = "fedcba9876543210fedcba9876543210";
  private static final String OTHER_KEY = "0f0e0d0c0b0a09080706050403020100";

  /**
   * Built anew for each test in start and closed in stop, so no cloud record or register change
   * carries over to another test.
   */
  private StandInWorld world;
  private Phone phone;

  @Before
  public void start() throws Exception {
    // the connecting dots animate without end: frames run only as the clock moves on
    ShadowChoreographer.setPaused(true);
    // The world comes first: it resets the cloud clients, grants location and turns Bluetooth on
    // before the Phone starts any screen. The login follows, so the cloud calls the screens make
    // run in Ann's session.
    world = new StandInWorld();
    phone = new Phone();
    world.logIn();
  }

  @After
  public void stop() {
    world.close();
  }

  @Test
  public void readsTheRowsFromTheBeaconAndTheCloud() throws Exception {
    // A device found by a real scan carries what the scanner would hand over, including
    // appVersion, which openDetails waits for on screen.
    openDetails(scanned(StandInWorld.BEACON_ID));

    // The assertion message lists every shown text, so a failure shows what the screen held
    // instead.
    assertTrue(phone.texts().toString(), phone.texts().contains("Lobby beacon"));
    assertTrue(phone.texts().contains("Estimote OS 4.13.2"));
    // 1000 is the iBeacon major the world put in register 0x2006 as e803, little-endian 0x03e8.
    phone.scrollTo("1000");
    // down to the last rows, the NFC records (https://example.com): every row read, none failed
    phone.runUntil("the awaited state", () -> phone.scrollTo(DetailsTitle.MESH) != null && phone.texts().contains("https://example.com"));
    assertNull(ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void readsTheRowsWhileTheCloudKeepsAChangeOtherThanPower() throws Exception {
    // location and generic packets on at -12 dBm, and a new location interval not yet synced
    JsonObject record = world.cloud.get("devices", StandInWorld.BEACON_ID);
    JsonObject advertisers = record.getAsJsonObject("settings").getAsJsonObject("advertisers");
    advertisers.getAsJsonArray("estimote_location").set(0, StandInWorld.json("{index: 1, enabled: true, interval: 300, power: -12}"));
    advertisers.getAsJsonArray("generic").set(0, StandInWorld.json("{index: 1, enabled: true}"));
    record.add("pending_settings", StandInWorld.json("{advertisers: {estimote_location: [{index: 1, interval: 500}]}}"));

    // Only the name is checked: the screen must load despite the changed packets and the pending
    // setting in the record.
    openDetails(scanned(StandInWorld.BEACON_ID));
    assertTrue(phone.texts().contains("Lobby beacon"));
  }

  @Test
  public void changesTheMajorThroughItsScreen() throws Exception {
    openDetails(scanned(StandInWorld.BEACON_ID));

    phone.touch("Major");
    assertTrue(phone.current() instanceof SettingIntegerActivity.ChangeMajorActivity);
    type(R.id.edit_text, "4242");
    phone.tap(text(R.string.settings_done));

    phone.runUntil("the awaited state", () -> phone.texts().contains("4242"));
    // 4242 is 0x1092, written little-endian as the bytes 92 10, so the register reads "9210" where
    // it held e803 before.
    assertEquals("9210", StandInWorld.hex(world.beacon.register(0x2006)));
  }

  @Test
  public void changesTheNamespaceThroughItsScreen() throws Exception {
    openDetails(scanned(StandInWorld.BEACON_ID));

    phone.touch("Namespace");
    assertTrue(phone.current() instanceof SettingStringActivity.ChangeNamespaceActivity);
    type(R.id.edit_text, "0a0b0c0d0e0f10111213");
    phone.tap(text(R.string.settings_done));

    phone.runUntil("the awaited state", () -> phone.texts().contains("0a0b0c0d0e0f10111213"));
    // the SDK writes a namespace last byte first
    assertEquals("131211100f0e0d0c0b0a", StandInWorld.hex(world.beacon.register(0x1004)));
  }

  @Test
  public void choosesAPinConfigurationOnItsScreen() throws Exception {
    openDetails(scanned(StandInWorld.BEACON_ID));

    phone.touch(DetailsTitle.GPIO);
    assertTrue(phone.current() instanceof GpioActivity);
    // The pin's value shows only once the GPIO registers have been read; clicking its field
    // earlier would act on a screen still loading.
    phone.runUntil("the awaited state", () -> phone.current().findViewById(R.id.gpio0_configuration_value).isShown());
    phone.current().findViewById(R.id.gpio0_configuration_field).performClick();
    phone.run(Duration.ofMillis(500));
    assertTrue(phone.current() instanceof GpioConfigActivity);
    // the screen shows for a moment (its connection service binds) before the tap
    phone.run(Duration.ofMillis(100));
    phone.tap(text(R.string.gpio_output));

    // The register started as 00 in the world; choosing output on the screen must change its first
    // byte to 3.
    phone.runUntil("the awaited state", () -> world.beacon.register(0x00b0)[0] == 3);
  }

  @Test
  public void savesTheTransmitPowerChosenOnItsScreen() throws Exception {
    openDetails(scanned(StandInWorld.BEACON_ID));

    phone.touch("Transmit Power (Tx)");
    assertTrue(phone.current() instanceof SettingIntegerActivity.ChangeTransmitPowerActivity);
    phone.runUntil("the awaited state", () -> phone.texts().contains("Normal (-4 dBm)"));
    SeekBar levels = phone.current().findViewById(R.id.seek_bar);
    // The maximum level is chosen so it surely differs from the starting -4 dBm.
    levels.setProgress(levels.getMax());
    phone.tap(text(R.string.settings_done));

    // the details screen writes the level through its connection, still open
    phone.runUntil("the awaited state", () -> world.beacon.register(0x2001)[0] != -4);
  }

  @Test
  public void refusesAMajorOutOfRangeWithItsError() throws Exception {
    openDetails(scanned(StandInWorld.BEACON_ID));

    phone.touch("Major");
    type(R.id.edit_text, "0");
    phone.tap(text(R.string.settings_done));

    // The rejected value keeps the change screen open, with the error set on the field.
    assertTrue(phone.current() instanceof SettingIntegerActivity.ChangeMajorActivity);
    assertEquals("Major should by in range from 1 to 65535",
        String.valueOf(((EditText) phone.current().findViewById(R.id.edit_text)).getError()));
    // Still e803 (1000): nothing is written to the beacon when the input is refused.
    assertEquals("e803", StandInWorld.hex(world.beacon.register(0x2006)));
  }

  @Test
  public void claimsABeaconTheUserDoesNotOwn() throws Exception {
    // The record goes under "unowned", not "devices", so the screen shows the claim button; after
    // the claim the test expects it under "devices".
    world.cloud.put("unowned", OTHER_ID, StandInWorld.json("{identifier: '" + OTHER_ID + "', color: 'mint', "
        + "hardware_revision: 'D3.4', status_report: {firmware_version: '4.13.2'}}"));
    world.cloud.put("keys", OTHER_ID, StandInWorld.json("{key: '" + OTHER_KEY + "'}"));
    ManagedBeacon other = new ManagedBeacon(OTHER_MAC, StandInWorld.unhex(OTHER_ID), StandInWorld.unhex(OTHER_KEY)).versions("4.13.2", "4.1.0", "D3.4");
    other.inRange();
    other.advertise(-50);
    openDetails(scanned(OTHER_ID));
    phone.runUntil("the awaited state", () -> phone.texts().contains(text(R.string.claim_beacon)));

    phone.touch(text(R.string.claim_beacon));
    phone.tap(text(R.string.claim_beacon));

    phone.runUntil("the awaited state", () -> text(R.string.claim_success).equals(ShadowToast.getTextOfLatestToast()));
    assertNotNull(world.cloud.get("devices", OTHER_ID));
  }

  @Test
  public void updatesTheFirmwareToTheLatestFromTheCloud() throws Exception {
    world.cloud.put("firmware_files", "app-4.14.0.zip", StandInWorld.json("{data: '" + Base64.getEncoder().encodeToString(firmwarePackage()) + "'}"));
    // Hardware D3.4 and bootloader 4.1.0 match the versions the ManagedBeacon reports, so this
    // firmware is offered to it as the latest.
    world.cloud.put("device_firmwares", "4.14.0", StandInWorld.json("{version: '4.14.0', hardware: 'D3.4', "
        + "location: '" + world.cloud.url() + "/v1/firmwares/files/app-4.14.0.zip', "
        + "bootloader_version: '4.1.0', firmware_app_version: '4.14.0'}"));
    openDetails(scanned(StandInWorld.BEACON_ID));

    phone.touch("Estimote OS 4.13.2");
    assertTrue(phone.current() instanceof DeviceFirmwareInfoActivity);
    phone.runUntil("the awaited state", () -> phone.texts().contains(phone.current().getString(R.string.latest_version, "4.14.0")));
    assertTrue(phone.texts().contains(phone.current().getString(R.string.current_version, "4.13.2")));
    phone.tap(phone.current().getString(R.string.update_beacon_os, "4.14.0"));
    assertTrue(phone.current() instanceof BeaconUpdateActivity);

    Intent dfu = null;
    // Robolectric records started services without running them. Each 10 ms step drains the
    // recorded intents until one carries the DFU file path, for at most 3000 steps; the test then
    // creates and starts DfuBaseService with that intent itself.
    for (int i = 0; i < 3000 && dfu == null; i++) {
      phone.run(Duration.ofMillis(10));
      Thread.sleep(10);
      for (Intent started; dfu == null && (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
        dfu = started.hasExtra(DfuBaseService.EXTRA_FILE_PATH) ? started : null;
      }
    }
    assertNotNull(dfu);
    Robolectric.buildService(DfuBaseService.class, dfu).create().startCommand(0, 1);
    phone.runUntil("the awaited state", () -> String.valueOf(phone.current().getTitle()).startsWith("Updating"));
    phone.runUntil("the awaited state", () -> phone.texts().contains(text(R.string.beacon_update_status_success)));
    // The beacon itself must now report the new version, not only the screen.
    assertEquals("4.14.0", world.beacon.applicationVersion());
  }

  @Test
  public void createsAMeshAddsTheBeaconToAnotherAndRemovesIt() throws Exception {
    // A seeded mesh with no members; the members helper reads ids 1 to 9, so this one and the one
    // the app creates are both seen.
    world.cloud.put("mesh", "1", StandInWorld.json("{mesh_identifier: 1, mesh_name: 'Hall', devices: []}"));
    openDetails(scanned(StandInWorld.BEACON_ID));

    phone.touch(DetailsTitle.MESH);
    assertTrue(phone.current() instanceof MeshActivity);
    phone.runUntil("the awaited state", () -> phone.texts().contains("Hall"));
    // The last list item leads to creating a mesh, whose name field type fills in.
    phone.touch(text(R.string.last_mesh_network_item_name));
    type(R.id.network_name_edit_text, "Lab");
    phone.tap(text(R.string.mesh_create_button));
    phone.runUntil("the awaited state", () -> checked("Lab"));
    // members returns each member id in lower case followed by a space, so a single member gives
    // the id and one space.
    assertEquals(StandInWorld.BEACON_ID + " ", members("Lab"));

    phone.touch("Hall");
    phone.runUntil("the awaited state", () -> checked("Hall"));
    // Joining Hall must take the beacon out of Lab, so it is in one mesh at a time.
    assertEquals("", members("Lab"));
    assertEquals(StandInWorld.BEACON_ID + " ", members("Hall"));

    // Choosing the first list item leaves the beacon in no mesh, so Hall empties too.
    phone.touch(text(R.string.first_mesh_network_item_name));
    phone.runUntil("the awaited state", () -> checked(text(R.string.first_mesh_network_item_name)));
    assertEquals("", members("Hall"));
  }

  @Test
  public void anNfcTagOfTheBeaconOpensItsDetails() throws Exception {
    // The mac record holds the MAC bytes in reverse order: D4:7A:3F:00:00:01 becomes 01 00 00 3f
    // 7a d4.
    byte[] mac = StandInWorld.unhex(StandInWorld.BEACON_MAC.replace(":", ""));
    byte[] reversedMac = new byte[mac.length];
    for (int i = 0; i < mac.length; i++) {
      reversedMac[i] = mac[mac.length - 1 - i];
    }
    Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse("vnd.android.nfc://ext/estimote.com:id"))
        .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {new NdefMessage(
            NdefRecord.createExternal("estimote.com", "id", StandInWorld.unhex(StandInWorld.BEACON_ID)),
            NdefRecord.createExternal("estimote.com", "mac", reversedMac))});
    // Resolving through the package manager checks that the manifest's intent filter sends this
    // NDEF intent to the details screen.
    ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(tag, 0);
    assertEquals(DeviceDetailsActivity.class.getName(), handler.activityInfo.name);

    // The class name is set from the resolved handler so phone.open starts exactly that activity.
    phone.open(tag.setClassName(handler.activityInfo.packageName, handler.activityInfo.name));
    phone.runUntil("the awaited state", () -> phone.texts().contains("Lobby beacon"));
  }

  @Test
  public void backBeforeTheConnectionServiceIsBoundClosesTheScreen() {
    Application app = RuntimeEnvironment.getApplication();
    // Binding to the connection service now never succeeds, so the screen stays in its
    // not-yet-bound state.
    shadowOf(app).declareComponentUnbindable(new ComponentName(app, DeviceConnectionProviderService.class));
    // With no scan, the device is built by hand with the beacon's id, MAC, versions and an RSSI of
    // -55.
    ConfigurableDevice device = new ConfigurableDevice(DeviceType.LOCATION_BEACON, DeviceId.fromString(StandInWorld.BEACON_ID),
        MacAddress.fromString(StandInWorld.BEACON_MAC), "4.13.2", "4.1.0", false, false, false, -55, null, null);
    ActivityController<DeviceDetailsActivity> details = Robolectric.buildActivity(DeviceDetailsActivity.class,
        new Intent(app, DeviceDetailsActivity.class).putExtra("device", device)).setup();

    // Back must finish the screen even though no connection exists yet.
    details.get().onBackPressed();
    assertTrue(details.get().isFinishing());
    // The controller is driven through the rest of the lifecycle, so teardown without a bound
    // service runs too.
    details.pause().stop().destroy();
  }

  // ============================================================================================

  /** Row titles of DetailsIndex shown as they are. */
  private static final class DetailsTitle {
    static final String GPIO = "General Purpose I/O (GPIO)";
    static final String MESH = "Mesh";
  }

  /**
   * Shared start of most tests. It waits for the firmware version the connection reads, or for the
   * claim button shown when the beacon belongs to another account.
   */
  private void openDetails(final ConfigurableDevice device) throws InterruptedException {
    // as ScannerActivity.onStartConnecting builds it
    phone.open(new Intent(RuntimeEnvironment.getApplication(), DeviceDetailsActivity.class).putExtra("device", device));
    // connected: the firmware version read from the beacon shows (or, for a beacon of another
    // account, the claim button)
    phone.runUntil("the awaited state", () -> phone.texts().contains("Estimote OS " + device.appVersion) || phone.texts().contains(text(R.string.claim_beacon)));
  }

  /**
   * Falls back to the latest dialog when the current activity lacks the field, as for a field
   * shown in a dialog.
   */
  private void type(int id, String text) {
    EditText field = phone.current().findViewById(id);
    if (field == null) {
      field = ShadowDialog.getLatestDialog().findViewById(id);
    }
    field.setText(text);
  }

  /** Whether the mesh list marks the mesh as the beacon's. */
  private boolean checked(String meshName) {
    // A name not on screen means not checked; this also keeps scrollTo from being asked for a row
    // that is absent.
    if (!phone.texts().contains(meshName)) {
      return false;
    }
    return ((View) phone.scrollTo(meshName).getParent()).findViewById(R.id.mesh_network_checked).isShown();
  }

  private String members(String meshName) {
    StringBuilder members = new StringBuilder();
    for (int id = 1; id < 10; id++) {
      JsonObject mesh = world.cloud.get("mesh", String.valueOf(id));
      if (mesh != null && mesh.has("mesh_name") && meshName.equals(mesh.get("mesh_name").getAsString())) {
        for (JsonElement device : mesh.getAsJsonArray("devices")) {
          members.append(device.getAsString().toLowerCase()).append(' ');
        }
      }
    }
    return members.toString();
  }

  /** A DFU package: the application image and its init packet (version 4.14.0, the image's CRC). */
  private static byte[] firmwarePackage() throws IOException {
    // The seeded Random gives the same image bytes on every run, so its CRC is stable too.
    byte[] image = new byte[1000];
    new Random(7).nextBytes(image);
    int crc = DeviceConnectionTest.crc16(image);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream out = new ZipOutputStream(bytes)) {
      out.putNextEntry(new ZipEntry("application.hex"));
      out.write(image);
      out.putNextEntry(new ZipEntry("application.dat"));
      // The last two bytes hold the image's CRC, low byte first.
      out.write(new byte[] {-1, -1, -1, -1, 0, 14, 4, 0, 0, 0, (byte) crc, (byte) (crc >> 8)});
    }
    return bytes.toByteArray();
  }

  /**
   * Resource strings are read from the application, so they match the text the screens show.
   */
  private static String text(int id) {
    return RuntimeEnvironment.getApplication().getString(id);
  }

}
