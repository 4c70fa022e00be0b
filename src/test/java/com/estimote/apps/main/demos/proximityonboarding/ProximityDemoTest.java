package com.estimote.apps.main.demos.proximityonboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.widget.EditText;

import com.estimote.apps.main.Phone;
import com.estimote.apps.main.R;
import com.estimote.apps.main.StandInWorld;
import com.estimote.apps.main.demos.proximityonboarding.backgrounddemo.BackgroundDemoActivity;
import com.estimote.apps.main.demos.proximityonboarding.cloud.BuildAppActivity;
import com.estimote.apps.main.demos.proximityonboarding.cloud.LoginAsOwnerActivity;
import com.estimote.apps.main.demos.proximityonboarding.foregrounddemo.ForegroundDemoActivity;
import com.estimote.apps.main.demos.proximityonboarding.setup.PlaceBeaconActivity;
import com.estimote.apps.main.demos.proximityonboarding.setup.SetupBeaconsActivity;
import com.estimote.apps.main.domain.ScanMonitoringUseCase;
import com.estimote.scanning_plugin.dagger.ScanningGraph;
import com.google.gson.JsonObject;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.time.Duration;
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
  /** The address the world's beacon sends its location packet from. */
  private static final String LOCATION_MAC = "D4:7A:3F:00:01:01";

  private final Application app = RuntimeEnvironment.getApplication();
  private final TestScheduler time = new TestScheduler();
  private StandInWorld world;
  private Phone phone;

  @Before
  public void start() throws Exception {
    ScanningGraph.reset();
    RxJavaPlugins.setComputationSchedulerHandler(scheduler -> time);
    RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    world = new StandInWorld();
    // the proximity observer's credentials, as the code gives them
    ScanMonitoringUseCase monitoring = new ScanMonitoringUseCase(new Notification(), app);
    world.cloud.allowApp(monitoring.getPROXIMITY_DEMO_APP_ID(), monitoring.getPROXIMITY_DEMO_APP_TOKEN());
    phone = new Phone();
    phone.start(null);
    run(Duration.ofSeconds(1));
    phone.tap(text(R.string.main_proximity_demo));
  }

  @After
  public void stop() {
    world.close();
    RxJavaPlugins.reset();
  }

  @Test
  public void findsTheBeaconsNearby() {
    world.beacon.advertiseLocation(LOCATION_MAC, -55);
    phone.tap(text(R.string.proximity_demo_start_button));

    await("the setup screen", () -> phone.current() instanceof SetupBeaconsActivity);
  }

  @Test
  public void shakenBeaconIsPickedAndTaggedInTheCloud() {
    String session = setUpBeacon("kitchen");

    assertTrue(phone.current() instanceof PlaceBeaconActivity);
    JsonObject attachment = world.cloud.get("attachments", StandInWorld.BEACON_ID);
    assertEquals(session + "kitchen", attachment.getAsJsonObject("payload").get("tag").getAsString());
    assertTrue(phone.texts().toString(), phone.texts().contains(String.format(text(R.string.proximity_demo_place_beacon_main_description), "kitchen")));
  }

  private String setUpBeacon(String tag) {
    world.beacon.advertiseLocation(LOCATION_MAC, -55);
    phone.tap(text(R.string.proximity_demo_start_button));
    await("the setup screen", () -> phone.current() instanceof SetupBeaconsActivity);
    phone.tap(text(R.string.proximity_demo_ok_button));
    world.beacon.shake(true);
    run(Duration.ofMillis(500));
    world.beacon.shake(false);
    phone.tap(tag);
    phone.tap(text(R.string.proximity_demo_menu_save));
    await("the place screen", () -> phone.current() instanceof PlaceBeaconActivity);
    return phone.current().getIntent().getStringExtra("sessionId");
  }

  /** Lets the app and the test scheduler's time run, until the condition holds (at most 10 s of real time). */
  private void await(String what, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10_000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("No " + what + " on " + phone.current().getClass().getSimpleName() + ": " + phone.texts());
      }
      run(Duration.ofMillis(100));
    }
  }

  private void run(Duration duration) {
    phone.run(duration);
    time.advanceTimeBy(duration.toMillis(), TimeUnit.MILLISECONDS);
    phone.run(Duration.ZERO);
  }

  private static String text(int id) {
    return RuntimeEnvironment.getApplication().getString(id);
  }
}
