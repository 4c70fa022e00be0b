package com.estimote.coresdk.repackaged.android_21;

import android.os.ParcelUuid;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contents of one BLE advertisement (with its scan response), parsed from the raw bytes so the
 * same code runs on every API level. The bytes are a run of AD structures: a length byte, then
 * that many bytes starting with the AD type. A zero length ends the data.
 */
public final class ScanRecord {

  private static final int DATA_TYPE_FLAGS = 0x01;
  private static final int DATA_TYPE_SERVICE_UUIDS_16_BIT_PARTIAL = 0x02;
  private static final int DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE = 0x03;
  private static final int DATA_TYPE_SERVICE_UUIDS_32_BIT_PARTIAL = 0x04;
  private static final int DATA_TYPE_SERVICE_UUIDS_32_BIT_COMPLETE = 0x05;
  private static final int DATA_TYPE_SERVICE_UUIDS_128_BIT_PARTIAL = 0x06;
  private static final int DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE = 0x07;
  private static final int DATA_TYPE_LOCAL_NAME_SHORT = 0x08;
  private static final int DATA_TYPE_LOCAL_NAME_COMPLETE = 0x09;
  private static final int DATA_TYPE_SERVICE_DATA_16_BIT = 0x16;
  private static final int DATA_TYPE_SERVICE_DATA_32_BIT = 0x20;
  private static final int DATA_TYPE_SERVICE_DATA_128_BIT = 0x21;
  private static final int DATA_TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;

  private final int advertiseFlags;
  private final List<ParcelUuid> serviceUuids;
  private final SparseArray<byte[]> manufacturerSpecificData;
  private final Map<ParcelUuid, byte[]> serviceData;
  private final String deviceName;
  private final byte[] bytes;

  private ScanRecord(List<ParcelUuid> serviceUuids, SparseArray<byte[]> manufacturerData,
                     Map<ParcelUuid, byte[]> serviceData, int advertiseFlags, String deviceName, byte[] bytes) {
    this.serviceUuids = serviceUuids;
    this.manufacturerSpecificData = manufacturerData;
    this.serviceData = serviceData;
    this.advertiseFlags = advertiseFlags;
    this.deviceName = deviceName;
    this.bytes = bytes;
  }

  /**
   * Flags AD value, -1 when absent.
   */
  public int getAdvertiseFlags() {
    return advertiseFlags;
  }

  /**
   * Advertised service UUIDs, or null when none are listed.
   */
  public List<ParcelUuid> getServiceUuids() {
    return serviceUuids;
  }

  /**
   * Manufacturer data keyed by company id (the two little-endian bytes that open each entry); the
   * values exclude the id.
   */
  public SparseArray<byte[]> getManufacturerSpecificData() {
    return manufacturerSpecificData;
  }

  public byte[] getManufacturerSpecificData(int manufacturerId) {
    return manufacturerSpecificData == null ? null : manufacturerSpecificData.get(manufacturerId);
  }

  /**
   * Service data keyed by service UUID; the values exclude the UUID.
   */
  public Map<ParcelUuid, byte[]> getServiceData() {
    return serviceData;
  }

  public byte[] getServiceData(ParcelUuid serviceDataUuid) {
    return serviceDataUuid == null || serviceData == null ? null : serviceData.get(serviceDataUuid);
  }

  public String getDeviceName() {
    return deviceName;
  }

  /**
   * The raw advertisement bytes this record was parsed from.
   */
  public byte[] getBytes() {
    return bytes;
  }

  /**
   * Parses the raw bytes. Malformed data (a structure running past the end, a UUID of the wrong
   * size) gives a record that holds only the raw bytes, every parsed part null.
   */
  public static ScanRecord parseFromBytes(byte[] scanRecord) {
    if (scanRecord == null) {
      return null;
    }

    int currentPos = 0;
    int advertiseFlag = -1;
    List<ParcelUuid> serviceUuids = new ArrayList<>();
    String localName = null;
    SparseArray<byte[]> manufacturerData = new SparseArray<>();
    Map<ParcelUuid, byte[]> serviceData = new HashMap<>();

    try {
      while (currentPos < scanRecord.length) {
        int length = scanRecord[currentPos++] & 0xFF;
        if (length == 0) {
          break;
        }
        int dataLength = length - 1;
        int fieldType = scanRecord[currentPos++] & 0xFF;
        if (currentPos + dataLength > scanRecord.length) {
          throw new ArrayIndexOutOfBoundsException("AD structure runs past the end of the record");
        }
        switch (fieldType) {
          case DATA_TYPE_FLAGS:
            advertiseFlag = scanRecord[currentPos] & 0xFF;
            break;
          case DATA_TYPE_SERVICE_UUIDS_16_BIT_PARTIAL:
          case DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE:
            parseServiceUuids(scanRecord, currentPos, dataLength, 2, serviceUuids);
            break;
          case DATA_TYPE_SERVICE_UUIDS_32_BIT_PARTIAL:
          case DATA_TYPE_SERVICE_UUIDS_32_BIT_COMPLETE:
            parseServiceUuids(scanRecord, currentPos, dataLength, 4, serviceUuids);
            break;
          case DATA_TYPE_SERVICE_UUIDS_128_BIT_PARTIAL:
          case DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE:
            parseServiceUuids(scanRecord, currentPos, dataLength, 16, serviceUuids);
            break;
          case DATA_TYPE_LOCAL_NAME_SHORT:
          case DATA_TYPE_LOCAL_NAME_COMPLETE:
            localName = new String(extractBytes(scanRecord, currentPos, dataLength));
            break;
          case DATA_TYPE_SERVICE_DATA_16_BIT:
          case DATA_TYPE_SERVICE_DATA_32_BIT:
          case DATA_TYPE_SERVICE_DATA_128_BIT:
            int uuidLength = fieldType == DATA_TYPE_SERVICE_DATA_16_BIT ? 2
                : fieldType == DATA_TYPE_SERVICE_DATA_32_BIT ? 4 : 16;
            ParcelUuid serviceDataUuid = BluetoothUuid.parseUuidFrom(extractBytes(scanRecord, currentPos, uuidLength));
            serviceData.put(serviceDataUuid, extractBytes(scanRecord, currentPos + uuidLength, dataLength - uuidLength));
            break;
          case DATA_TYPE_MANUFACTURER_SPECIFIC_DATA:
            int manufacturerId = ((scanRecord[currentPos + 1] & 0xFF) << 8) + (scanRecord[currentPos] & 0xFF);
            manufacturerData.put(manufacturerId, extractBytes(scanRecord, currentPos + 2, dataLength - 2));
            break;
          default:
            break;
        }
        currentPos += dataLength;
      }

      return new ScanRecord(serviceUuids.isEmpty() ? null : serviceUuids, manufacturerData, serviceData,
          advertiseFlag, localName, scanRecord);
    } catch (RuntimeException e) {
      return new ScanRecord(null, null, null, -1, null, scanRecord);
    }
  }

  private static void parseServiceUuids(byte[] scanRecord, int currentPos, int dataLength, int uuidLength,
                                        List<ParcelUuid> serviceUuids) {
    while (dataLength > 0) {
      serviceUuids.add(BluetoothUuid.parseUuidFrom(extractBytes(scanRecord, currentPos, uuidLength)));
      dataLength -= uuidLength;
      currentPos += uuidLength;
    }
  }

  private static byte[] extractBytes(byte[] scanRecord, int start, int length) {
    if (length < 0 || start + length > scanRecord.length) {
      throw new ArrayIndexOutOfBoundsException("Field runs past the end of the record");
    }
    return Arrays.copyOfRange(scanRecord, start, start + length);
  }
}
