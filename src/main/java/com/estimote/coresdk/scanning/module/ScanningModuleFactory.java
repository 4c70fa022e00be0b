/*
 * Builds the scanning module from its collaborators; because ScanningModuleImpl and its
 * constructor are package-private, this is how code in other packages obtains one.
 */
package com.estimote.coresdk.scanning.module;

import android.content.Context;

import com.estimote.coresdk.common.internal.time.SystemTime;
import com.estimote.coresdk.scanning.bluetooth.adapters.BluetoothAdapterFactory;
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;
import com.estimote.coresdk.scanning.internal.ThreadedHandler;
import com.estimote.coresdk.scanning.scheduling.AlarmManager;
import com.estimote.coresdk.scanning.scheduling.BluetoothScanSchedulerFactory;

/** @hide */
public class ScanningModuleFactory {

  public ScanningModule create(Context context,
                               ThreadedHandler threadedHandler,
                               SystemTime systemTime,
                               AlarmManager alarmManager,
                               EstimoteScanParams scanParams,
                               BluetoothAdapterFactory btAdapterFactory,
                               BluetoothScanSchedulerFactory scanSchedulerFactory) {

    // Arguments are forwarded unchanged and in the same order; the implementation's constructor
    // picks the adapter and scheduler for the running SDK level.
    return new ScanningModuleImpl(
        context,
        threadedHandler,
        systemTime,
        alarmManager,
        scanParams,
        btAdapterFactory,
        scanSchedulerFactory
    );
  }

}
