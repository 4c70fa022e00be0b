// Stand-in for Bluetooth devices near a phone, for Robolectric tests: each device advertises the
// raw advertisement bytes it is given, and every active scan whose filters match gets them as a
// ScanResult whose ScanRecord is parsed from those bytes, through the scan's ScanCallback or its
// PendingIntent, as a phone would deliver them. Needs StandInBluetoothLeScanner as the shadow of
// BluetoothLeScanner (robolectric.properties: shadows=standin.bluetooth.StandInBluetoothLeScanner).
package standin.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.SystemClock;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothLeScanner.ScanParams;

public final class NearbyDevices {

  /** The state below belongs to one test's application; a new application starts it afresh. */
  private static Application owner;
  private static final Map<String, Advertiser> advertisers = new LinkedHashMap<>();
  private static final Set<StandInBluetoothLeScanner> scanners = new LinkedHashSet<>();
  private static final Map<ScanParams, Set<String>> firstMatchesSent = new IdentityHashMap<>();

  private NearbyDevices() {}

  /**
   * The device with this address starts advertising the given bytes (advertising data structures,
   * see {@link #advertisement}) at this signal strength, replacing what it advertised before.
   * Every active matching scan gets the packet now, and scans started later get it on start.
   */
  public static synchronized void advertise(String macAddress, int rssi, byte[] advertisement) {
    Advertiser advertiser = new Advertiser(macAddress, rssi, advertisement);
    state().put(macAddress, advertiser);
    for (StandInBluetoothLeScanner scanner : new ArrayList<>(scanners)) {
      for (ScanParams scan : new ArrayList<>(scanner.getActiveScans())) {
        deliver(scan, advertiser);
      }
    }
  }

  /** The device with this address stops advertising. */
  public static synchronized void stop(String macAddress) {
    state().remove(macAddress);
  }

  /**
   * Every device still advertising sends its packet once more, as devices near a phone do over and
   * over: every active matching scan gets it (a first-match scan still only once per device).
   */
  public static synchronized void advertiseAgain() {
    for (Advertiser advertiser : new ArrayList<>(state().values())) {
      for (StandInBluetoothLeScanner scanner : new ArrayList<>(scanners)) {
        for (ScanParams scan : new ArrayList<>(scanner.getActiveScans())) {
          deliver(scan, advertiser);
        }
      }
    }
  }

  /** Turns Bluetooth (and scanning with Bluetooth off) off: scans can't start then. */
  public static void bluetoothOff() {
    ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
    adapter.setEnabled(false);
    adapter.setBleScanAlwaysAvailable(false);
  }

  /** Advertising data: the flags structure (LE general discoverable, no BR/EDR), then these. */
  public static byte[] advertisement(byte[]... structures) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(new byte[] {2, ScanRecord.DATA_TYPE_FLAGS, 0x06}, 0, 3);
    for (byte[] structure : structures) {
      out.write(structure, 0, structure.length);
    }
    return out.toByteArray();
  }

  /** A complete list of 16-bit service UUIDs. */
  public static byte[] serviceUuids(int... uuids16) {
    byte[] data = new byte[uuids16.length * 2];
    for (int i = 0; i < uuids16.length; i++) {
      data[2 * i] = (byte) uuids16[i];
      data[2 * i + 1] = (byte) (uuids16[i] >> 8);
    }
    return structure(ScanRecord.DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE, data);
  }

  /** Service data under a 16-bit service UUID. */
  public static byte[] serviceData(int uuid16, byte... data) {
    return structure(ScanRecord.DATA_TYPE_SERVICE_DATA_16_BIT, concat(new byte[] {(byte) uuid16, (byte) (uuid16 >> 8)}, data));
  }

  /** Manufacturer specific data under a company identifier. */
  public static byte[] manufacturerData(int companyId, byte... data) {
    return structure(ScanRecord.DATA_TYPE_MANUFACTURER_SPECIFIC_DATA, concat(new byte[] {(byte) companyId, (byte) (companyId >> 8)}, data));
  }

  /** The device's complete local name. */
  public static byte[] name(String name) {
    return structure(ScanRecord.DATA_TYPE_LOCAL_NAME_COMPLETE, name.getBytes(StandardCharsets.US_ASCII));
  }

  static void checkBluetoothOn() {
    int state = shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeState();
    if (state != BluetoothAdapter.STATE_ON && state != BluetoothAdapter.STATE_BLE_ON) {
      throw new IllegalStateException("BT Adapter is not turned ON");
    }
  }

  static void scanStarted(StandInBluetoothLeScanner scanner) {
    Collection<Advertiser> now = new ArrayList<>(state().values());
    scanners.add(scanner);
    List<ScanParams> scans = scanner.getActiveScans();
    ScanParams scan = scans.get(scans.size() - 1);
    for (Advertiser advertiser : now) {
      deliver(scan, advertiser);
    }
  }

  private static Map<String, Advertiser> state() {
    Application application = RuntimeEnvironment.getApplication();
    if (owner != application) {
      owner = application;
      advertisers.clear();
      scanners.clear();
      firstMatchesSent.clear();
    }
    return advertisers;
  }

  private static void deliver(ScanParams scan, Advertiser advertiser) {
    ScanResult result = new ScanResult(
        BluetoothAdapter.getDefaultAdapter().getRemoteDevice(advertiser.macAddress),
        ScanRecord.parseFromBytes(advertiser.advertisement),
        advertiser.rssi,
        SystemClock.elapsedRealtimeNanos());
    List<ScanFilter> filters = scan.scanFilters();
    if (filters != null && !filters.isEmpty() && !anyMatches(filters, result)) {
      return;
    }
    ScanSettings settings = scan.scanSettings();
    int callbackType = ScanSettings.CALLBACK_TYPE_ALL_MATCHES;
    if (settings != null && (settings.getCallbackType() & ScanSettings.CALLBACK_TYPE_FIRST_MATCH) != 0) {
      Set<String> sent = firstMatchesSent.computeIfAbsent(scan, s -> new HashSet<>());
      if (!sent.add(advertiser.macAddress)) {
        return;
      }
      callbackType = ScanSettings.CALLBACK_TYPE_FIRST_MATCH;
    }
    if (scan.scanCallback() != null) {
      if (settings != null && settings.getReportDelayMillis() > 0) {
        scan.scanCallback().onBatchScanResults(Collections.singletonList(result));
      } else {
        scan.scanCallback().onScanResult(callbackType, result);
      }
    } else {
      Intent results = new Intent()
          .putExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, callbackType)
          .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, new ArrayList<>(Collections.singletonList(result)));
      try {
        scan.pendingIntent().send(RuntimeEnvironment.getApplication(), 0, results);
      } catch (PendingIntent.CanceledException e) {
        // a cancelled PendingIntent gets nothing, as on a phone
      }
    }
  }

  private static boolean anyMatches(List<ScanFilter> filters, ScanResult result) {
    for (ScanFilter filter : filters) {
      if (filter.matches(result)) {
        return true;
      }
    }
    return false;
  }

  private static byte[] structure(int type, byte[] data) {
    return concat(new byte[] {(byte) (data.length + 1), (byte) type}, data);
  }

  private static byte[] concat(byte[] first, byte[] second) {
    byte[] both = new byte[first.length + second.length];
    System.arraycopy(first, 0, both, 0, first.length);
    System.arraycopy(second, 0, both, first.length, second.length);
    return both;
  }

  private static final class Advertiser {
    final String macAddress;
    final int rssi;
    final byte[] advertisement;

    Advertiser(String macAddress, int rssi, byte[] advertisement) {
      this.macAddress = macAddress;
      this.rssi = rssi;
      this.advertisement = advertisement;
    }
  }
}
