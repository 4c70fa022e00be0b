/*
 * Tests the scanner opened from the main menu's Configuration tile: the radar, the device list,
 * search, filters, opening devices, quick connect, login and the rate prompt. The helpers read the
 * screen. rows renders each list row as kind, shortened identifier and an optional name. radar
 * lists the full identifiers the radar marks. loginIcon, background and drawable compare drawables
 * by constant state. Because the scanner's threads run in real time, waitFor sleeps in 100 ms
 * steps, re-advertises the nearby devices about once a second and gives up after 20 s. tapRow
 * draws the window, sends a touch to one row and returns the intent that the touch started.
 */
package com.estimote.apps.main.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.estimote.apps.main.Phone;
import com.estimote.apps.main.R;
import com.estimote.apps.main.StandInWorld;
import com.estimote.apps.main.activities.DeviceDetailsActivity;
import com.estimote.apps.main.activities.LoginActivity;
import com.estimote.apps.main.activities.LteDetailsActivity;
import com.estimote.apps.main.activities.MirrorDetailsActivity;
import com.estimote.apps.main.cache.DeviceCache;
import com.estimote.apps.main.cache.RateAppDialogCache;
import com.estimote.apps.main.dialogs.RateAppActivity;
import com.estimote.apps.main.scanner.model.ScannerDeviceModel;
import com.estimote.apps.main.scanner.view.activity.ScannerActivity;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.Color;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.bluetooth.Mirror;
import standin.bluetooth.NearbyDevices;

/**
 * The scanner, from the main menu's Configuration tile: the radar and the list of the devices
 * near the phone, search and filters, opening a device, quick connect, logging in and out, and
 * the rate prompt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ScannerTest {
  /**
   * Row texts as rows() builds them: the kind, the id shortened to its first and last four hex
   * digits, then a name when one is shown.
   */
  private static final String BEACON = "beacon 0123...cdef";
  private static final String STICKER = "sticker d0d1...d6d7";
  private static final String MIRROR = "mirror a0a1...aeaf";
  private static final String LTE = "lte 1122...eeff";
  /**
   * The LTE row with a name shown after its identifier.
   */
  private static final String TRUCK = LTE + " Truck 7";
  private static final String OLDER = "beacon d47a...0006 Old beacon";

  private StandInWorld world;
  private Phone phone;

  @Before
  public void start() throws Exception {
    world = new StandInWorld();
    phone = new Phone();
    phone.start(null);
    // Gives the main menu one second to settle before any test taps it.
    phone.run(Duration.ofSeconds(1));
  }

  @After
  public void stop() {
    world.close();
  }

  @Test
  public void radarAndListShowTheDevicesNearbyAndFollowThemAsTheyComeAndGo() {
    openScanner();
    // All five devices must be on the radar before login.
    waitFor("the five devices on the radar", () -> radar().size() == 5);
    logIn(StandInWorld.PASSWORD);
    phone.tap("List");
    // After login, exactly five rows show. The beacon and LTE rows gain names; the sticker and
    // Mirror rows keep the id only.
    waitFor("the user's beacon and LTE beacon by name, the others by id", () -> rows().containsAll(Arrays.asList(
        BEACON + " Lobby beacon", OLDER, STICKER, MIRROR, TRUCK)) && rows().size() == 5);
    // Polled until DeviceCache holds these colours for the beacon and the Mirror.
    waitFor("the colours of the user's devices", () -> colour(StandInWorld.BEACON_ID) == Color.BLUEBERRY_PIE
        && colour(StandInWorld.MIRROR_ID) == Color.WHITE);

    // A second Mirror appears at -62. Its row shortens the 32-digit id to b0b1...bebf, while the
    // radar keeps the whole id.
    new Mirror("D4:7A:3F:00:00:05", "b0b1b2b3b4b5b6b7b8b9babbbcbdbebf", StandInWorld.MIRROR_KEY, false).advertise(-62);
    waitFor("a Mirror coming near", () -> rows().contains("mirror b0b1...bebf") && radar().contains("b0b1b2b3b4b5b6b7b8b9babbbcbdbebf"));
    // Stopping the sticker's address must remove it from both the list and the radar, while the
    // beacon's named row stays.
    NearbyDevices.stop(StandInWorld.NEARABLE_MAC);
    waitFor("the sticker gone", () -> !rows().contains(STICKER) && !radar().contains(StandInWorld.NEARABLE_ID));
    assertTrue(rows().toString(), rows().contains(BEACON + " Lobby beacon"));
  }

  @Test
  public void searchByIdAndEachFilterNarrowTheList() {
    openScanner();
    logIn(StandInWorld.PASSWORD);
    phone.tap("List");
    waitFor("all five devices", () -> rows().size() == 5);

    ((EditText) phone.current().findViewById(R.id.searchField)).setText("a0a1");
    phone.current().findViewById(R.id.searchIcon).performClick();
    phone.run(Duration.ofMillis(500));
    assertEquals(Arrays.asList(MIRROR), rows());
    ((EditText) phone.current().findViewById(R.id.searchField)).setText("");
    phone.current().findViewById(R.id.searchIcon).performClick();
    phone.run(Duration.ofMillis(500));
    assertEquals(5, rows().size());

    // Opens the filter panel; each tap below toggles one entry, found by its label.
    phone.current().findViewById(R.id.filterIcon).performClick();
    phone.run(Duration.ofMillis(500));
    phone.tap(text(R.string.scanner_filter_my_devices));
    // My devices leaves out the sticker and keeps these four rows in this order.
    assertEquals(Arrays.asList(BEACON + " Lobby beacon", OLDER, TRUCK, MIRROR), rows());
    phone.tap(text(R.string.scanner_filter_all_devices));
    assertEquals(5, rows().size());
    // Each entry holds a filter label followed by the rows that the filter hides.
    String[][] filters = {
        {text(R.string.scanner_filter_beacons), BEACON + " Lobby beacon", OLDER},
        {text(R.string.scanner_filter_nearables), STICKER},
        {text(R.string.scanner_filter_mirrors), MIRROR},
        {text(R.string.scanner_filter_lte_beacons), TRUCK}};
    for (String[] filter : filters) {
      phone.tap(filter[0]);
      assertFalse(filter[0] + " off: " + rows(), rows().contains(filter[1]));
      // Turning a filter off hides exactly its rows. Beacons hide two rows and leave 3; each other
      // filter hides one row and leaves 4.
      assertEquals(5 - (filter.length - 1), rows().size());
      // A second tap turns the filter back on, and all five rows return.
      phone.tap(filter[0]);
      assertEquals(5, rows().size());
    }
  }

  @Test
  public void searchKeepsAFilteredOutDeviceTypeHidden() {
    openScanner();
    phone.tap("List");
    waitFor("all five devices", () -> rows().size() == 5);

    phone.current().findViewById(R.id.filterIcon).performClick();
    phone.run(Duration.ofMillis(500));
    // With Mirrors filtered out, a search that matches only the Mirror must give an empty list,
    // not the Mirror.
    phone.tap(text(R.string.scanner_filter_mirrors));
    ((EditText) phone.current().findViewById(R.id.searchField)).setText("a0a1");
    phone.current().findViewById(R.id.searchIcon).performClick();
    phone.run(Duration.ofMillis(500));
    assertEquals(new ArrayList<String>(), rows());
  }

  @Test
  public void tappingADeviceOpensItsScreenAndAStickerAsksToLogIn() {
    openScanner();
    phone.tap("List");
    waitFor("all five devices", () -> rows().size() == 5);

    // While logged out, the sticker row starts no screen and shows a toast instead.
    assertEquals(null, tapRow("d0d1...d6d7"));
    assertEquals("You have to log in to connect to the device.", ShadowToast.getTextOfLatestToast());

    // Each of the other rows opens its own details screen, carrying the device whose id is
    // checked.
    assertOpens(DeviceDetailsActivity.class, StandInWorld.BEACON_ID, tapRow("0123...cdef"));
    assertOpens(MirrorDetailsActivity.class, StandInWorld.MIRROR_ID, tapRow("a0a1...aeaf"));
    assertOpens(LteDetailsActivity.class, StandInWorld.LTE_ID, tapRow("1122...eeff"));
  }

  @Test
  public void quickConnectOpensTheNearestDevice() {
    // At -30 the beacon is the nearest device, so Quick connect should open it.
    world.beacon.advertise(-30);
    openScanner();
    waitFor("the devices on the radar", () -> radar().size() == 5);

    Activity scanner = phone.current();
    // Drains the intents started earlier, so the next intent checked is the one from Quick
    // connect.
    while (shadowOf(scanner).getNextStartedActivity() != null) {
      // what was opened before
    }
    phone.tap("Quick connect");
    // follow is false, so waitFor only idles the main looper and the phone stays on the scanner
    // while its started activities are peeked.
    waitFor("the nearest device opened", false, () -> shadowOf(scanner).peekNextStartedActivity() != null);
    assertOpens(DeviceDetailsActivity.class, StandInWorld.BEACON_ID, shadowOf(scanner).getNextStartedActivity());
  }

  @Test
  public void logInRefusesAWrongOrMissingPasswordAndLogsOut() {
    openScanner();
    // Logged out at first, the toolbar shows the not-logged icon.
    assertEquals(drawable(R.drawable.ic_user_not_logged), loginIcon());

    // A wrong password and then an empty password must each be refused in the same way.
    for (String password : new String[] {"wrong", ""}) {
      phone.current().findViewById(R.id.toolbar_base_login_icon).performClick();
      phone.run(Duration.ofMillis(500));
      type(StandInWorld.EMAIL, password);
      // touching a field while the login loads keeps the buttons blocked
      phone.current().findViewById(R.id.login_edit_email).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
      assertFalse(phone.current().findViewById(R.id.login_button_login).isClickable());
      // The password field turning red marks the refusal, and the e-mail field must be red as
      // well.
      waitFor("the error state", () -> background(R.id.login_edit_password).equals(drawable(R.drawable.edit_text_red)));
      assertTrue(phone.current() instanceof LoginActivity);
      assertEquals(drawable(R.drawable.edit_text_red), background(R.id.login_edit_email));
      assertFalse(InternalEstimoteCloud.getInstance().isLoggedIn());
      // Back to the scanner before the next try.
      phone.current().onBackPressed();
      phone.run(Duration.ofMillis(500));
    }

    logIn(StandInWorld.PASSWORD);
    assertEquals(drawable(R.drawable.ic_user_logged), loginIcon());
    phone.tap("List");
    waitFor("the user's beacon by name", () -> rows().contains(BEACON + " Lobby beacon"));

    // Tapping the icon while logged in logs out at once, and the icon returns to the not-logged
    // state.
    phone.current().findViewById(R.id.toolbar_base_login_icon).performClick();
    phone.run(Duration.ofMillis(500));
    assertFalse(InternalEstimoteCloud.getInstance().isLoggedIn());
    assertEquals(drawable(R.drawable.ic_user_not_logged), loginIcon());
    // Without login, the beacon row goes back to the id alone.
    waitFor("the beacon by id alone", () -> rows().contains(BEACON));
  }

  @Test
  public void ratePromptComesOnTheSixthOpeningAndNeverStopsIt() {
    // Five openings reach the scanner; the sixth shows the rate prompt instead.
    for (int opening = 1; opening <= 5; opening++) {
      openScanner();
      assertTrue("opening " + opening, phone.current() instanceof ScannerActivity);
      leaveScanner();
    }
    openScanner();
    assertTrue(phone.current() instanceof RateAppActivity);
    // "Don't ask again" returns to the scanner.
    phone.tap(text(R.string.rate_app_dont_ask_again));
    assertTrue(phone.current() instanceof ScannerActivity);
    leaveScanner();

    // days later, after as many openings again
    new RateAppDialogCache(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()))
        .setRateAppDialogTimestamp(System.currentTimeMillis() - Duration.ofDays(4).toMillis());
    for (int opening = 1; opening <= 6; opening++) {
      openScanner();
      assertTrue("opening " + opening + " after 'never'", phone.current() instanceof ScannerActivity);
      leaveScanner();
    }
  }

  private void openScanner() {
    phone.tap(text(R.string.main_configuration));
    // Gives the scanner 500 ms of run time after the tile tap.
    phone.run(Duration.ofMillis(500));
  }

  private void leaveScanner() {
    phone.current().onBackPressed();
    phone.run(Duration.ofMillis(500));
  }

  /** Logs in through the toolbar's user icon and comes back to the scanner. */
  private void logIn(String password) {
    phone.current().findViewById(R.id.toolbar_base_login_icon).performClick();
    phone.run(Duration.ofMillis(500));
    type(StandInWorld.EMAIL, password);
    // waitFor follows screens until the scanner is current again.
    waitFor("back in the scanner", () -> phone.current() instanceof ScannerActivity);
  }

  private void type(String email, String password) {
    // Expects the login screen to be current, fills both fields and presses the login button.
    assertTrue(phone.current() instanceof LoginActivity);
    ((EditText) phone.current().findViewById(R.id.login_edit_email)).setText(email);
    ((EditText) phone.current().findViewById(R.id.login_edit_password)).setText(password);
    phone.current().findViewById(R.id.login_button_login).performClick();
  }

  private void waitFor(String what, BooleanSupplier condition) {
    waitFor(what, true, condition);
  }

  /**
   * Lets the app run until the condition holds (following the screens it opens, or staying on
   * this one), the devices near the phone advertising over and over meanwhile (the scanner's
   * threads run in real time).
   */
  private void waitFor(String what, boolean follow, BooleanSupplier condition) {
    // A real-time deadline of 20 s from the first call.
    long end = System.currentTimeMillis() + 20_000;
    // Zero, so the first round advertises at once.
    long nextAdvertising = 0;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("No " + what + " on " + phone.current().getClass().getSimpleName() + ": " + rows() + " " + phone.texts());
      }
      if (System.currentTimeMillis() > nextAdvertising) {
        NearbyDevices.advertiseAgain();
        // The next advertising comes no earlier than one second of real time later.
        nextAdvertising = System.currentTimeMillis() + 1000;
      }
      try {
        // Real sleep gives the scanner's own threads time to work.
        Thread.sleep(100);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
      if (follow) {
        // Runs the phone, which may follow the screens the app opens.
        phone.run(Duration.ofMillis(100));
      } else {
        // Idles only the main looper, so the current screen is kept.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      }
    }
  }

  /**
   * A finger on the list row showing the text; the screen it opens (another area's) is not
   * entered: answers the intent that opens it, or null.
   */
  private Intent tapRow(String text) {
    // the screen drawn once, as a phone does frame by frame: the pager's page slide ends
    View window = phone.current().getWindow().getDecorView();
    // Drawn into a bitmap the size of the window; the bitmap itself is discarded.
    window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    RecyclerView list = phone.current().findViewById(R.id.device_list);
    // Only the rows currently attached to the list are children, so a row scrolled out of view
    // cannot match.
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      // Any of the four identifier views whose text equals the given text exactly counts as a
      // match.
      for (int id : new int[] {R.id.beaconDeviceIdentifier, R.id.stickerIdentifier, R.id.mirrorDeviceIdentifier, R.id.lteDeviceIdentifier}) {
        TextView shown = row.findViewById(id);
        if (shown != null && shown.getText().toString().equals(text)) {
          // Drains the intents started earlier, so the returned intent comes from this tap.
          while (shadowOf(phone.current()).getNextStartedActivity() != null) {
            // what was opened before
          }
          // The touch lands at the centre of the view in window coordinates. For example, a view
          // at (40, 900) that is 200 wide and 50 high is touched at (140, 925).
          int[] at = new int[2];
          shown.getLocationInWindow(at);
          float x = at[0] + shown.getWidth() / 2f;
          float y = at[1] + shown.getHeight() / 2f;
          long time = SystemClock.uptimeMillis();
          // A down event and an up event at the same point and time, sent from the root view, each
          // recycled after dispatch.
          for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
            shown.getRootView().dispatchTouchEvent(event);
            event.recycle();
          }
          // Idling the main looper runs the click that the touch posted, before the started intent
          // is read.
          shadowOf(Looper.getMainLooper()).idle();
          // null when the tap started nothing, as with the sticker while logged out.
          return shadowOf(phone.current()).getNextStartedActivity();
        }
      }
    }
    throw new AssertionError("No row shows " + text + ": " + rows());
  }

  private static void assertOpens(Class<? extends Activity> screen, String deviceId, Intent started) {
    assertEquals(screen.getName(), started.getComponent().getClassName());
    // The started intent must carry the device under "device", with the expected id in hex.
    ConfigurableDevice device = started.getParcelableExtra("device");
    assertEquals(deviceId, device.deviceId.toHexString());
  }

  /** The list's rows: the kind of row, the identifier shown and the name, when one is shown. */
  private List<String> rows() {
    List<String> rows = new ArrayList<>();
    RecyclerView list = phone.current().findViewById(R.id.device_list);
    // Gives an empty list when the current screen has no device list.
    for (int i = 0; list != null && i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      String[] kinds = {"beacon", "sticker", "mirror", "lte"};
      int[] ids = {R.id.beaconDeviceIdentifier, R.id.stickerIdentifier, R.id.mirrorDeviceIdentifier, R.id.lteDeviceIdentifier};
      // Only beacon and LTE rows have a name view; 0 marks the kinds without one.
      int[] names = {R.id.beaconDeviceName, 0, 0, R.id.lteDeviceName};
      for (int k = 0; k < kinds.length; k++) {
        TextView id = row.findViewById(ids[k]);
        if (id != null) {
          TextView name = names[k] == 0 ? null : row.findViewById(names[k]);
          // A name counts only when its view is shown and not empty; otherwise the row text is the
          // bare id.
          boolean named = name != null && name.isShown() && name.getText().length() > 0;
          // A row adds one entry for each identifier view it contains.
          rows.add(kinds[k] + " " + id.getText() + (named ? " " + name.getText() : ""));
        }
      }
    }
    return rows;
  }

  /** The identifiers of the devices the radar marks. */
  private List<String> radar() {
    List<String> marked = new ArrayList<>();
    ViewGroup markers = phone.current().findViewById(R.id.markers_container);
    // Gives an empty list when the current screen has no radar.
    for (int i = 0; markers != null && i < markers.getChildCount(); i++) {
      // Each marker's tag holds its ScannerDeviceModel, and the identifier is the full id, not the
      // shortened row text.
      marked.add(((ScannerDeviceModel) markers.getChildAt(i).getTag()).getIdentifier());
    }
    return marked;
  }

  private Color colour(String identifier) {
    // Reads the colour from DeviceCache, not from the screen.
    return DeviceCache.getCache(RuntimeEnvironment.getApplication()).getDeviceColor(identifier);
  }

  private Drawable.ConstantState loginIcon() {
    // Compared by ConstantState, because each getDrawable call can return a new Drawable object.
    return ((ImageView) phone.current().findViewById(R.id.toolbar_base_login_icon)).getDrawable().getConstantState();
  }

  private Drawable.ConstantState background(int view) {
    return phone.current().findViewById(view).getBackground().getConstantState();
  }

  private static Drawable.ConstantState drawable(int id) {
    return RuntimeEnvironment.getApplication().getDrawable(id).getConstantState();
  }

  private static String text(int id) {
    // Resolves a string resource in the test application.
    return RuntimeEnvironment.getApplication().getString(id);
  }
}
