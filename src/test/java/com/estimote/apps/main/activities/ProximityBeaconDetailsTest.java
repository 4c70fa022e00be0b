package com.estimote.apps.main.activities;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.estimote.apps.main.Phone;
import com.estimote.apps.main.R;
import com.estimote.apps.main.StandInWorld;
import com.estimote.apps.main.details.view.activity.BroadcastingSchemeActivity;
import com.estimote.apps.main.details.view.activity.TemperatureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import standin.bluetooth.CharacteristicBeacon;

/**
 * The older beacon's details screen (a proximity beacon of firmware A3.2.0, characteristic
 * protocol) as the scanner opens it: the rows read from it, its broadcasting scheme changed through
 * its screen, and the temperature it measures on its own screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ProximityBeaconDetailsTest {
  private StandInWorld world;
  private Phone phone;

  @Before
  public void start() throws Exception {
    // the connecting dots animate without end: frames run only as the clock moves on
    ShadowChoreographer.setPaused(true);
    world = new StandInWorld();
    phone = new Phone();
    world.logIn();
    phone.open(new Intent(RuntimeEnvironment.getApplication(), DeviceDetailsActivity.class)
        .putExtra("device", StandInWorld.scanned(StandInWorld.OLDER_ID)));
    // connected: its major, read from the beacon, shows
    phone.runUntil("the major read from the beacon", () -> phone.texts().contains("1100"));
  }

  @After
  public void stop() {
    world.close();
  }

  @Test
  public void readsItsRowsAndSwitchesItToEddystoneUid() throws Exception {
    assertTrue(phone.texts().toString(), phone.texts().contains("Old beacon"));
    assertTrue(phone.texts().contains("2200"));
    phone.scrollTo("300 ms");

    phone.touch("Primary Packet Type");
    assertTrue(phone.current() instanceof BroadcastingSchemeActivity);
    phone.current().findViewById(R.id.eddystone_uid).performClick();
    phone.tap(phone.current().getString(R.string.settings_done));

    phone.runUntil("the scheme written to the beacon", () -> world.older.setting(CharacteristicBeacon.SERVICE_CONFIGURATION)[3] == 1);
    phone.runUntil("the scheme's rows", () -> phone.texts().contains("Eddystone-UID") && phone.texts().contains("Namespace"));
  }

  @Test
  public void showsTheTemperatureItMeasures() throws Exception {
    world.older.temperature(23.5f);

    phone.touch("Temperature");
    assertTrue(phone.current() instanceof TemperatureActivity);
    phone.runUntil("the temperature read from the beacon", () -> phone.texts().toString().contains("23.5"));
  }
}
