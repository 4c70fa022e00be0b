package com.estimote.coresdk.scanning.bluetooth.adapters;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.estimote.coresdk.common.config.Flags;
import com.estimote.coresdk.common.internal.time.SystemTime;
import com.estimote.coresdk.scanning.scheduling.BluetoothScanScheduler;

/**
 * Picks the scanner adapter for the platform API level.
 */
public class BluetoothAdapterFactory {

  /**
   * API 24 and above get the NougatBluetoothAdapter when the LE scanner is at hand, which it is
   * only while Bluetooth is on. API 21 and above otherwise get the LollipopBluetoothAdapter, which
   * looks the scanner up on each start. Older levels, or any level with FORCE_OLD_SCANNING_API
   * set, scan through BluetoothAdapter.startLeScan.
   */
  public BluetoothScannerAdapter getAdapterForAndroidVersion(int apiVersion, Context context,
                                                             BluetoothScanScheduler.ScannerCallback callback) {
    BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    BluetoothAdapter bluetoothAdapter = manager.getAdapter();
    boolean forceOldApi = Flags.FORCE_OLD_SCANNING_API.isSet(context);
    if (apiVersion >= 24 && !forceOldApi && bluetoothAdapter.getBluetoothLeScanner() != null) {
      return new NougatBluetoothAdapter(bluetoothAdapter, bluetoothAdapter.getBluetoothLeScanner(), new SystemTime(), callback);
    } else if (apiVersion >= 21 && !forceOldApi) {
      return new LollipopBluetoothAdapter(bluetoothAdapter, callback);
    } else {
      return new JellyBeanBluetoothAdapter(bluetoothAdapter, callback);
    }
  }
}
