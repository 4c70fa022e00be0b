/*
 * Stand-in for the Nordic DFU library 0.6.1 (repackaged by the SDK), which is not served: the
 * service that sends a firmware zip (an image *.hex/*.bin and its init packet *.dat) to a device
 * through the legacy DFU GATT service: START (image type and sizes), INIT (init packet), RECEIVE
 * (image in 20-byte writes without response), VALIDATE, ACTIVATE_AND_RESET; the device answers
 * each step on the control point with [0x10, op code, status]. Runs on the main thread, driven by
 * the GATT callbacks.
 */
package com.estimote.mgmtsdk.repackaged.dfu_v0_6_1.no.nordicsemi.android.dfu;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DfuBaseService extends Service {

  private static final String PREFIX = "com.estimote.sdk.repackaged.dfu_v0_6_1.no.nordicsemi.android.dfu.extra.";
  public static final String EXTRA_DEVICE_ADDRESS = PREFIX + "EXTRA_DEVICE_ADDRESS";
  public static final String EXTRA_FILE_PATH = PREFIX + "EXTRA_FILE_PATH";
  public static final String EXTRA_RESULT_RECEIVER = PREFIX + "EXTRA_RESULT_RECEIVER";
  public static final String EXTRA_DATA = PREFIX + "EXTRA_DATA";
  public static final String EXTRA_ERROR_TYPE = PREFIX + "EXTRA_ERROR_TYPE";

  public static final int RESULT_ERROR = -1;
  public static final int RESULT_PROGRESS = 0;
  public static final int RESULT_FINISHED = 1;
  public static final int RESULT_AUTH_NEEDED = 2;

  public static final int ERROR_FILE_INVALID = 0x1001;
  public static final int ERROR_DEVICE_DISCONNECTED = 0x1002;
  public static final int ERROR_SERVICE_NOT_FOUND = 0x1003;
  public static final int ERROR_GATT = 0x1004;
  /** ORed with the status the device answered. */
  public static final int ERROR_REMOTE_MASK = 0x2000;

  static final UUID DFU_SERVICE = UUID.fromString("00001530-1212-efde-1523-785feabcde23");
  static final UUID DFU_CONTROL_POINT = UUID.fromString("00001531-1212-efde-1523-785feabcde23");
  static final UUID DFU_PACKET = UUID.fromString("00001532-1212-efde-1523-785feabcde23");
  static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

  private static final int OP_START = 0x01;
  private static final int OP_INIT = 0x02;
  private static final int OP_RECEIVE = 0x03;
  private static final int OP_VALIDATE = 0x04;
  private static final int OP_ACTIVATE_AND_RESET = 0x05;
  private static final int OP_RESPONSE = 0x10;
  private static final int STATUS_SUCCESS = 0x01;
  private static final int TYPE_SOFT_DEVICE = 0x01;
  private static final int TYPE_BOOTLOADER = 0x02;
  private static final int TYPE_APPLICATION = 0x04;
  private static final int CHUNK = 20;
  private static final int GATT_ERROR = 133;

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // The update starts here on the main thread and then moves forward only in the GATT callbacks.
    // The library's DfuBaseService is an IntentService, which runs the update on its own worker
    // thread.
    new Update(intent, startId).begin();
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /** One firmware upload, step by step as the device answers. */
  private class Update extends BluetoothGattCallback {
    private final ResultReceiver receiver;
    private final String address;
    private final String path;
    private final int startId;
    private byte[] image;
    private byte[] initPacket;
    private int type;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic controlPoint;
    private BluetoothGattCharacteristic packet;
    private int sent;
    private int lastPercent = -1;
    private boolean sending;
    private boolean initPending;
    private boolean activated;
    private boolean over;

    Update(Intent intent, int startId) {
      this.receiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
      this.address = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
      this.path = intent.getStringExtra(EXTRA_FILE_PATH);
      this.startId = startId;
    }

    void begin() {
      try {
        readZip();
      } catch (IOException e) {
        fail(ERROR_FILE_INVALID);
        return;
      }
      if (image == null || initPacket == null) {
        fail(ERROR_FILE_INVALID);
        return;
      }
      BluetoothAdapter adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
      gatt = adapter.getRemoteDevice(address).connectGatt(DfuBaseService.this, false, this);
    }

    private void readZip() throws IOException {
      try (ZipInputStream zip = new ZipInputStream(new FileInputStream(path))) {
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
          String name = entry.getName();
          if (name.endsWith(".hex") || name.endsWith(".bin")) {
            // A .hex entry is kept as its raw file bytes, and that raw length is what goes into
            // the START sizes. The library converts an Intel HEX file to binary before sending it.
            image = read(zip);
            type = name.startsWith("bootloader") ? TYPE_BOOTLOADER
                : name.startsWith("softdevice") ? TYPE_SOFT_DEVICE : TYPE_APPLICATION;
          } else if (name.endsWith(".dat")) {
            initPacket = read(zip);
          }
        }
      }
    }

    private byte[] read(InputStream in) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int n; (n = in.read(buffer)) > 0; ) {
        out.write(buffer, 0, n);
      }
      return out.toByteArray();
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
      if (newState == BluetoothProfile.STATE_CONNECTED) {
        gatt.discoverServices();
      } else if (activated) {
        // the device restarts with the new firmware
        finish(RESULT_FINISHED, null);
      } else if (status == GATT_ERROR && controlPoint == null) {
        finish(RESULT_AUTH_NEEDED, null);
      } else {
        fail(ERROR_DEVICE_DISCONNECTED);
      }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
      BluetoothGattService service = gatt.getService(DFU_SERVICE);
      if (status != BluetoothGatt.GATT_SUCCESS || service == null
          || service.getCharacteristic(DFU_CONTROL_POINT) == null || service.getCharacteristic(DFU_PACKET) == null) {
        fail(ERROR_SERVICE_NOT_FOUND);
        return;
      }
      controlPoint = service.getCharacteristic(DFU_CONTROL_POINT);
      packet = service.getCharacteristic(DFU_PACKET);
      gatt.setCharacteristicNotification(controlPoint, true);
      BluetoothGattDescriptor cccd = controlPoint.getDescriptor(CCCD);
      cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
      gatt.writeDescriptor(cccd);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
      if (status != BluetoothGatt.GATT_SUCCESS) {
        fail(ERROR_GATT);
        return;
      }
      control(OP_START, type);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
      if (status != BluetoothGatt.GATT_SUCCESS) {
        fail(ERROR_GATT);
        return;
      }
      if (characteristic.getUuid().equals(DFU_CONTROL_POINT)) {
        byte op = characteristic.getValue()[0];
        if (op == OP_START) {
          ByteBuffer sizes = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
          sizes.putInt(type == TYPE_SOFT_DEVICE ? image.length : 0);
          sizes.putInt(type == TYPE_BOOTLOADER ? image.length : 0);
          sizes.putInt(type == TYPE_APPLICATION ? image.length : 0);
          writePacket(sizes.array());
        } else if (op == OP_INIT && characteristic.getValue()[1] == 0) {
          initPending = true;
          writePacket(initPacket);
        } else if (op == OP_RECEIVE) {
          sending = true;
          sendNextChunk();
        } else if (op == OP_ACTIVATE_AND_RESET) {
          activated = true;
        }
      } else if (sending) {
        sendNextChunk();
      } else if (initPending) {
        initPending = false;
        control(OP_INIT, 1);
      }
    }

    private void sendNextChunk() {
      int percent = (int) (100L * sent / image.length);
      if (percent != lastPercent) {
        lastPercent = percent;
        Bundle data = new Bundle();
        data.putInt(EXTRA_DATA, percent);
        receiver.send(RESULT_PROGRESS, data);
      }
      if (sent >= image.length) {
        sending = false;
        return;
      }
      int length = Math.min(CHUNK, image.length - sent);
      byte[] chunk = Arrays.copyOfRange(image, sent, sent + length);
      sent += length;
      packet.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
      packet.setValue(chunk);
      gatt.writeCharacteristic(packet);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
      byte[] value = characteristic.getValue();
      if (value == null || value.length < 3 || value[0] != OP_RESPONSE) {
        return;
      }
      if (value[2] != STATUS_SUCCESS) {
        fail(ERROR_REMOTE_MASK | value[2]);
        return;
      }
      switch (value[1]) {
        case OP_START:
          control(OP_INIT, 0);
          break;
        case OP_INIT:
          control(OP_RECEIVE);
          break;
        case OP_RECEIVE:
          control(OP_VALIDATE);
          break;
        case OP_VALIDATE:
          control(OP_ACTIVATE_AND_RESET);
          break;
        default:
          break;
      }
    }

    private void control(int... bytes) {
      byte[] value = new byte[bytes.length];
      for (int i = 0; i < bytes.length; i++) {
        value[i] = (byte) bytes[i];
      }
      controlPoint.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
      controlPoint.setValue(value);
      gatt.writeCharacteristic(controlPoint);
    }

    private void writePacket(byte[] value) {
      packet.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
      packet.setValue(value);
      gatt.writeCharacteristic(packet);
    }

    private void fail(int error) {
      Bundle data = new Bundle();
      data.putInt(EXTRA_ERROR_TYPE, error);
      finish(RESULT_ERROR, data);
    }

    private void finish(int result, Bundle data) {
      if (over) {
        return;
      }
      over = true;
      if (gatt != null) {
        gatt.close();
      }
      receiver.send(result, data != null ? data : new Bundle());
      stopSelf(startId);
    }
  }
}
