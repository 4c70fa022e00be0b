/*
 * Each test clears the scanning graph, sends RxJava computation work to a TestScheduler and io
 * work to the trampoline scheduler, fixes ANDROID_ID, and opens a CloudStandIn. The cloud accepts
 * the test's app credentials and holds attachments for DEVICE. Zone callbacks and errors append
 * strings to calls through record, so one list shows their order. Beacons appear with
 * NearbyDevices.advertise and go quiet with stop. Main-looper work runs through idleMainThread,
 * and timed work runs through triggerActions or advanceTimeBy. tearDown closes the cloud and
 * resets RxJavaPlugins so the scheduler hooks are removed before the next test.
 */
package com.estimote.proximity_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.bluetooth.NearbyDevices.advertise;
import static standin.bluetooth.NearbyDevices.advertisement;
import static standin.bluetooth.NearbyDevices.serviceData;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.provider.Settings;
import com.estimote.analytics_plugin.common.DeviceInfo;
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsReporter;
import com.estimote.internal_plugins_api.cloud.analytics.AnalyticsCloud;
import com.estimote.proximity_sdk.api.EstimoteCloudCredentials;
import com.estimote.proximity_sdk.api.ProximityObserver;
import com.estimote.proximity_sdk.api.ProximityObserverBuilder;
import com.estimote.proximity_sdk.api.ProximityTrigger;
import com.estimote.proximity_sdk.api.ProximityTriggerBuilder;
import com.estimote.proximity_sdk.api.ProximityZone;
import com.estimote.proximity_sdk.api.ProximityZoneBuilder;
import com.estimote.proximity_sdk.api.ProximityZoneContext;
import com.estimote.proximity_sdk.internals.dagger.AnalyticsModule;
import com.estimote.proximity_sdk.internals.dagger.CloudModule;
import com.estimote.proximity_sdk.internals.dagger.RepositoryModule;
import com.estimote.proximity_sdk.internals.proximity.EstimoteProximityZoneContext;
import com.estimote.proximity_sdk.internals.proximity.repository.ProximityRepository;
import com.estimote.scanning_plugin.dagger.ScanningGraph;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import local.stubs.cloud.CloudStandIn;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.bluetooth.NearbyDevices;

/**
 * The proximity jobs through the SDK's own classes, against the cloud and Bluetooth stand-ins.
 * Timers run on a test scheduler, cloud calls on the test's thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProximitySdkTest {
  private static final String DEVICE = "0102030405060708090a0b0c0d0e0f10";
  private static final String MAC = "00:00:00:00:00:03";
  /** A location beacon with the identifier above, measured power -70 dBm. */
  private static final byte[] LOCATION = advertisement(serviceData(0xFE9A,
      (byte) 0x21, (byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5, (byte) 6, (byte) 7, (byte) 8, (byte) 9, (byte) 10,
      (byte) 11, (byte) 12, (byte) 13, (byte) 14, (byte) 15, (byte) 16, (byte) -70, (byte) 1));

  private final Application application = RuntimeEnvironment.getApplication();
  private final EstimoteCloudCredentials credentials = new EstimoteCloudCredentials("desk-app", "desk-token");
  /**
   * Nothing scheduled on computation runs until the test triggers or advances this scheduler.
   */
  private final TestScheduler time = new TestScheduler();
  private final List<String> calls = new ArrayList<>();
  private CloudStandIn cloud;
  private CloudModule cloudModule;

  @Before
  public void setUp() throws Exception {
    ScanningGraph.reset();
    // Trampoline runs io work on the calling thread, queued behind any work already running there.
    RxJavaPlugins.setComputationSchedulerHandler(scheduler -> time);
    RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    // A fixed ANDROID_ID makes any id read from settings the same on every run.
    Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
    cloud = CloudStandIn.atSetting("ann@example.com", "secret").allowApp(credentials.getAppId(), credentials.getAppToken());
    // The payload gives DEVICE the tag desk, the one the desk zone looks for.
    cloud.put("attachments", DEVICE, new JsonParser().parse(
        "{\"identifier\": \"" + DEVICE + "\", \"payload\": {\"tag\": \"desk\", \"place\": \"kitchen\"}}").getAsJsonObject());
    // One CloudModule per test supplies the cloud clients for the analytics and repository tests.
    cloudModule = new CloudModule(application, credentials);
  }

  @After
  public void tearDown() {
    cloud.close();
    RxJavaPlugins.reset();
  }

  @Test
  public void observerFiresEnterContextChangeAndExitAsTheTaggedBeaconComesAndGoes() {
    ProximityObserver.Handler handler = observe(deskZone());
    // triggerActions runs only what is due at the scheduler's current time, starting the
    // observer's scheduled work without moving time.
    time.triggerActions();

    advertise(MAC, -60, LOCATION);
    idleMainThread();
    NearbyDevices.stop(MAC);
    // Exit is expected only after 10 s of scheduler time pass with no packets from MAC, not at the
    // moment advertising stops.
    time.advanceTimeBy(10, TimeUnit.SECONDS);
    idleMainThread();
    handler.stop();

    assertEquals(Arrays.asList("enter desk " + DEVICE + " {tag=desk, place=kitchen}", "contexts [" + DEVICE + "]",
        "exit " + DEVICE, "contexts []"), calls);
    // Entering also sends a usage record for DEVICE to the cloud's proximity_usage endpoint.
    assertEquals(DEVICE, cloud.received("proximity_usage").get(0).getAsJsonObject().get("identifier").getAsString());
    // Stopping the handler must leave no active BLE scan behind.
    assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty());
  }

  @Test
  public void secureBeaconResolvedByTheCloudEntersAndExitsWhenItsSignalFadesBelowTheZone() {
    byte[] secure = advertisement(serviceData(0xFE9A, (byte) 0x1E, (byte) 0x05, (byte) 0x06, (byte) 0x07));
    // The cloud resolves this secure packet by its frame bytes 1E 05 06 07 written as hex, and
    // returns DEVICE with measured power -70.
    cloud.put("secure_locations", "1e050607", new JsonParser().parse(
        "{\"identifier\": \"" + DEVICE + "\", \"measured_power\": -70}").getAsJsonObject());
    observe(deskZone());
    time.triggerActions();

    advertise(MAC, -60, secure);
    idleMainThread();
    // smoothed to about -80 dBm: beyond the 1 m zone's exit threshold (-72 dBm at -70 dBm measured power)
    advertise(MAC, -100, secure);
    idleMainThread();

    assertEquals(Arrays.asList("enter desk " + DEVICE + " {tag=desk, place=kitchen}", "contexts [" + DEVICE + "]",
        "exit " + DEVICE, "contexts []"), calls);
  }

  @Test
  public void customRangeKeepsTheDistanceAsWritten() {
    // A delta of 0 requires the built zone to keep exactly 2.3, with no rounding.
    assertEquals(2.3, new ProximityZoneBuilder().forTag("desk").inCustomRange(2.3).build().getDesiredMeanTriggerDistance(), 0);
  }

  @Test
  public void scanErrorReachesTheErrorActionOnce() {
    // Bluetooth is off before observing starts. Two zones are observed, yet exactly one error
    // entry is expected.
    NearbyDevices.bluetoothOff();
    observe(deskZone(), new ProximityZoneBuilder().forTag("door").inFarRange().build());
    time.triggerActions();
    idleMainThread();

    assertEquals(1, calls.size());
    // The recorded string starts with the exception's class name, so the check matches the type
    // without fixing the message.
    assertTrue(calls.get(0), calls.get(0).startsWith("error java.lang.IllegalStateException"));
  }

  @Test
  public void notificationTriggerPostsItsNotificationWhenALocationBeaconIsNear() {
    Notification notification = new Notification.Builder(application, "proximity").setContentTitle("Near the desk").build();
    // Tag "desk" and id 7 are the key under which the posted notification is looked up below.
    ProximityTrigger.Handler handler = new ProximityTriggerBuilder(application).displayNotificationWhenInProximity(notification)
        .withNotificationId(7).withNotificationTag("desk").build().start();

    // Unlike the observer tests, nothing is triggered on the TestScheduler. Idling the main looper
    // is enough for the notification to be posted.
    advertise(MAC, -60, LOCATION);
    idleMainThread();
    handler.stop();

    Notification posted = shadowOf(application.getSystemService(NotificationManager.class)).getNotification("desk", 7);
    assertEquals("Near the desk", posted.extras.getString(Notification.EXTRA_TITLE));
  }

  @Test
  public void analyticsEventsAreBufferedAndPostedInBatches() {
    AnalyticsCloud analyticsCloud = cloudModule.provideAnalyticsCloud(cloudModule.provideSdkInfo(), cloudModule.provideDeviceInfo());
    ProximityAnalyticsReporter reporter = new AnalyticsModule(application, true)
        .provideProximityAnalyticsReporter(new DeviceInfo("app", "phone-1", "model", "Android"), analyticsCloud);

    // Nine entered events post nothing. The exit makes ten, which goes out as a single batch of
    // 10, so the enter for beacon-9 is the eleventh event and does not add a second post.
    for (int i = 0; i < 9; i++) {
      reporter.reportEnteredIdentifier("beacon-" + i, 1.0);
    }
    assertTrue(cloud.received("proximity_events").isEmpty());
    reporter.reportExitedIdentifier("beacon-0", 1.0);
    reporter.reportEnteredIdentifier("beacon-9", 1.0);

    assertEquals(1, cloud.received("proximity_events").size());
    JsonArray batch = cloud.received("proximity_events").get(0).getAsJsonArray();
    assertEquals(10, batch.size());
    // Index 9 is the tenth event, the exit for beacon-0.
    assertEquals("EXIT", batch.get(9).getAsJsonObject().get("event_type").getAsString());
    assertEquals("phone-1", batch.get(9).getAsJsonObject().get("distinct_id").getAsString());
  }

  @Test
  public void zoneDevicesAreReadFromTheCloudAndFromTheCacheWhenTheCloudIsDown() {
    RepositoryModule repositoryModule = new RepositoryModule(application);
    // The repository combines a Room database with the proximity cloud client built from the
    // shared CloudModule.
    ProximityRepository repository = repositoryModule.provideProximityRepository(repositoryModule.provideProximityRoomDatabase(),
        cloudModule.provideProximityCloud(cloudModule.provideSdkInfo(), cloudModule.provideDeviceInfo()));
    Map<String, String> attachments = new LinkedHashMap<>();
    attachments.put("tag", "desk");
    attachments.put("place", "kitchen");
    List<ProximityZoneContext> desk = Collections.singletonList(new EstimoteProximityZoneContext(DEVICE, "desk", attachments));

    // The first read comes from the cloud. The same read after close must then be answered from
    // what the repository stored.
    assertEquals(desk, repository.get("desk").blockingGet());
    cloud.close();
    assertEquals(desk, repository.get("desk").blockingGet());
    // "door" was never read while the cloud was up, so with the cloud closed that read must end in
    // an error.
    repository.get("door").test().assertError(Throwable.class);
  }

  private ProximityZone deskZone() {
    // The near-range desk zone records the tag, device id and attachments on enter, the id list on
    // each context change, and the id on exit.
    return new ProximityZoneBuilder().forTag("desk").inNearRange()
        .onEnter(context -> record("enter " + context.getTag() + " " + context.getDeviceId() + " " + context.getAttachments()))
        .onContextChange(contexts -> record("contexts " + deviceIds(contexts)))
        .onExit(context -> record("exit " + context.getDeviceId()))
        .build();
  }

  private ProximityObserver.Handler observe(ProximityZone... zones) {
    // A new observer is built for each call, and its errors are recorded like the zone callbacks.
    return new ProximityObserverBuilder(application, credentials)
        .onError(error -> record("error " + error))
        .build()
        .startObserving(zones);
  }

  /**
   * Returns Unit.INSTANCE so the method can serve as the body of the Kotlin function-typed
   * lambdas.
   */
  private Unit record(String call) {
    calls.add(call);
    return Unit.INSTANCE;
  }

  private static List<String> deviceIds(Iterable<? extends ProximityZoneContext> contexts) {
    // The ids keep the iteration order of the contexts.
    List<String> ids = new ArrayList<>();
    contexts.forEach(context -> ids.add(context.getDeviceId()));
    return ids;
  }

  private static void idleMainThread() {
    // Runs the tasks already due on the main looper without moving its clock or the TestScheduler.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
