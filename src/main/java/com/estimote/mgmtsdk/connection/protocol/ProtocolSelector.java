/*
 * Picks the device protocol from the GATT services a device exposes and builds a ProtocolBundle
 * with matching parts: protocol, authenticator, firmware updater, cloud sync engine and descriptor
 * list. detectProtocol tests the services in a fixed order and passes the chosen type to
 * createProtocolBundle. getDescriptorsForVersion then turns the bundle into a setting map for one
 * firmware version, asking the bundle's protocol about each property.
 */
package com.estimote.mgmtsdk.connection.protocol;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;

import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.mgmtsdk.connection.protocol.characteristic.CharacteristicsPropertyDescriptors;
import com.estimote.mgmtsdk.connection.protocol.characteristic.CharacteristicsProtocol;
import com.estimote.mgmtsdk.connection.protocol.characteristic.ClassicAuthenticator;
import com.estimote.mgmtsdk.connection.protocol.characteristic.EstimoteUuid;
import com.estimote.mgmtsdk.connection.protocol.nearables.NearableCloudSyncEngine;
import com.estimote.mgmtsdk.connection.protocol.nearables.NearablePropertyDescriptors;
import com.estimote.mgmtsdk.connection.protocol.nearables.NearablesAuthenticator;
import com.estimote.mgmtsdk.connection.protocol.nearables.NearablesProtocol;
import com.estimote.mgmtsdk.connection.protocol.packet.DeviceCloudSyncEngine;
import com.estimote.mgmtsdk.connection.protocol.packet.PacketAuthenticator;
import com.estimote.mgmtsdk.connection.protocol.packet.PacketPropertyDescriptors;
import com.estimote.mgmtsdk.connection.protocol.packet.PacketProtocol;
import com.estimote.mgmtsdk.connection.strategy.security.DeviceAuthenticator;
import com.estimote.mgmtsdk.connection.strategy.sync.CloudSyncEngine;
import com.estimote.mgmtsdk.feature.fu.FirmwareUpdater;
import com.estimote.mgmtsdk.feature.fu.dfu.DeviceFirmwareUpdaterAdapter;
import com.estimote.mgmtsdk.feature.fu.dfu.NearableFirmwareUpdater;
import com.estimote.mgmtsdk.feature.fu.ota.BeaconOtaAdapter;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyDescriptor;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;
import com.estimote.mgmtsdk.feature.settings.mapping.Version;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Targets API 18, where the BLE GATT classes first appear. The held Context is passed to the
 * authenticators, updaters and sync engines it builds.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ProtocolSelector
{
  private final static UUID NEARABLES_GENERIC_SERVICE = UUID.fromString("B9405000-F5F8-466E-AFF9-25556B57FE6D");
  private final static UUID ESTIMOTE_PACKET_SERVICE = UUID.fromString("6C371000-D2CC-11E4-9A1F-0002A5D5C51B");
  /**
   * These two characteristics, together with the packet service, mark a packet-protocol device,
   * and both must be present.
   */
  private final static UUID READ_CHAR_UUID = UUID.fromString("6C371002-D2CC-11E4-9A1F-0002A5D5C51B");
  private final static UUID WRITE_CHAR_UUID = UUID.fromString("6C371001-D2CC-11E4-9A1F-0002A5D5C51B");
  private Context context;

  public ProtocolSelector(Context context)
  {
    this.context = context;
  }

  /**
   * Linear search that returns the first service with the UUID, or null when none matches.
   * detectProtocol treats null as the service being absent.
   */
  private BluetoothGattService getService(List<BluetoothGattService> services, UUID serviceUuid)
  {
    for (BluetoothGattService service : services)
    {
      if (service.getUuid().equals(serviceUuid))
      {
        return service;
      }
    }
    return null;
  }

  public static enum ProtocolType
  {
    NEARABLE,
    CHARACTERISTIC,
    PACKET,
    UNKNOWN
  }

  /**
   * Plain holder filled by createProtocolBundle. Its descriptor list is the chosen protocol
   * class's static list, held by reference.
   */
  public static class ProtocolBundle
  {
    public ProtocolType protocolType;
    public Protocol protocol;
    public List<PropertyDescriptor> propertyDescriptors;
    public DeviceAuthenticator authenticator;
    public FirmwareUpdater firmwareUpdater;
    public CloudSyncEngine cloudSyncEngine;

    public Map<SettingId, PropertyDescriptor> getDescriptorsForVersion(Version version)
    {
      Map<SettingId, PropertyDescriptor> descriptors = new HashMap<SettingId, PropertyDescriptor>();
      for (PropertyDescriptor descriptor : propertyDescriptors)
      {
        // A descriptor is kept when the version is at or above its availableFrom and the protocol
        // reports the property available. A version equal to availableFrom is kept, since
        // compareTo returns 0. The map is keyed by id, so a later descriptor with the same id
        // replaces an earlier one. The method needs protocol and propertyDescriptors set, and the
        // UNKNOWN bundle leaves both null.
        if (version.compareTo(descriptor.availableFrom) >= 0 && protocol.isAvailable(descriptor.propertyId))
        {
          descriptors.put(descriptor.id, descriptor);
        }
      }
      return descriptors;
    }
  }

  /**
   * Returns null when none of the known services is found, so callers must handle a device that
   * matches no family.
   */
  public ProtocolBundle detectProtocol(DeviceId deviceId, ConfigurableDevice device, List<BluetoothGattService> services)
  {
    BluetoothGattService estimoteAuthService = getService(services, EstimoteUuid.AUTH_SERVICE);
    BluetoothGattService estimotePacketService = getService(services, ESTIMOTE_PACKET_SERVICE);
    // Packet is chosen only when the auth service is absent. A device exposing the auth service
    // alongside the packet service falls through to the nearable and characteristic checks.
    if (estimotePacketService != null && estimotePacketService.getCharacteristic(WRITE_CHAR_UUID) != null &&
        estimotePacketService.getCharacteristic(READ_CHAR_UUID) != null &&
        estimoteAuthService == null)
    {
      return createProtocolBundle(deviceId, device, ProtocolType.PACKET);
    }
    BluetoothGattService nearablesGenericService = getService(services, NEARABLES_GENERIC_SERVICE);
    // Tested before the Estimote and OTA services, so a device exposing the nearables service
    // together with either of them is treated as a nearable.
    if (nearablesGenericService != null)
    {
      return createProtocolBundle(deviceId, device, ProtocolType.NEARABLE);
    }
    BluetoothGattService estimoteService = getService(services, EstimoteUuid.ESTIMOTE_SERVICE);
    BluetoothGattService otaService = getService(services, EstimoteUuid.OTA_SERVICE);
    // Either service alone is enough, so a device with only the OTA service still gets the
    // characteristic bundle.
    if (estimoteService != null || otaService != null)
    {
      return createProtocolBundle(deviceId, device, ProtocolType.CHARACTERISTIC);
    }
    return null;
  }

  private ProtocolBundle createProtocolBundle(DeviceId deviceId, ConfigurableDevice device, ProtocolType protocolType)
  {
    switch (protocolType)
    {
      case CHARACTERISTIC:
        ProtocolBundle beaconBundle = new ProtocolBundle();
        beaconBundle.protocolType = ProtocolType.CHARACTERISTIC;
        beaconBundle.protocol = new CharacteristicsProtocol();
        // This authenticator is keyed by a MAC address built from the device id bytes, while the
        // packet and nearable authenticators take the device id itself.
        beaconBundle.authenticator = new ClassicAuthenticator(context, MacAddress.fromBytes(deviceId.toBytes()));
        beaconBundle.firmwareUpdater = new BeaconOtaAdapter(context);
        // Characteristic and packet devices use the same sync engine class backed by the cloud
        // singleton, while nearables get their own engine.
        beaconBundle.cloudSyncEngine = new DeviceCloudSyncEngine(context, device, InternalEstimoteCloud.getInstance());
        beaconBundle.propertyDescriptors = CharacteristicsPropertyDescriptors.descriptors;
        return beaconBundle;
      case PACKET:
        ProtocolBundle packetBundle = new ProtocolBundle();
        packetBundle.protocolType = ProtocolType.PACKET;
        packetBundle.protocol = new PacketProtocol();
        packetBundle.authenticator = new PacketAuthenticator(deviceId);
        packetBundle.firmwareUpdater = new DeviceFirmwareUpdaterAdapter(context);
        packetBundle.cloudSyncEngine = new DeviceCloudSyncEngine(context, device, InternalEstimoteCloud.getInstance());
        packetBundle.propertyDescriptors = PacketPropertyDescriptors.propertyDescriptorList;
        return packetBundle;
      case NEARABLE:
        ProtocolBundle nearableBundle = new ProtocolBundle();
        nearableBundle.protocolType = ProtocolType.NEARABLE;
        nearableBundle.protocol = new NearablesProtocol();
        nearableBundle.authenticator = new NearablesAuthenticator(context, deviceId);
        nearableBundle.firmwareUpdater = new NearableFirmwareUpdater();
        nearableBundle.cloudSyncEngine = new NearableCloudSyncEngine(context, device);
        nearableBundle.propertyDescriptors = NearablePropertyDescriptors.propertyDescriptorList;
        return nearableBundle;
      default:
        ProtocolBundle unkownBundle = new ProtocolBundle();
        unkownBundle.protocolType = ProtocolType.UNKNOWN;
        return unkownBundle;
    }
  }
}
