/*
 * Stand-in for the Nordic DFU library 0.6.1 (repackaged by the SDK), which is not served: starts
 * DfuBaseService (or a subclass) for one device and one firmware zip; results go to the receiver.
 */
package com.estimote.mgmtsdk.repackaged.dfu_v0_6_1.no.nordicsemi.android.dfu;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

public class DfuServiceInitiator {

  private final String deviceAddress;
  private String zipPath;

  public DfuServiceInitiator(String deviceAddress) {
    this.deviceAddress = deviceAddress;
  }

  public DfuServiceInitiator setZip(String path) {
    this.zipPath = path;
    return this;
  }

  /**
   * Starts the service; it reports to the receiver: {@link DfuBaseService#RESULT_PROGRESS} with the
   * percentage in {@link DfuBaseService#EXTRA_DATA}, then {@link DfuBaseService#RESULT_FINISHED}, or
   * {@link DfuBaseService#RESULT_ERROR} with {@link DfuBaseService#EXTRA_ERROR_TYPE}, or
   * {@link DfuBaseService#RESULT_AUTH_NEEDED} when the device refuses the connection (GATT 133).
   */
  public void start(Context context, Class<? extends DfuBaseService> service, ResultReceiver receiver) {
    Intent intent = new Intent(context, service)
        .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, deviceAddress)
        .putExtra(DfuBaseService.EXTRA_FILE_PATH, zipPath)
        .putExtra(DfuBaseService.EXTRA_RESULT_RECEIVER, receiver);
    context.startService(intent);
  }
}
