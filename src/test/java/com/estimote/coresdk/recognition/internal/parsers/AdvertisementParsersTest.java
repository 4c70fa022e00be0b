/*
 * Checks each advertisement parser against raw BLE advertisement bytes built in the test. The
 * helpers ad, bytes, hex and concat assemble AD structures, and scan parses them with ScanRecord
 * and wraps them with a fixed MAC and an RSSI. Each test hands that result to one parser and
 * compares the decoded fields. Every parser gets NO_CACHE and null as its two constructor
 * arguments. The vendor telemetry parser keeps state between calls, so its tests feed the ID frame
 * and both subframes in order, and only the last call returns a packet.
 */
package com.estimote.coresdk.recognition.internal.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Parcel;

import com.estimote.coresdk.cloud.model.BroadcastingPower;
import com.estimote.coresdk.recognition.internal.estimators.caches.CacheType;
import com.estimote.coresdk.recognition.internal.estimators.caches.RssiCache;
import com.estimote.coresdk.recognition.internal.estimators.caches.RssiCacheBuilder;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.Eddystone;
import com.estimote.coresdk.recognition.packets.EstimoteTelemetry;
import com.estimote.coresdk.recognition.packets.Mirror;
import com.estimote.coresdk.recognition.packets.Nearable;
import com.estimote.coresdk.recognition.packets.PacketType;
import com.estimote.coresdk.repackaged.android_21.ScanRecord;

import java.io.ByteArrayOutputStream;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Raw advertisements built here, read back through ScanRecord and the packet parsers. The plain
 * Application stands in for the app's own, which is not part of the build yet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdvertisementParsersTest {

  private static final String MAC = "D7:11:2A:0B:33:C4";
  private static final RssiCache NO_CACHE = new RssiCacheBuilder(CacheType.NO_CACHE).build();
  /**
   * AD type 0x01 (flags) with the value 0x06; every record in these tests starts with it.
   */
  private static final byte[] FLAGS = ad(0x01, 0x06);
  /**
   * AD type 0x03, the complete list of 16-bit service UUIDs, holding 0xFEAA written low byte
   * first.
   */
  private static final byte[] EDDYSTONE_UUID_LIST = ad(0x03, 0xAA, 0xFE);

  @Test
  public void iBeaconCarriesUuidMajorMinorAndPower() {
    byte[] uuid = hex("b9407f30f5f8466eaff925556b57fe6d");
    // Manufacturer data: company id 0x004C low byte first, then 0x02 and 0x15 (21 bytes follow: 16
    // of UUID, 2 of major, 2 of minor, 1 of power). Major 0x01F4 is 500, minor 0xFFFE read
    // unsigned is 65534, and power 0xC5 read as a signed byte is −59.
    byte[] record = concat(FLAGS, ad(0xFF, concat(bytes(0x4C, 0x00, 0x02, 0x15), uuid, bytes(0x01, 0xF4, 0xFF, 0xFE, 0xC5))));

    Beacon beacon = new BeaconParser(NO_CACHE, null).tryParse(scan(record, -70));

    assertEquals(UUID.fromString("b9407f30-f5f8-466e-aff9-25556b57fe6d"), beacon.getProximityUUID());
    assertEquals(500, beacon.getMajor());
    assertEquals(65534, beacon.getMinor());
    assertEquals(-59, beacon.getMeasuredPower());
    assertEquals(-70, beacon.getRssi());
    // The MAC comes from the BluetoothDevice built in scan, not from the record bytes.
    assertEquals(MAC, beacon.getMacAddress().toStandardString());
    assertEquals(PacketType.IBEACON, beacon.getPacketType());
  }

  @Test
  public void eddystoneUidUrlAndTelemetryFrames() {
    EddystoneParser parser = new EddystoneParser(NO_CACHE, null);
    // UID frame: type 0x00, TX power 0xEE read as a signed byte (−18), a 10-byte namespace, a
    // 6-byte instance and two zero bytes; namespace and instance come back as lowercase hex.
    byte[] uid = concat(FLAGS, EDDYSTONE_UUID_LIST, ad(0x16, concat(bytes(0xAA, 0xFE, 0x00, 0xEE),
        hex("00112233445566778899"), hex("a1b2c3d4e5f6"), bytes(0, 0))));
    byte[] url = concat(FLAGS, EDDYSTONE_UUID_LIST, ad(0x16, concat(bytes(0xAA, 0xFE, 0x10, 0xEE, 0x03),
        "abc".getBytes(), bytes(0x07))));
    // TLM frame with big-endian fields: voltage 0x0BB8 = 3000 mV, temperature 0x18 0x80 = 24 +
    // 128/256 = 24.5, packet count 0x100 = 256, and uptime 0x64 = 100 tenths of a second = 10000
    // ms.
    byte[] tlm = concat(FLAGS, EDDYSTONE_UUID_LIST, ad(0x16, bytes(0xAA, 0xFE, 0x20, 0x00,
        0x0B, 0xB8, 0x18, 0x80, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x64)));

    Eddystone uidFrame = parser.tryParse(scan(uid, -60));
    assertEquals(PacketType.EDDYSTONE_UID, uidFrame.getPacketType());
    assertEquals("00112233445566778899", uidFrame.namespace);
    assertEquals("a1b2c3d4e5f6", uidFrame.instance);
    assertEquals(-18, uidFrame.calibratedTxPower);

    Eddystone urlFrame = parser.tryParse(scan(url, -60));
    assertEquals(PacketType.EDDYSTONE_URL, urlFrame.getPacketType());
    assertEquals("https://abc.com", urlFrame.url);

    Eddystone tlmFrame = parser.tryParse(scan(tlm, -60));
    assertEquals(PacketType.EDDYSTONE_TELEMETRY, tlmFrame.getPacketType());
    assertEquals(3000, tlmFrame.telemetry.batteryVoltage);
    assertEquals(24.5, tlmFrame.telemetry.temperature, 1e-9);
    assertEquals(256, tlmFrame.telemetry.packetCounter);
    assertEquals(10000, tlmFrame.telemetry.uptimeMillis);
  }

  @Test
  public void eddystoneTelemetryCountAndUptimeAboveTwoToThe31AreUnsigned() {
    // Count and uptime are both 0x80000000, which a signed int would read as negative; the asserts
    // need unsigned reads widened to long, and the uptime times 100 gives 214748364800 ms.
    byte[] tlm = concat(FLAGS, EDDYSTONE_UUID_LIST, ad(0x16, bytes(0xAA, 0xFE, 0x20, 0x00,
        0x0B, 0xB8, 0x18, 0x80, 0x80, 0x00, 0x00, 0x00, 0x80, 0x00, 0x00, 0x00)));

    Eddystone tlmFrame = new EddystoneParser(NO_CACHE, null).tryParse(scan(tlm, -60));

    assertEquals(0x80000000L, tlmFrame.telemetry.packetCounter);
    assertEquals(0x80000000L * 100, tlmFrame.telemetry.uptimeMillis);
  }

  @Test
  public void vendorTelemetryIsReportedOnceIdAndBothSubframesArrived() {
    EstimoteTelemetryParser parser = new EstimoteTelemetryParser(NO_CACHE, null);
    byte[] deviceId = hex("0102030405060708090a0b0c0d0e0f10");
    byte[] shortId = hex("0102030405060708");
    // The ID frame carries the full 16-byte id after 0x20. Each subframe carries 0x22 and the id's
    // first 8 bytes, and A and B differ in the byte after those 8 bytes: 0x00 against 0x01.
    byte[] idFrame = vendorFrame(concat(bytes(0x20), deviceId));
    // A: acceleration 0/0/63, previous motion 5 min, current 10 s, moving, pressure 99968.5 Pa.
    byte[] frameA = vendorFrame(concat(bytes(0x22), shortId, bytes(0x00, 0, 0, 63, 0x45, 0x0A, 0x01, 0x80, 0x80, 0x86, 0x01)));
    // B: magnetometer 0.5/0/0, light 69.12 lx, uptime 30 min, 25.0 C, 3008 mV, 80 %.
    byte[] frameB = vendorFrame(concat(bytes(0x22), shortId, bytes(0x01, 64, 0, 0, 0x53, 0x1E, 0x10, 100, 0x00, 47, 80)));

    // Neither the ID frame nor subframe A completes a set by itself, so both calls return null
    // while the parser holds on to them.
    assertNull(parser.tryParse(scan(idFrame, -80)));
    assertNull(parser.tryParse(scan(frameA, -80)));
    EstimoteTelemetry telemetry = parser.tryParse(scan(frameB, -80));

    assertEquals("0102030405060708090a0b0c0d0e0f10", telemetry.deviceId.toHexString());
    assertEquals(2, telemetry.protocolVersion);
    // The expected z is the raw 63 scaled so that 127 maps to 2.0.
    assertEquals(2.0 * 63 / 127, telemetry.accelerometer.z, 1e-9);
    assertEquals(TimeUnit.MINUTES, telemetry.previousMotionDuration.unit);
    assertEquals(5, telemetry.previousMotionDuration.value);
    assertEquals(10, telemetry.motionDuration.value);
    assertTrue(telemetry.motionState);
    assertEquals(99968.5, telemetry.pressure, 1e-9);
    assertEquals(0.5, telemetry.magnetometer.x, 1e-9);
    assertEquals(69.12, telemetry.ambientLight, 1e-9);
    assertEquals(TimeUnit.MINUTES, telemetry.uptime.unit);
    assertEquals(30, telemetry.uptime.value);
    assertEquals(25.0, telemetry.temperature, 1e-9);
    assertEquals(3008, telemetry.batteryVoltage);
    assertEquals(Integer.valueOf(80), telemetry.batteryPercentage);
    // The set is complete, so the next subframe starts a new one.
    assertNull(parser.tryParse(scan(frameA, -80)));
  }

  @Test
  public void vendorTelemetryWithUnknownBatteryKeepsAllVoltageBitsAndParcels() {
    EstimoteTelemetryParser parser = new EstimoteTelemetryParser(NO_CACHE, null);
    byte[] shortId = hex("0102030405060708");
    byte[] frameA = vendorFrame(concat(bytes(0x22), shortId, bytes(0x00, 0, 0, 63, 0x45, 0x0A, 0x01, 0x80, 0x80, 0x86, 0x01)));
    // B as above, but the byte shared with the temperature holds voltage bits (3009 mV) and the
    // battery level is unknown (0xFF).
    byte[] frameB = vendorFrame(concat(bytes(0x22), shortId, bytes(0x01, 64, 0, 0, 0x53, 0x1E, 0x10, 100, 0x04, 47, 0xFF)));
    // Return values are ignored; these calls only store the ID frame and subframe A in the parser.
    parser.tryParse(scan(vendorFrame(concat(bytes(0x20), hex("0102030405060708090a0b0c0d0e0f10"))), -80));
    parser.tryParse(scan(frameA, -80));
    EstimoteTelemetry telemetry = parser.tryParse(scan(frameB, -80));
    assertEquals(3009, telemetry.batteryVoltage);

    Parcel parcel = Parcel.obtain();
    telemetry.writeToParcel(parcel, 0);
    // Reading has to start from the beginning of the parcel, where writeToParcel started writing.
    parcel.setDataPosition(0);
    EstimoteTelemetry copy = EstimoteTelemetry.CREATOR.createFromParcel(parcel);
    parcel.recycle();
    // The unknown level is still null after the round trip, and the voltage keeps all its bits.
    assertNull(copy.batteryPercentage);
    assertEquals(3009, copy.batteryVoltage);
  }

  @Test
  public void locationBeaconWithFiveBytePacketIsReported() {
    // Service data with the prefix 0x9A 0xFE, the byte 0x00, a 16-byte id and three more bytes.
    // The manufacturer structure after it has the two-byte company id 0x5D 0x01 that ScanRecord
    // splits off, and five bytes after that.
    byte[] idFrame = ad(0x16, concat(bytes(0x9A, 0xFE, 0x00), hex("0102030405060708090a0b0c0d0e0f10"), bytes(0x21, 0x43, 0x65)));
    byte[] record = concat(FLAGS, idFrame, ad(0xFF, bytes(0x5D, 0x01, 0x81, 0x05, 0x00, 0x00, 0x00)));

    ConfigurableDevice device = new ConfigurableDeviceParser(NO_CACHE, null).tryParse(scan(record, -70));

    assertNotNull(device);
    // The reported id matches the 16 bytes in the service-data structure.
    assertEquals("0102030405060708090a0b0c0d0e0f10", device.deviceId.toHexString());
  }

  @Test
  public void nearableCarriesIdentityRegionAndSensors() {
    // After company id 0x5D 0x01 and one more byte, the eight bytes 01 23 45 67 89 AB CD EF form
    // the identifier. The asserts expect its first four bytes to end the region UUID and its last
    // four to give major 0x89ab and minor 0xcdef.
    byte[] data = bytes(0x5D, 0x01, 0x01, 0x01, 0x23, 0x45, 0x67, 0x89, 0xAB, 0xCD, 0xEF, 0x01, 0x82,
        0x90, 0x41, 0x75, 0x00, 0x00, 0x40, 0x45, 0xC3, 0x43);

    Nearable nearable = new NearableParser(NO_CACHE, null).tryParse(scan(concat(FLAGS, ad(0xFF, data)), -75));

    assertEquals("0123456789abcdef", nearable.identifier);
    assertEquals(UUID.fromString("d0d3fa86-ca76-45ec-9bd9-6af401234567"), nearable.beaconRegion.getProximityUUID());
    assertEquals(Integer.valueOf(0x89ab), nearable.beaconRegion.getMajor());
    assertEquals(Integer.valueOf(0xcdef), nearable.beaconRegion.getMinor());
    assertEquals("D3.2", nearable.hardwareVersion);
    assertEquals("SA1.0.1", nearable.firmwareVersion);
    assertEquals(25.0, nearable.temperature, 1e-9);
    assertTrue(nearable.isMoving);
    assertEquals(1000.0, nearable.zAcceleration, 1e-9);
    assertEquals(300, nearable.currentMotionStateDuration);
    assertEquals(TimeUnit.DAYS.toSeconds(3), nearable.lastMotionStateDuration);
    assertEquals(Nearable.BatteryLevel.HIGH, nearable.batteryLevel);
    assertEquals(Nearable.FirmwareState.APP, nearable.firmwareState);
    assertEquals(BroadcastingPower.LEVEL_7, nearable.power);
    assertFalse(nearable.isMotionBroken());
    assertFalse(nearable.isTemperatureBroken());
  }

  @Test
  public void mirrorCarriesItsIdAndAccessFlag() {
    // Vendor service data: 0x06, the 16-byte id, 0x55 (reported unchanged as measured power) and
    // 0x80 (read as access control on).
    byte[] record = vendorFrame(concat(bytes(0x06), hex("a0a1a2a3a4a5a6a7a8a9aaabacadaeaf"), bytes(0x55, 0x80)));

    Mirror mirror = new MirrorParser(NO_CACHE, null).tryParse(scan(record, -65));

    assertEquals("a0a1a2a3a4a5a6a7a8a9aaabacadaeaf", mirror.deviceId.toHexString());
    assertEquals(MAC, mirror.macAddress.toStandardString());
    assertEquals(0x55, mirror.measuredPower);
    assertTrue(mirror.accessControl);
  }

  @Test
  public void truncatedAdvertisementIsNoPacket() {
    // The manufacturer structure claims 26 bytes but the record ends after 10.
    byte[] record = concat(FLAGS, bytes(0x1A, 0xFF, 0x4C, 0x00, 0x02, 0x15, 0xB9, 0x40, 0x7F, 0x30));

    ScanRecord scanRecord = ScanRecord.parseFromBytes(record);
    // Once ScanRecord has read the record, no manufacturer data is left from the overlong
    // structure, so the parser has nothing to match and returns false.
    assertNull(scanRecord.getManufacturerSpecificData());
    assertFalse(new BeaconParser(NO_CACHE, null).parse(scan(record, -70)));
  }

  private static UnparsedScanRecord scan(byte[] record, int rssi) {
    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
    return new UnparsedScanRecord(device, rssi, ScanRecord.parseFromBytes(record), 1000L);
  }

  private static byte[] vendorFrame(byte[] serviceData) {
    // Prepends FLAGS and wraps the data in a service-data structure (type 0x16) behind the two
    // bytes 0x9A 0xFE.
    return concat(FLAGS, ad(0x16, concat(bytes(0x9A, 0xFE), serviceData)));
  }

  /**
   * One AD structure: length, type, data.
   */
  private static byte[] ad(int type, byte[] data) {
    // The length byte counts the type byte as well, hence the +1; ad(0x01, 0x06) gives 02 01 06.
    return concat(bytes(data.length + 1, type), data);
  }

  private static byte[] ad(int type, int... data) {
    return ad(type, bytes(data));
  }

  private static byte[] bytes(int... values) {
    byte[] result = new byte[values.length];
    for (int i = 0; i < values.length; i++) {
      // The cast keeps the low 8 bits, so an unsigned literal such as 0xC5 is stored as −59.
      result[i] = (byte) values[i];
    }
    return result;
  }

  private static byte[] hex(String hex) {
    // Two characters make one byte, and the integer division drops an odd last character; parseInt
    // with radix 16 accepts upper and lower case.
    byte[] result = new byte[hex.length() / 2];
    for (int i = 0; i < result.length; i++) {
      result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }
    return result;
  }

  private static byte[] concat(byte[]... parts) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte[] part : parts) {
      // Parts are appended in argument order.
      out.write(part, 0, part.length);
    }
    return out.toByteArray();
  }
}
