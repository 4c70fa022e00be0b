/*
 * Drives the Mirror demos through the phone's screens and checks the dictionaries that the world's
 * Mirror receives. Before each test, start opens the Mirror demos menu. The test then taps through
 * one demo's screens and calls await, which rereads world.mirror.dictionaries() while the phone
 * runs in 20 ms slices. Unless a test calls advertise with FAR, the Mirror keeps its default
 * strength, and the expected zone is "near". Each test gets a new world and a new phone, and stop
 * closes the world.
 */
package com.estimote.apps.main.demos.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.estimote.apps.main.Phone;
import com.estimote.apps.main.R;
import com.estimote.apps.main.StandInWorld;
import com.estimote.apps.main.demos.common.presentation.DemoListActivity;
import com.estimote.apps.main.demos.mirror.airport.AirportBoardingPassActivity;
import com.estimote.apps.main.demos.mirror.airport.AirportNameActivity;
import com.estimote.apps.main.demos.mirror.airport.AirportProgressActivity;
import com.estimote.apps.main.demos.mirror.crowd.CrowdProgressActivity;
import com.estimote.apps.main.demos.mirror.distance.DistanceProgressActivity;
import com.estimote.apps.main.demos.mirror.retail.RetailProgressActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Mirror demos, from the main menu, against the Mirror stand-in near the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class MirrorDemosTest {
  /**
   * Passed to world.mirror.advertise. After it, the tests expect zone "far" in the dictionaries
   * instead of "near".
   */
  private static final int FAR = -85; // about 13 m (StandInWorld's Mirror: -60, about 1 m)

  private StandInWorld world;
  private Phone phone;

  @Before
  public void start() throws Exception {
    world = new StandInWorld();
    phone = new Phone();
    phone.start(null);
    // The app gets one second of run time before the menu tile is tapped, because the tap finds
    // the tile by its text.
    phone.run(Duration.ofSeconds(1));
    phone.tap(text(R.string.main_mirror_demos));
  }

  @After
  public void stop() {
    // Runs after every test, whether it passed or failed, because JUnit runs @After either way.
    world.close();
  }

  @Test
  public void airportShowsTheBoardingPassNearAndFarAndTheListEndsIt() throws Exception {
    phone.tap(text(R.string.demo_mirror_airport_title));
    phone.tap(text(R.string.continue_demo));
    phone.tap(text(R.string.london));
    phone.tap(text(R.string.continue_demo));
    // The second Continue comes before any name is typed. So the screen stays on the name step,
    // and the field carries the empty-name error.
    EditText name = phone.current().findViewById(R.id.name_edit_text);
    assertTrue(phone.current() instanceof AirportNameActivity);
    // String.valueOf turns a missing error into the text "null", so the assert fails instead of
    // throwing.
    assertEquals(text(R.string.cannot_be_empty), String.valueOf(name.getError()));
    name.setText("Ann");
    phone.tap(text(R.string.continue_demo));
    assertTrue(phone.current() instanceof AirportBoardingPassActivity);
    // The pass must show the typed name, the city's label and "LHR". On failure, the message lists
    // every text on screen.
    assertTrue(phone.texts().toString(), phone.texts().containsAll(Arrays.asList("Ann", text(R.string.london), "LHR")));
    phone.tap(text(R.string.start_demo));
    assertTrue(phone.current() instanceof AirportProgressActivity);

    // The first airport dictionary also carries if_template "default", together with the name, the
    // lowercase city key and the zone.
    Map<String, Object> near = await(d -> "estimote/airport".equals(d.get("template")));
    assertEquals("default", near.get("if_template"));
    assertEquals("Ann", near.get("name"));
    assertEquals("london", near.get("city"));
    assertEquals("near", near.get("zone"));
    // once shown, the demo asks again without if_template; then the phone goes away from the Mirror
    await(d -> "near".equals(d.get("zone")) && d.get("if_template") == null);
    // From here on the Mirror's signal is FAR, so the next airport dictionary should report zone
    // "far" and have no if_template.
    world.mirror.advertise(FAR);
    Map<String, Object> far = await(d -> "far".equals(d.get("zone")));
    assertEquals("estimote/airport", far.get("template"));
    assertNull(far.get("if_template"));

    // Finishing returns to the demo list. After that, the Mirror must get a dictionary whose end
    // value is the string "true".
    phone.tap(text(R.string.finish_demo));
    assertTrue(phone.current() instanceof DemoListActivity);
    await(d -> "true".equals(d.get("end")));
  }

  @Test
  public void distanceShowsItsTemplateInTheNearZone() throws Exception {
    phone.tap(text(R.string.demo_mirror_distance_title));
    phone.tap(text(R.string.start_demo));
    assertTrue(phone.current() instanceof DistanceProgressActivity);

    Map<String, Object> shown = await(d -> "estimote/distance".equals(d.get("template")));
    assertEquals("near", shown.get("zone"));
    assertEquals("default", shown.get("if_template"));
  }

  @Test
  public void retailShowsItsTemplateInTheFarZone() throws Exception {
    // FAR is set before the demo starts, so the very first retail dictionary already reports
    // "far".
    world.mirror.advertise(FAR);
    phone.tap(text(R.string.demo_mirror_retail_title));
    phone.tap(text(R.string.start_demo));
    assertTrue(phone.current() instanceof RetailProgressActivity);

    Map<String, Object> shown = await(d -> "estimote/retail".equals(d.get("template")));
    assertEquals("far", shown.get("zone"));
  }

  /** The crowd's first request asks the default template (the stand-in refuses it), then its own. */
  @Test
  public void crowdShowsItsTemplateWithTheNameAndCityAndTheListSetsTheDefaultOne() throws Exception {
    phone.tap(text(R.string.demo_mirror_crowd_title));
    phone.tap(text(R.string.continue_demo));
    phone.tap(text(R.string.tokyo));
    ((EditText) phone.current().findViewById(R.id.name_edit_text)).setText("Bo");
    phone.tap(text(R.string.continue_demo));
    phone.tap(text(R.string.start_demo));
    assertTrue(phone.current() instanceof CrowdProgressActivity);

    Map<String, Object> shown = await(d -> "estimote/crowd".equals(d.get("template")));
    assertEquals("Bo", shown.get("name"));
    assertEquals("tokyo", shown.get("city"));
    assertEquals("near", shown.get("zone"));
    phone.tap(text(R.string.finish_demo));
    assertTrue(phone.current() instanceof DemoListActivity);
    // After finishing, the Mirror must get a dictionary with template "default".
    await(d -> "default".equals(d.get("template")));
  }

  @Test
  public void aTemplateTheMirrorLacksShowsTryAgainWhichReturnsToTheList() throws Exception {
    // The Mirror offers only these two templates, so the retail template is one it lacks.
    world.mirror.templates("default", "estimote/distance");
    phone.tap(text(R.string.demo_mirror_retail_title));
    phone.tap(text(R.string.start_demo));

    // Polls up to 500 times, each time with 20 ms of app time and 20 ms of real sleep (about 10
    // s), until the dialog's button text shows.
    for (int i = 0; i < 500 && !phone.texts().contains(text(R.string.mirror_try_again_dialog_button)); i++) {
      phone.run(Duration.ofMillis(20));
      Thread.sleep(20);
    }
    assertTrue(phone.texts().toString(), phone.texts().contains(text(R.string.mirror_try_again_dialog_button)));
    phone.tap(text(R.string.mirror_try_again_dialog_button));
    assertTrue(phone.current() instanceof DemoListActivity);
  }

  /** Lets the app run until the Mirror got a dictionary as wanted (10 s at most). */
  private Map<String, Object> await(Predicate<Map<String, Object>> wanted) throws InterruptedException {
    for (int i = 0; i < 500; i++) {
      // The list is reread in every round, so dictionaries sent while the phone ran are seen in
      // the next round. The first match in list order is returned.
      for (Map<String, Object> dictionary : world.mirror.dictionaries()) {
        if (wanted.test(dictionary)) {
          return dictionary;
        }
      }
      phone.run(Duration.ofMillis(20));
      Thread.sleep(20);
    }
    // The failure message prints every dictionary received, to show what came instead.
    throw new AssertionError("The Mirror got " + world.mirror.dictionaries());
  }

  private static String text(int id) {
    // Resolves a string resource in the test application, so taps and asserts use the app's own
    // texts.
    return RuntimeEnvironment.getApplication().getString(id);
  }
}
