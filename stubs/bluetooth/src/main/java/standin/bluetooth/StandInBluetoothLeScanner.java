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

  // A phone's scanner takes starts and stops from any thread (the app starts scans on background
  // threads); they go one at a time here, as do the devices' deliveries (NearbyDevices' lock).

  @Implementation
  @Override
  protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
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

  @Implementation
  @Override
  protected void stopScan(ScanCallback callback) {
    synchronized (NearbyDevices.class) {
      super.stopScan(callback);
    }
  }

  @Implementation
  @Override
  protected void stopScan(PendingIntent callbackIntent) {
    synchronized (NearbyDevices.class) {
      super.stopScan(callbackIntent);
    }
  }
}
