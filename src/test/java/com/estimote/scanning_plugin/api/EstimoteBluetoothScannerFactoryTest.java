/*
 * Checks the three kinds of scanner that EstimoteBluetoothScannerFactory hands out: one run inside
 * a bound foreground service, a trigger that fires a PendingIntent, and a plain scanner whose
 * errors reach the error action. Each test starts from a reset ScanningGraph, builds a scanner,
 * advertises through NearbyDevices and asserts on the found and errors lists, which locationScan
 * wires into every location scan it builds. In the service test the order matters: the bind target
 * is registered before start(), then the recorded start intent is replayed and the main looper
 * drained before any advertisement can be delivered.
 */
package com.estimote.scanning_plugin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.bluetooth.NearbyDevices.advertise;
import static standin.bluetooth.NearbyDevices.advertisement;
import static standin.bluetooth.NearbyDevices.serviceData;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import com.estimote.internal_plugins_api.scanning.BluetoothScanner;
import com.estimote.internal_plugins_api.scanning.EstimoteLocation;
import com.estimote.internal_plugins_api.scanning.ScanHandler;
import com.estimote.scanning_plugin.dagger.ScanningGraph;
import com.estimote.scanning_plugin.packet_provider.service.PacketProviderWrapperService;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import standin.bluetooth.NearbyDevices;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EstimoteBluetoothScannerFactoryTest {
  /**
   * Service data under 0xFE9A, the same value ScanTypesTest calls ESTIMOTE, holding the 19-byte
   * payload from location(); scans read it back with device id 0102030405060708090A0B0C0D0E0F10.
   */
  private static final byte[] LOCATION = advertisement(serviceData(0xFE9A, location()));

  private final Application application = RuntimeEnvironment.getApplication();
  /**
   * Filled by the found-action that locationScan attaches; JUnit makes a new instance per test, so
   * each test starts with empty lists.
   */
  private final List<EstimoteLocation> found = new ArrayList<>();
  private final List<Throwable> errors = new ArrayList<>();

  /**
   * Runs before each test so the factory builds its graph against this test's Application.
   */
  @Before
  public void freshGraph() throws Exception {
    ScanningGraph.reset();
  }

  @Test
  public void scannerInForegroundServiceDeliversPackets() {
    Notification notification = new Notification.Builder(application, "scanning").build();
    BluetoothScanner scanner = new EstimoteBluetoothScannerFactory(application).getScannerWithForegroundService(notification);
    // what the system does on bind: create the service and hand its binder to the caller
    ServiceController<PacketProviderWrapperService> service = Robolectric.buildService(PacketProviderWrapperService.class).create();
    // Must happen before start(): the bind the scanner makes is then answered with this service
    // instance's binder.
    shadowOf(application).setComponentNameAndServiceForBindService(
        new ComponentName(application, PacketProviderWrapperService.class), service.get().onBind(new Intent()));

    ScanHandler handler = locationScan(scanner).start();
    // start() only records the start request, so the test replays that intent into the controller
    // as a start command and idles the main looper so queued work runs before the advertisement.
    Intent started = shadowOf(application).getNextStartedService();
    service.withIntent(started).startCommand(0, 1);
    shadowOf(Looper.getMainLooper()).idle();
    advertise("00:00:00:00:00:03", -62, LOCATION);

    // The service must have gone to the foreground with exactly the notification passed to the
    // factory.
    assertSame(notification, shadowOf(service.get()).getLastForegroundNotification());
    assertEquals(1, found.size());
    assertEquals("0102030405060708090A0B0C0D0E0F10", found.get(0).getDeviceId());
    handler.stop();
  }

  @Test
  public void triggerStartsPendingIntentScanForLocationPackets() {
    PendingIntent pendingIntent = PendingIntent.getBroadcast(application, 0, new Intent("location.nearby"), 0);
    ScanHandler handler = new EstimoteBluetoothScannerFactory(application).getTriggerConfigurator()
        .onEstimoteLocationDetected()
        .withLowPowerMode()
        .trigger(pendingIntent)
        .start();
    // The secure payload ScanTypesTest uses is advertised first under the same id; it must not
    // fire the trigger, so exactly one broadcast is expected, from device 03.
    advertise("00:00:00:00:00:0B", -70, advertisement(serviceData(0xFE9A, (byte) 0x1E, (byte) 0x05)));
    advertise("00:00:00:00:00:03", -62, LOCATION);

    List<Intent> broadcasts = shadowOf(application).getBroadcastIntents();
    assertEquals(1, broadcasts.size());
    // The broadcast carries the matching ScanResults under the platform's list extra.
    ArrayList<ScanResult> results = broadcasts.get(0).getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
    assertEquals("00:00:00:00:00:03", results.get(0).getDevice().getAddress());
    handler.stop();
    // After stop() no LE scan may remain registered on the default adapter's scanner.
    assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty());
  }

  @Test
  public void scanErrorReachesTheErrorActionWhenBluetoothIsOff() {
    BluetoothScanner scanner = new EstimoteBluetoothScannerFactory(application).getSimpleScanner();
    // Bluetooth goes off after the scanner is built but before start(), so the failure must show
    // up when the scan starts.
    NearbyDevices.bluetoothOff();

    locationScan(scanner).start();

    // Checked right after start() with no looper idling, so the error must arrive synchronously.
    assertEquals(1, errors.size());
    assertTrue(errors.get(0) instanceof IllegalStateException);
    assertTrue(errors.get(0).getMessage().contains("Bluetooth"));
  }

  /**
   * Returns the launcher unstarted so each test picks when to start; the lambdas return
   * Unit.INSTANCE because the actions are Kotlin functions returning Unit.
   */
  private BluetoothScanner.ScannerScanLauncher<EstimoteLocation> locationScan(BluetoothScanner scanner) {
    return scanner.estimoteLocationScan()
        .withOnPacketFoundAction(packet -> {
          found.add(packet);
          return Unit.INSTANCE;
        })
        .withOnScanErrorAction(error -> {
          errors.add(error);
          return Unit.INSTANCE;
        });
  }

  /**
   * First byte 0x21, then bytes 1 to 16, which become the device id, then -70 and 0x01;
   * ScanTypesTest advertises the same bytes for device 03, writing -70 as 0xBA, and reads measured
   * power -70 from it.
   */
  private static byte[] location() {
    byte[] data = new byte[19];
    data[0] = 0x21;
    for (int i = 1; i <= 16; i++) {
      data[i] = (byte) i;
    }
    data[17] = (byte) -70;
    data[18] = 0x01;
    return data;
  }
}
