/*
 * Walks the IoT GPS demo from its launcher entry through login, the press of the LTE beacon's
 * button, the install frame written to the beacon, and the map of the beacon's path. Beacon
 * positions are fed in by putting gps events into the cloud's lte_events. The phone's own location
 * comes through the LocationManager shadow. The map draws one polyline from each point to the
 * next, starting at the phone's location when that came first, and keeps a single marker at the
 * latest beacon position. logInAndPressTheButton must run, and the map screen must be current,
 * before map() can fetch the map and reported positions can be checked on it.
 */
package com.estimote.apps.main.demos.iot.gps;

import static com.estimote.apps.main.StandInWorld.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.estimote.apps.main.Phone;
import com.estimote.apps.main.R;
import com.estimote.apps.main.StandInWorld;
import com.estimote.apps.main.activities.LoginActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.bluetooth.LteBeacon;

/**
 * The IoT GPS demo from its launcher entry: logging in, pressing the LTE beacon's button, loading
 * the micro-app through the phone, and the map of the positions the beacon reports to the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class IotGpsDemoTest {
  /**
   * The phone's location; when it arrives before any beacon position, the first line starts here.
   */
  private static final LatLng PHONE = new LatLng(50.0614, 19.9366);
  /**
   * Three beacon positions reported in order; each one adds a line from the point before it.
   */
  private static final LatLng[] TRACK = {new LatLng(50.0620, 19.9370), new LatLng(50.0630, 19.9380), new LatLng(50.0640, 19.9390)};

  private StandInWorld world;
  private Phone phone;
  private LteBeacon beacon;

  @Before
  public void start() throws Exception {
    world = new StandInWorld();
    beacon = world.lte;
    // Advertises with the button flag false before the demo starts; logInAndPressTheButton later
    // sends true once the demo asks for the press.
    world.lteButton(false);
    phone = new Phone();
  }

  @After
  public void stop() {
    world.close();
  }

  @Test
  public void runsFromItsStartToTheMapOfTheBeaconsPositions() {
    logInAndPressTheButton();
    // By the time setup has finished, the install frame has reached the beacon.
    phone.runUntil("finished setup", () -> phone.current() instanceof IotGpsDemoSetupFinishedActivity);
    byte[] frame = beacon.frames().get(0);
    // Skips the frame's first five bytes and parses the rest as UTF-8 JSON, which must ask to
    // install the gps_demo micro-app.
    JsonObject message = new JsonParser().parse(new String(frame, 5, frame.length - 5, StandardCharsets.UTF_8)).getAsJsonObject();
    assertEquals("INSTALL_MICRO_APP", message.get("command").getAsString());
    assertEquals("gps_demo", message.get("app").getAsString());

    phone.tap(text(R.string.iot_demo_setup_finished_button_text));
    assertTrue(phone.current() instanceof IotGpsDemoMapActivity);
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(PHONE.latitude);
    location.setLongitude(PHONE.longitude);
    location.setTime(System.currentTimeMillis());
    // The phone's location is set before any beacon position, so the first line starts at PHONE.
    shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    GoogleMap map = map();
    // Lets the map take in the phone's location before the beacon reports.
    phone.run(Duration.ofMillis(100));
    reported(TRACK[0]);
    reported(TRACK[1]);
    // The phone's location plus two beacon positions give two lines: PHONE to TRACK[0], and
    // TRACK[0] to TRACK[1].
    phone.runUntil("two lines", () -> map.getPolylines().size() == 2);
    reported(TRACK[2]);
    phone.runUntil("three lines", () -> map.getPolylines().size() == 3);
    List<Polyline> lines = map.getPolylines();
    assertEquals(Arrays.asList(PHONE, TRACK[0]), lines.get(0).getPoints());
    assertEquals(Arrays.asList(TRACK[0], TRACK[1]), lines.get(1).getPoints());
    assertEquals(Arrays.asList(TRACK[1], TRACK[2]), lines.get(2).getPoints());
    // The marker moves rather than multiplying: there is one, at the latest position.
    assertEquals(1, map.getMarkers().size());
    assertEquals(TRACK[2], map.getMarkers().get(0).getPosition());

    phone.tap(text(R.string.iot_demo_progress_finish_button));
    assertTrue(phone.current() instanceof IotGpsDemoFinishActivity);
    phone.tap(text(R.string.iot_demo_finish_button_text));
    assertTrue(phone.current() instanceof IotGpsDemoStartActivity);
    // The demo ends back on its start screen, which is already finishing.
    assertTrue(phone.current().isFinishing());
  }

  @Test
  public void aBeaconOfNoAccountDoesNotBelongToTheUser() {
    // Moves the beacon's record out of devices, so it belongs to no account.
    world.cloud.put("unowned", StandInWorld.LTE_ID, world.cloud.remove("devices", StandInWorld.LTE_ID));
    logInAndPressTheButton();
    phone.runUntil("the not-owner message", () -> phone.texts().contains(text(R.string.iot_demo_setup_error_not_owner_message)));
    assertTrue(phone.texts().contains(text(R.string.iot_demo_setup_error_not_owner_title)));
    // Setup stops at the error, and no install frame reaches the beacon.
    assertTrue(beacon.frames().isEmpty());
  }

  @Test
  public void thePhonesLocationComingAfterTheBeaconsPositionDoesNotMoveItsMarker() {
    GoogleMap map = openTheMap();
    reported(TRACK[0]);
    phone.runUntil("the beacon's marker", () -> map.getMarkers().size() == 1);

    // This time the phone's location arrives after the beacon's; the marker must stay at TRACK[0].
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(PHONE.latitude);
    location.setLongitude(PHONE.longitude);
    location.setTime(System.currentTimeMillis());
    shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    phone.run(Duration.ofMillis(100));
    assertEquals(TRACK[0], map.getMarkers().get(0).getPosition());
  }

  @Test
  public void positionsComeThoughTheCloudsClockIsBehindThePhones() {
    GoogleMap map = openTheMap();
    // The phone's clock runs three seconds before the events come, and events stamped a minute
    // earlier must still be drawn and move the marker.
    phone.run(Duration.ofSeconds(3));
    reported(TRACK[0], Instant.now().minusSeconds(60));
    phone.runUntil("the beacon's marker", () -> map.getMarkers().size() == 1);
    reported(TRACK[1], Instant.now().minusSeconds(60));
    phone.runUntil("the marker moved", () -> TRACK[1].equals(map.getMarkers().get(0).getPosition()));
  }

  /** The demo set up as below, its map opened. */
  private GoogleMap openTheMap() {
    // Setup must finish and its button be tapped before the map screen, and so the map fragment,
    // exists.
    logInAndPressTheButton();
    phone.runUntil("finished setup", () -> phone.current() instanceof IotGpsDemoSetupFinishedActivity);
    phone.tap(text(R.string.iot_demo_setup_finished_button_text));
    return map();
  }

  /** The demo from its launcher entry: start, log in on the screen it asks for, press the beacon's button. */
  private void logInAndPressTheButton() {
    phone.start("IotGpsDemoStartActivity");
    phone.run(Duration.ofSeconds(1));
    phone.tap(text(R.string.iot_demo_start_button_text));
    phone.runUntil("login screen", () -> phone.current() instanceof LoginActivity);
    ((EditText) phone.current().findViewById(R.id.login_edit_email)).setText(StandInWorld.EMAIL);
    ((EditText) phone.current().findViewById(R.id.login_edit_password)).setText(StandInWorld.PASSWORD);
    phone.current().findViewById(R.id.login_button_login).performClick();
    phone.runUntil("the call to press the button", () -> phone.current() instanceof IotGpsDemoSetupActivity
        && phone.texts().contains(text(R.string.iot_demo_setup_text_press_button)));
    // The press is sent only once the prompt shows, so it is not taken before the demo is ready
    // for it.
    world.lteButton(true);
  }

  /** The LTE beacon reports a GPS position over its own link: the cloud keeps it as an event. */
  private void reported(LatLng position) {
    reported(position, Instant.now());
  }

  /** As above, the cloud's clock giving the event the time enqueued. */
  private void reported(LatLng position, Instant enqueued) {
    // Instant.toString gives ISO-8601 text, used for both enqueued_at and received_at.
    String now = enqueued.toString();
    // A random key for each event, so repeated reports become separate records rather than
    // overwriting one another.
    world.cloud.put("lte_events", UUID.randomUUID().toString(), json("{device_identifier: '" + StandInWorld.LTE_ID
        + "', type: 'gps', payload: {lat: " + position.latitude + ", long: " + position.longitude + "}, "
        + "enqueued_at: '" + now + "', received_at: '" + now + "'}"));
  }

  private GoogleMap map() {
    // A one-slot array lets the callback set the map, since a local captured by a lambda must be
    // effectively final.
    GoogleMap[] map = new GoogleMap[1];
    ((SupportMapFragment) ((FragmentActivity) phone.current()).getSupportFragmentManager().findFragmentById(R.id.map))
        .getMapAsync(ready -> map[0] = ready);
    // getMapAsync hands the map over later, so this waits until the callback has run.
    phone.runUntil("the map", () -> map[0] != null);
    return map[0];
  }

  /**
   * Resolves a string resource as the app does.
   */
  private static String text(int id) {
    return RuntimeEnvironment.getApplication().getString(id);
  }
}
