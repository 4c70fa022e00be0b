// Stand-in for a phone's Bluetooth LE radio under Robolectric: this shadow of BluetoothLeScanner
// keeps Robolectric's record of active scans, refuses to start a scan while Bluetooth is off (as
// the platform does) and has NearbyDevices serve every new scan the devices now advertising.
package standin.bluetooth;

import android.app.PendingIntent;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

@Implements(BluetoothLeScanner.class)
public class StandInBluetoothLeScanner extends ShadowBluetoothLeScanner {

  @Implementation
  @Override
  protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
    // One at a time: the app starts scans from several threads, and each must get the devices
    // already advertising (the scan it just added is the last one).
    synchronized (NearbyDevices.class) {
      NearbyDevices.checkBluetoothOn();
      super.startScan(filters, settings, callback);
      NearbyDevices.scanStarted(this);
    }
  }

  @Implementation
  @Override
  protected int startScan(List<ScanFilter> filters, ScanSettings settings, PendingIntent callbackIntent) {
    synchronized (NearbyDevices.class) {
      NearbyDevices.checkBluetoothOn();
      int result = super.startScan(filters, settings, callbackIntent);
      NearbyDevices.scanStarted(this);
      return result;
    }
  }
}
