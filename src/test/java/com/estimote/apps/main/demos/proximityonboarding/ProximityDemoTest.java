/*
 * Walks the proximity onboarding demo through beacon setup, the foreground and background demos
 * and the cloud step. It checks screens, texts, the notification and what world.cloud holds. The
 * run method advances both the phone and the TestScheduler that start installs, so waiting always
 * goes through run. The helpers chain in order: setUpBeacon ends on the place screen,
 * skipTheOtherBeacons ends on the foreground hello screen, each skipTheDemo moves past one demo,
 * and skipToTheCloudStep combines them. Both move and await poll a condition in 100 ms steps until
 * it holds or 10 s of real time pass.
 */
package com.estimote.apps.main.demos.proximityonboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.estimote.apps.main.Phone;
import com.estimote.apps.main.R;
import com.estimote.apps.main.StandInWorld;
import com.estimote.apps.main.activities.LoginActivity;
import com.estimote.apps.main.demos.proximityonboarding.backgrounddemo.BackgroundDemoActivity;
import com.estimote.apps.main.demos.proximityonboarding.backgrounddemo.BackgroundDemoHelloScreenActivity;
import com.estimote.apps.main.demos.proximityonboarding.cloud.BuildAppActivity;
import com.estimote.apps.main.demos.proximityonboarding.cloud.CloudHelloScreenActivity;
import com.estimote.apps.main.demos.proximityonboarding.cloud.LoginAsOwnerActivity;
import com.estimote.apps.main.demos.proximityonboarding.foregrounddemo.ForegroundDemoActivity;
import com.estimote.apps.main.demos.proximityonboarding.foregrounddemo.ForegroundDemoHelloScreenActivity;
import com.estimote.apps.main.demos.proximityonboarding.setup.PickBeaconActivity;
import com.estimote.apps.main.demos.proximityonboarding.setup.PlaceBeaconActivity;
import com.estimote.apps.main.demos.proximityonboarding.setup.SetupBeaconsActivity;
import com.google.gson.JsonObject;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.bluetooth.ManagedBeacon;
import standin.bluetooth.NearbyDevices;

/**
 * The proximity demo from the main menu's tile, against the Bluetooth, beacon and cloud
 * stand-ins: finding beacons, picking and tagging one, the foreground and background demos and
 * saving to the cloud. Timers run on a test scheduler, scans and the app's own cloud calls on the
 * test's thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ProximityDemoTest {
  /**
   * The application whose strings and notification service the tests read.
   */
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Installed as RxJava's computation scheduler in start. Only run advances it, so its timers fire
   * only inside run.
   */
  private final TestScheduler time = new TestScheduler();
  private StandInWorld world;
  private Phone phone;

  @Before
  public void start() throws Exception {
    // Set before the phone starts, so the streams created at launch use them.
    RxJavaPlugins.setComputationSchedulerHandler(scheduler -> time);
    RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    world = new StandInWorld();
    phone = new Phone();
    phone.start(null);
    // Uses run rather than phone.run, so timers scheduled at launch on the test scheduler also
    // fire.
    run(Duration.ofSeconds(1));
    phone.tap(text(R.string.main_proximity_demo));
  }

  @After
  public void stop() throws Exception {
    world.close();
    // Removes the scheduler handlers, so each test after this one starts from RxJava's defaults.
    RxJavaPlugins.reset();
  }

  @Test
  public void shakenBeaconIsPickedAndTaggedInTheCloud() {
    // The session id comes from the intent that opened the place screen.
    String session = setUpBeacon(world.beacon, "kitchen");

    assertTrue(phone.current() instanceof PlaceBeaconActivity);
    JsonObject attachment = world.cloud.get("attachments", StandInWorld.BEACON_ID);
    // The stored tag is the session id with the tag appended directly. For example, session "s1"
    // and tag "kitchen" give "s1kitchen".
    assertEquals(session + "kitchen", attachment.getAsJsonObject("payload").get("tag").getAsString());
    assertTrue(phone.texts().toString(), phone.texts().contains(String.format(text(R.string.proximity_demo_place_beacon_main_description), "kitchen")));
  }

  @Test
  public void foregroundDemoCountsTheVisitsOfTheTaggedZoneToSuccess() {
    setUpBeacon(world.beacon, "kitchen");
    skipTheOtherBeacons();
    phone.tap(text(R.string.proximity_demo_start_button));
    assertTrue(phone.current() instanceof ForegroundDemoActivity);

    // Four visits. Each visit moves in at -55 until the visit count shows. The first three then
    // move out at -100 until the tag text is gone.
    for (int visit = 1; visit <= 4; visit++) {
      // The count is singular only for the first visit ("1 visit"), then "2 visits", "3 visits"
      // and "4 visits".
      String visits = visit + (visit == 1 ? " visit" : " visits");
      move(-55, "visit " + visit, () -> phone.texts().contains(visits));
      assertTrue(phone.texts().contains("kitchen"));
      if (visit < 4) {
        move(-100, "leaving the zone", () -> !phone.texts().contains("kitchen"));
        assertTrue(phone.texts().toString(), phone.texts().contains(text(R.string.proximity_demo_move_closer_main_description)));
      }
    }
    // After the fourth visit there is no leaving step; the success text must be showing.
    assertTrue(phone.texts().toString(), phone.texts().contains(text(R.string.proximity_demo_move_closer_success_main_description)));
    phone.tap(text(R.string.proximity_demo_continue_button));
    assertTrue(phone.current() instanceof BackgroundDemoHelloScreenActivity);
  }

  @Test
  public void backgroundDemoPostsTheNotificationWhoseTapReturnsToIt() {
    setUpBeacon(world.beacon, "desk");
    // The location packets start weak, at -100, so the beacon begins outside the zone.
    world.beacon.advertiseLocation(StandInWorld.BEACON_LOCATION_MAC, -100);
    skipTheOtherBeacons();
    // Called from the foreground hello screen, so this skips the foreground demo.
    skipTheDemo();
    phone.tap(text(R.string.proximity_demo_start_button));
    // Kept so the test can later check that tapping the notification returns to this same
    // instance.
    Activity demo = phone.current();
    assertTrue(demo instanceof BackgroundDemoActivity);
    NotificationManager notifications = app.getSystemService(NotificationManager.class);

    // The app is left before the beacon moves near. The notification is then looked up under id
    // 100.
    phone.leave();
    move(-55, "the notification", () -> shadowOf(notifications).getNotification(100) != null);
    Notification notification = shadowOf(notifications).getNotification(100);
    // The expected text is formatted with the tag and "1st".
    assertEquals(String.format(text(R.string.proximity_demo_background_demo_notification), "desk", "1st"),
        notification.extras.getString(Notification.EXTRA_TEXT));

    phone.tapNotification(notification);
    // assertSame, not instanceof: the tap must bring back the existing activity, not a new one.
    assertSame(demo, phone.current());
    assertTrue(phone.texts().toString(), phone.texts().contains(text(R.string.proximity_demo_background_demo_success_main_description)));
  }

  @Test
  public void ownerSavesTheTagsToTheCloudAfterLoggingIn() {
    setUpBeacon(world.beacon, "entrance");
    skipToTheCloudStep();
    logIn();

    await("the build app screen", () -> phone.current() instanceof BuildAppActivity);
    // The tag is saved in the device's tags array, and the attachment written during setup is no
    // longer there.
    assertEquals("[\"entrance\"]", world.cloud.get("devices", StandInWorld.BEACON_ID).get("tags").toString());
    assertNull(world.cloud.get("attachments", StandInWorld.BEACON_ID));
  }

  @Test
  public void userWhoDoesNotOwnTheBeaconIsShownItsOwner() {
    // Silences the world's beacon and its location packets, so only the other beacon set up below
    // can be shaken and picked.
    NearbyDevices.stop(StandInWorld.BEACON_MAC);
    NearbyDevices.stop(StandInWorld.BEACON_LOCATION_MAC);
    byte[] otherId = new byte[16];
    Arrays.fill(otherId, (byte) 0x55);
    // A second beacon with its own address and an id of sixteen 0x55 bytes.
    ManagedBeacon other = new ManagedBeacon("D4:7A:3F:00:00:05", otherId, new byte[16]).versions("4.13.2", "4.1.0", "D3.4");
    other.advertise(-55);
    other.advertiseLocation("D4:7A:3F:00:01:05", -55);
    // Registers an owner under otherId written as 32 hex digits. The test then expects that e-mail
    // on the login-as-owner screen.
    world.cloud.put("owners", "55555555555555555555555555555555", StandInWorld.json("{email: 'bob@example.com'}"));
    setUpBeacon(other, "office");
    skipToTheCloudStep();
    logIn();

    await("the owner's e-mail", () -> phone.texts().contains(
        String.format(text(R.string.proximity_demo_login_as_owner_screen_secondary_description), "bob@example.com")));
    assertTrue(phone.current() instanceof LoginAsOwnerActivity);
  }

  @Test
  public void searchWithoutBeaconsOrTheirLocationPacketsShowsItsDialog() {
    // Stops the beacon, its location packets, the LTE device and the older device, so the first
    // search finds nothing.
    NearbyDevices.stop(StandInWorld.BEACON_MAC);
    NearbyDevices.stop(StandInWorld.BEACON_LOCATION_MAC);
    NearbyDevices.stop(StandInWorld.LTE_MAC);
    NearbyDevices.stop(StandInWorld.OLDER_MAC);
    phone.tap(text(R.string.proximity_demo_start_button));
    // Six seconds of phone and scheduler time let the search run to its end before the dialog is
    // checked.
    run(Duration.ofSeconds(6));
    assertTrue(phone.texts().toString(), phone.texts().contains(text(R.string.proximity_demo_no_beacons_found_dialog_title)));

    // the beacon advertises, but no location packets
    world.beacon.advertise(-55);
    // The positive button searches again, now with beacon packets but still no location packets.
    phone.tap(text(R.string.proximity_demo_no_beacons_found_dialog_positive_button));
    run(Duration.ofSeconds(6));
    assertTrue(phone.texts().toString(), phone.texts().contains(text(R.string.proximity_demo_no_estimote_monitoring_found_dialog_title)));
  }

  @Test
  public void placingTheBeaconWithTwoTapsCountsItOnce() {
    setUpBeacon(world.beacon, "kitchen");
    // Two clicks on the same button with no run in between. The next screen must still have
    // counter 1 and the single device id.
    View ok = phone.current().findViewById(R.id.place_beacon_ok_button);
    ok.performClick();
    ok.performClick();
    run(Duration.ofMillis(500));

    assertTrue(phone.current() instanceof PickBeaconActivity);
    assertEquals(Arrays.asList(StandInWorld.BEACON_ID), phone.current().getIntent().getStringArrayListExtra("devicesId"));
    assertEquals(1, phone.current().getIntent().getIntExtra("counter", -1));
  }

  @Test
  public void theForegroundDemoOpensFromItsHelloScreenStartedWithoutTheSetUpBeacons() {
    // Opens the foreground hello screen directly, with no beacon set up first.
    phone.open(new Intent(app, ForegroundDemoHelloScreenActivity.class));
    phone.tap(text(R.string.proximity_demo_start_button));
    assertTrue(phone.current() instanceof ForegroundDemoActivity);
  }

  /** From the hello screen: finds the beacons, picks the shaken one and tags it; answers the session id. */
  private String setUpBeacon(ManagedBeacon beacon, String tag) {
    phone.tap(text(R.string.proximity_demo_start_button));
    await("the setup screen", () -> phone.current() instanceof SetupBeaconsActivity);
    phone.tap(text(R.string.proximity_demo_ok_button));
    // The beacon shakes for 500 ms of phone and scheduler time, then stops.
    beacon.shake(true);
    run(Duration.ofMillis(500));
    beacon.shake(false);
    // Taps the tag by its text, so the tag must be one that the screen offers.
    phone.tap(tag);
    phone.tap(text(R.string.proximity_demo_menu_save));
    await("the place screen", () -> phone.current() instanceof PlaceBeaconActivity);
    return phone.current().getIntent().getStringExtra("sessionId");
  }

  /** From the place screen: the beacon is placed, the other two are skipped. */
  private void skipTheOtherBeacons() {
    // Places the beacon, then answers the skip dialog with its negative button.
    phone.tap(text(R.string.proximity_demo_place_beacon_button));
    phone.tap(text(R.string.proximity_demo_menu_skip));
    phone.tap(text(R.string.proximity_demo_skip_setting_up_beacon_dialog_negative_button));
    assertTrue(phone.current() instanceof ForegroundDemoHelloScreenActivity);
  }

  /** From a demo's hello screen: skips the demo. */
  private void skipTheDemo() {
    phone.tap(text(R.string.proximity_demo_menu_skip));
    // Picks the negative button of whichever hello screen is showing. Any screen other than the
    // foreground hello screen gets the background demo's button.
    phone.tap(text(phone.current() instanceof ForegroundDemoHelloScreenActivity
        ? R.string.proximity_demo_skip_foreground_demo_dialog_negative_button
        : R.string.proximity_demo_skip_background_demo_dialog_negative_button));
  }

  private void skipToTheCloudStep() {
    // Goes from the place screen to the cloud hello screen: the beacons are skipped, then the
    // foreground demo, then the background demo.
    skipTheOtherBeacons();
    skipTheDemo();
    skipTheDemo();
    assertTrue(phone.current() instanceof CloudHelloScreenActivity);
  }

  /** From the cloud step, not logged in: logs in as the world's user. */
  private void logIn() {
    phone.tap(text(R.string.proximity_demo_cloud_hello_screen_button_sign_in_and_save));
    assertTrue(phone.current() instanceof LoginActivity);
    ((EditText) phone.current().findViewById(R.id.login_edit_email)).setText(StandInWorld.EMAIL);
    ((EditText) phone.current().findViewById(R.id.login_edit_password)).setText(StandInWorld.PASSWORD);
    // Ends on whatever screen the login leads to; callers then wait for the screen they expect.
    phone.tap(text(R.string.login_log_in));
  }

  /** The world's beacon's location packets come at this signal strength, ten a second, until the condition holds. */
  private void move(int rssi, String what, BooleanSupplier condition) {
    await(what, () -> {
      // The packet is sent inside the condition, so one goes out before every check, the first
      // check included.
      world.beacon.advertiseLocation(StandInWorld.BEACON_LOCATION_MAC, rssi);
      return condition.getAsBoolean();
    });
  }

  /** Lets the app and the test scheduler's time run, until the condition holds (at most 10 s of real time). */
  private void await(String what, BooleanSupplier condition) {
    // The deadline is in real time, 10 s after the first call, no matter how far the test
    // scheduler's clock has moved.
    long end = System.currentTimeMillis() + 10_000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        // The message names the current screen's class and lists its texts.
        throw new AssertionError("No " + what + " on " + phone.current().getClass().getSimpleName() + ": " + phone.texts());
      }
      // Each round advances 100 ms of both phone time and scheduler time.
      run(Duration.ofMillis(100));
    }
  }

  private void run(Duration duration) {
    phone.run(duration);
    // The phone runs first, then the scheduler advances by the same span. The zero-length run
    // afterwards handles work that the fired timers posted, before the caller looks at the screen.
    time.advanceTimeBy(duration.toMillis(), TimeUnit.MILLISECONDS);
    phone.run(Duration.ZERO);
  }

  private static String text(int id) {
    // Resolves a string resource in the test application.
    return RuntimeEnvironment.getApplication().getString(id);
  }
}
