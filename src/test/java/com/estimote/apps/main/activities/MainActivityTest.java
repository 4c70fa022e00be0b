/*
 * Starts the app on its main menu and checks the tiles it shows, and the screen or outside intent
 * each tile leads to. start runs the clock for one second after launch, so the menu is laid out
 * before any test taps it. stop closes the world after each test.
 */
package com.estimote.apps.main.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.estimote.apps.main.Phone;
import com.estimote.apps.main.R;
import com.estimote.apps.main.SdkActivity;
import com.estimote.apps.main.StandInWorld;
import com.estimote.apps.main.demos.common.presentation.DemoListActivity;
import com.estimote.apps.main.demos.proximityonboarding.setup.HelloScreenActivity;
import com.estimote.apps.main.scanner.view.activity.ScannerActivity;
import com.estimote.apps.main.voronoi.VoronoiView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The main menu, from the app's start: its five tiles over the diagram, and where each leads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class MainActivityTest {
  private StandInWorld world;
  private Phone phone;

  @Before
  public void start() throws Exception {
    world = new StandInWorld();
    phone = new Phone();
    phone.start(null);
    // One second lets the launch finish; every test assumes MainActivity is current when it
    // begins.
    phone.run(Duration.ofSeconds(1));
  }

  @After
  public void stop() {
    world.close();
  }

  @Test
  public void showsFiveTilesOverTheDiagram() {
    assertTrue(phone.current() instanceof MainActivity);
    assertTrue(phone.current().findViewById(R.id.diagram) instanceof VoronoiView);
    // Compares the whole text list in order, so an extra visible text or a reordered tile also
    // fails.
    assertEquals(Arrays.asList(text(R.string.main_mirror_demos), text(R.string.main_sdk), text(R.string.main_proximity_demo),
        text(R.string.main_buy), text(R.string.main_configuration)), phone.texts());
  }

  @Test
  public void eachTileOpensItsScreen() {
    phone.tap(text(R.string.main_mirror_demos));
    assertTrue(phone.current() instanceof DemoListActivity);
    // Back and a short run return to the menu before the next tile is tapped; otherwise the next
    // tap would search the opened screen.
    phone.current().onBackPressed();
    phone.run(Duration.ofMillis(100));

    phone.tap(text(R.string.main_proximity_demo));
    assertTrue(phone.current() instanceof HelloScreenActivity);
    phone.current().onBackPressed();
    phone.run(Duration.ofMillis(100));

    phone.tap(text(R.string.main_configuration));
    assertTrue(phone.current() instanceof ScannerActivity);
  }

  @Test
  public void sdkScreenShowsTheAppVersion() {
    phone.tap(text(R.string.main_sdk));
    assertTrue(phone.current() instanceof SdkActivity);
    // Expects the version label followed by 1.0 (1); the full text list is the failure message.
    assertTrue(phone.texts().toString(), phone.texts().contains(text(R.string.app_version) + ": 1.0 (1)"));
  }

  @Test
  public void buyTileOpensItsLink() {
    phone.tap(text(R.string.main_buy));
    // This tile leaves the app, so there is no screen to check; its intent is recorded in
    // phone.outside and the first one is read.
    Intent intent = phone.outside.get(0);
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals(Uri.parse(text(R.string.buy_beacons_link)), intent.getData());
  }

  /**
   * Resolves a string resource as the app does.
   */
  private static String text(int id) {
    return RuntimeEnvironment.getApplication().getString(id);
  }
}
