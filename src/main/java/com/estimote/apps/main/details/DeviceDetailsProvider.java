/*
 * Builds the ordered rows of a device details screen as lists of DeviceDetail, picking one of
 * three builders by device type. Each row pairs a DetailsIndex with a value read from the open
 * DeviceConnection's settings (or a constant), a DetailItemType, a converter for display and,
 * where one is passed, an activity class for changing it. The cloud Device or NearableInfo decides
 * which rows appear: firmware and hardware checkers built from the Device gate whole sections by
 * version and series, and the nearable firmware string gates the nearable rows. Row order in each
 * list is the order of the add calls, so moving a call moves the row on screen.
 */
package com.estimote.apps.main.details;

import com.estimote.apps.main.activities.DeviceFirmwareInfoActivity;
import com.estimote.apps.main.details.view.activity.AccessModeActivity;
import com.estimote.apps.main.details.view.activity.BroadcastingSchemeActivity;
import com.estimote.apps.main.details.view.activity.GpioActivity;
import com.estimote.apps.main.details.view.activity.MeshActivity;
import com.estimote.apps.main.details.view.activity.MotionActivity;
import com.estimote.apps.main.details.view.activity.MotionOnlyAdvertisingActivity;
import com.estimote.apps.main.details.view.activity.NearableBroadcastingSchemeActivity;
import com.estimote.apps.main.details.view.activity.NewBatteryLevelActivity;
import com.estimote.apps.main.details.view.activity.SettingIntegerActivity;
import com.estimote.apps.main.details.view.activity.SettingStringActivity;
import com.estimote.apps.main.details.view.activity.TemperatureActivity;
import com.estimote.apps.main.utils.DeviceFirmwareVersion;
import com.estimote.apps.main.utils.FirmwareSettingChecker;
import com.estimote.apps.main.utils.HardwareSettingChecker;
import com.estimote.coresdk.cloud.model.BroadcastingScheme;
import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.cloud.model.NearableInfo;
import com.estimote.coresdk.recognition.packets.DeviceType;
import com.estimote.coresdk.recognition.packets.PacketType;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.feature.settings.api.Beacon;
import com.estimote.mgmtsdk.feature.settings.api.Eddystone;
import com.estimote.mgmtsdk.feature.settings.api.EstimotePackets;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless apart from one static flag; every public call goes through getDeviceDetailsList and
 * returns a fresh list, so callers may change it freely.
 */
public class DeviceDetailsProvider {
	
	/**
	 * Static, so it is shared by every caller and only reflects the most recent
	 * getNearableDetailsList call: false when that call got a null NearableInfo, true otherwise.
	 */
	private static boolean nearableInfoLoaded;
	
	/**
	 * Dispatches on device type only; the nearable builder ignores device and the other two ignore
	 * nearable. Any type not named here, including a new enum value, falls back to the proximity
	 * beacon list, so connection must never be null whichever branch runs.
	 */
	public static List<DeviceDetail> getDeviceDetailsList(DeviceType deviceType, PacketType packetType, DeviceConnection connection, NearableInfo nearable, Device device) {
		switch (deviceType) {
			case LOCATION_BEACON:
				return getLocationDetailsList(connection, device);
			case PROXIMITY_BEACON:
				return getProximityBeaconList(packetType, connection, device);
			case NEARABLE:
				return getNearableDetailsList(packetType, connection, nearable);
			default:
				return getProximityBeaconList(packetType, connection, device);
		}
	}
	
	/**
	 * With a null device no firmware checker exists and the list takes the older fixed layout
	 * below, whatever packetType says. packetType is consulted only when the firmware is known to
	 * be 3.1.0 or newer.
	 */
	private static List<DeviceDetail> getProximityBeaconList(PacketType packetType, DeviceConnection connection, Device device) {
		List<DeviceDetail> list = new ArrayList<>();
		
		// Left null when the cloud device is unknown; the version test below treats null the same
		// as firmware older than 3.1.0.
		FirmwareSettingChecker firmwareVerification = null;
		if (device != null ) {
			firmwareVerification = new FirmwareSettingChecker(device);
		}

		// Each of the three builders opens with the no-argument detail followed by a separator, so
		// the first two positions are the same in every list.
		list.add(new DeviceDetail());
		list.add(new DeviceDetail(DetailsIndex.SEPARATOR));

		// Device info
		list.add(new DeviceDetail(DetailsIndex.NAME, connection.settings.deviceInfo.name(), DetailItemType.TEXT, Converters.STRING, SettingStringActivity.ChangeNameActivity.class));
		// No activity class is passed, unlike the name row above, so this row carries no screen
		// for changing the value.
		list.add(new DeviceDetail(DetailsIndex.COLOR, connection.settings.deviceInfo.color(), DetailItemType.TEXT, Converters.STRING));
		list.add(new DeviceDetail(DetailsIndex.BATTERY_LIFETIME, connection.settings.power.estimatedBatteryLifetime(), DetailItemType.TEXT, Converters.BATTERY_LIFE_YEAR_MONTH_DAY, NewBatteryLevelActivity.class));
		list.add(new DeviceDetail(DetailsIndex.FIRMWARE_VERSION, connection.settings.deviceInfo.firmware(), DetailItemType.TEXT, Converters.FIRMWARE_VERSION, DeviceFirmwareInfoActivity.class));
		list.add(new DeviceDetail(DetailsIndex.HARDWARE_VERSION, connection.settings.deviceInfo.hardware(), DetailItemType.TEXT, Converters.HARDWARE_VERSION));

		list.add(new DeviceDetail(DetailsIndex.SEPARATOR));

		// Sensors
		list.add(new DeviceDetail(DetailsIndex.BEACON_IN_MOTION, connection.settings.sensors.motion.state(), DetailItemType.NOTIFIABLE_TEXT, Converters.MOTION_STATE, MotionActivity.class));
		// Temperature is marked reloadable and motion notifiable, while the device info rows above
		// are plain text.
		list.add(new DeviceDetail(DetailsIndex.TEMPERATURE, connection.settings.sensors.temperature.temperature(), DetailItemType.RELOADABLE_TEXT, Converters.NEW_TEMPERATURE, TemperatureActivity.class));

		// Transmitted packets
		list.add(new DeviceDetail(DetailsIndex.TRANSMITTED_PACKETS));
		// Example: firmware 3.0.2 or an unknown device takes the else branch with the fixed scheme
		// text, while 3.1.0 and later take the switch and show the scheme through
		// BroadcastingSchemeActivity.
		if (firmwareVerification != null && firmwareVerification.isVersionGreaterOrEqualThan(new DeviceFirmwareVersion(3, 1, 0))) {
			switch (packetType) {
				case ESTIMOTE_DEFAULT:
					// Default packets read their identifiers, interval and power from the beacon
					// settings group.
					Beacon beacon = connection.settings.beacon;
					list.add(new DeviceDetail(DetailsIndex.BROADCASTING_SCHEME, BroadcastingScheme.ESTIMOTE_DEFAULT, DetailItemType.TEXT, Converters.BROADCASTING_SCHEME, BroadcastingSchemeActivity.class));
					list.add(new DeviceDetail(DetailsIndex.UUID, beacon.proximityUUID(), DetailItemType.TEXT, Converters.PROXIMITY_UUID, SettingStringActivity.ChangeUUIDActivity.class));
					list.add(new DeviceDetail(DetailsIndex.MAJOR, beacon.major(), DetailItemType.TEXT, Converters.INTEGER, SettingIntegerActivity.ChangeMajorActivity.class));
					list.add(new DeviceDetail(DetailsIndex.MINOR, beacon.minor(), DetailItemType.TEXT, Converters.INTEGER, SettingIntegerActivity.ChangeMinorActivity.class));
					list.add(new DeviceDetail(DetailsIndex.ADVERTISING_INTERVAL, beacon.advertisingInterval(), DetailItemType.TEXT, Converters.ADVERTISING_INTERVAL, SettingIntegerActivity.ChangeAdvertisingIntervalActivity.class));
					list.add(new DeviceDetail(DetailsIndex.BROADCASTING_POWER, beacon.transmitPower(), DetailItemType.TEXT, Converters.SIGNAL_STRENGTH, SettingIntegerActivity.ChangeTransmitPowerActivity.class));
					break;
				case EDDYSTONE_URL:
					Eddystone eddystone = connection.settings.eddystone;
					list.add(new DeviceDetail(DetailsIndex.BROADCASTING_SCHEME, BroadcastingScheme.EDDYSTONE_URL, DetailItemType.TEXT, Converters.BROADCASTING_SCHEME, BroadcastingSchemeActivity.class));
					list.add(new DeviceDetail(DetailsIndex.EDDYSTONE_URL, eddystone.url.url(), DetailItemType.TEXT, Converters.STRING, SettingStringActivity.ChangeURLActivity.class));
					list.add(new DeviceDetail(DetailsIndex.ADVERTISING_INTERVAL, eddystone.url.advertisingInterval(), DetailItemType.TEXT, Converters.ADVERTISING_INTERVAL, SettingIntegerActivity.ChangeAdvertisingIntervalActivity.class));
					list.add(new DeviceDetail(DetailsIndex.BROADCASTING_POWER, eddystone.url.transmitPower(), DetailItemType.TEXT, Converters.SIGNAL_STRENGTH, SettingIntegerActivity.ChangeTransmitPowerActivity.class));
					break;
				case EDDYSTONE_UID:
					// Reuses the eddystone variable declared in the URL case, because all cases of
					// one switch share a single scope in Java and a second declaration would not
					// compile.
					eddystone = connection.settings.eddystone;
					list.add(new DeviceDetail(DetailsIndex.BROADCASTING_SCHEME, BroadcastingScheme.EDDYSTONE_UID, DetailItemType.TEXT, Converters.BROADCASTING_SCHEME, BroadcastingSchemeActivity.class));
					list.add(new DeviceDetail(DetailsIndex.EDDYSTONE_UID_NAMESPACE, eddystone.uid.namespace(), DetailItemType.TEXT, Converters.STRING, SettingStringActivity.ChangeNamespaceActivity.class));
					list.add(new DeviceDetail(DetailsIndex.EDDYSTONE_UID_INSTANCE, eddystone.uid.instance(), DetailItemType.TEXT, Converters.STRING, SettingStringActivity.ChangeInstanceActivity.class));
					// The UID packet's own interval and power (the URL packet's were read here).
					list.add(new DeviceDetail(DetailsIndex.ADVERTISING_INTERVAL, eddystone.uid.advertisingInterval(), DetailItemType.TEXT, Converters.ADVERTISING_INTERVAL, SettingIntegerActivity.ChangeAdvertisingIntervalActivity.class));
					list.add(new DeviceDetail(DetailsIndex.BROADCASTING_POWER, eddystone.uid.transmitPower(), DetailItemType.TEXT, Converters.SIGNAL_STRENGTH, SettingIntegerActivity.ChangeTransmitPowerActivity.class));
					break;
				// Any other packet type adds no rows, so only the TRANSMITTED_PACKETS header
				// appears under that section.
				default:
					break;
			}
		} else {
			// Older or unknown firmware always shows the default beacon packet; the scheme is a
			// literal string with no activity class, so it cannot be opened for editing, while the
			// identifier rows keep their editors.
			Beacon beacon = connection.settings.beacon;
			list.add(new DeviceDetail(DetailsIndex.BROADCASTING_SCHEME, "Estimote Default", DetailItemType.TEXT, Converters.STRING));
			list.add(new DeviceDetail(DetailsIndex.UUID, beacon.proximityUUID(), DetailItemType.TEXT, Converters.PROXIMITY_UUID, SettingStringActivity.ChangeUUIDActivity.class));
			list.add(new DeviceDetail(DetailsIndex.MAJOR, beacon.major(), DetailItemType.TEXT, Converters.INTEGER, SettingIntegerActivity.ChangeMajorActivity.class));
			list.add(new DeviceDetail(DetailsIndex.MINOR, beacon.minor(), DetailItemType.TEXT, Converters.INTEGER, SettingIntegerActivity.ChangeMinorActivity.class));
			list.add(new DeviceDetail(DetailsIndex.ADVERTISING_INTERVAL, beacon.advertisingInterval(), DetailItemType.TEXT, Converters.ADVERTISING_INTERVAL, SettingIntegerActivity.ChangeAdvertisingIntervalActivity.class));
			list.add(new DeviceDetail(DetailsIndex.BROADCASTING_POWER, beacon.transmitPower(), DetailItemType.TEXT, Converters.SIGNAL_STRENGTH, SettingIntegerActivity.ChangeTransmitPowerActivity.class));
		}
		
		return list;
	}

	/**
	 * Builds the location beacon list; almost every optional section depends on firmwareChecker,
	 * so a null device yields only the always-present rows. Both checkers are created together, so
	 * whenever firmwareChecker is non-null hardwareChecker is non-null too, which the later series
	 * tests that only null-check the firmware checker rely on.
	 */
	private static List<DeviceDetail> getLocationDetailsList(DeviceConnection connection, Device device) {
		List<DeviceDetail> list = new ArrayList<>();
		
		FirmwareSettingChecker firmwareChecker = null;
		HardwareSettingChecker hardwareChecker = null;
		
		if (device != null) {
			firmwareChecker = new FirmwareSettingChecker(device);
			hardwareChecker = new HardwareSettingChecker(device);
		}

		// The three settings groups are fetched once and shared by the sections below; telemetry
		// still reads through connection.settings.estimote, which is the same group as estimote
		// here.
		Beacon beacon = connection.settings.beacon;
		Eddystone eddystone = connection.settings.eddystone;
		EstimotePackets estimote = connection.settings.estimote;

		list.add(new DeviceDetail());
		list.add(new DeviceDetail(DetailsIndex.SEPARATOR));

		// Device info
		list.add(new DeviceDetail(DetailsIndex.NAME, connection.settings.deviceInfo.name(), DetailItemType.TEXT, Converters.STRING, SettingStringActivity.ChangeNameActivity.class));
		list.add(new DeviceDetail(DetailsIndex.OWNER, connection.settings.deviceInfo.owner(), DetailItemType.TEXT, Converters.STRING));
		list.add(new DeviceDetail(DetailsIndex.ACCESS_MODE, connection.settings.deviceInfo.developmentMode(), DetailItemType.TEXT, Converters.DEVELOPMENT_MODE, AccessModeActivity.class));
		list.add(new DeviceDetail(DetailsIndex.TAGS, connection.settings.deviceInfo.tags(), DetailItemType.TEXT, Converters.TAGS));

		list.add(new DeviceDetail(DetailsIndex.SEPARATOR));
		// With no cloud device the identifier row still appears, holding an empty string.
		list.add(new DeviceDetail(DetailsIndex.IDENTIFIER, (device != null) ? device.identifier.toHexString() : "", DetailItemType.IDENTIFIER, Converters.STRING));
		list.add(new DeviceDetail(DetailsIndex.COLOR, connection.settings.deviceInfo.color(), DetailItemType.TEXT, Converters.STRING));

		// Battery lifetime appears only from firmware 4.5.0 on and, unlike the proximity list, has
		// no activity class.
		if (firmwareChecker != null && firmwareChecker.isVersionGreaterOrEqualThan(new DeviceFirmwareVersion(4,5,0))) {
			list.add(new DeviceDetail(DetailsIndex.BATTERY_LIFETIME, connection.settings.power.estimatedBatteryLifetime(), DetailItemType.TEXT, Converters.BATTERY_LIFE_YEAR_MONTH_DAY));
		}

		list.add(new DeviceDetail(DetailsIndex.FIRMWARE_VERSION, connection.settings.deviceInfo.firmware(), DetailItemType.TEXT, Converters.FIRMWARE_VERSION, DeviceFirmwareInfoActivity.class));
		list.add(new DeviceDetail(DetailsIndex.HARDWARE_VERSION, connection.settings.deviceInfo.hardware(), DetailItemType.TEXT, Converters.HARDWARE_VERSION));

		// Other info
		list.add(new DeviceDetail(DetailsIndex.SEPARATOR));
		list.add(new DeviceDetail(DetailsIndex.SHAKE_TO_CONNECT, connection.settings.other.shakeToConnect(), DetailItemType.SWITCH, Converters.ENABLED));

		// Sensors
		list.add(new DeviceDetail(DetailsIndex.BEACON_IN_MOTION, connection.settings.sensors.motion.state(), DetailItemType.NOTIFIABLE_TEXT, Converters.MOTION_STATE, MotionActivity.class));
		list.add(new DeviceDetail(DetailsIndex.TEMPERATURE, connection.settings.sensors.temperature.temperature(), DetailItemType.RELOADABLE_TEXT, Converters.NEW_TEMPERATURE, TemperatureActivity.class));

		// Light appears from 4.2.0 on but is left out for exactly 4.5.1; for example 4.5.0 and
		// 4.6.0 show it while 4.5.1 does not.
		if (firmwareChecker != null && firmwareChecker.isVersionGreaterOrEqualThan(new DeviceFirmwareVersion(4,2,0))) {
			if(!firmwareChecker.isEqualVersion(new DeviceFirmwareVersion(4,5,1))){
				list.add(new DeviceDetail(DetailsIndex.LIGHT_LEVEL, connection.settings.sensors.light.ambientLight(), DetailItemType.RELOADABLE_TEXT, Converters.LIGHT));
			}
		}
		
		// Pressure needs 4.7.0 or newer and, like light, has no editor.
		if (firmwareChecker != null && firmwareChecker.isVersionGreaterOrEqualThan(new DeviceFirmwareVersion(4,7,0))) {
			list.add(new DeviceDetail(DetailsIndex.PRESSURE_LEVEL, connection.settings.sensors.pressure.pressure(), DetailItemType.RELOADABLE_TEXT, Converters.PRESSURE));
		}
		
		// GPIO uses the same gate as the light row: at least 4.2.0 and not exactly 4.5.1.
		if (firmwareChecker != null && firmwareChecker.isVersionGreaterOrEqualThan(new DeviceFirmwareVersion(4,2,0))) {
			if(!firmwareChecker.isEqualVersion(new DeviceFirmwareVersion(4,5,1))){
				list.add(new DeviceDetail(DetailsIndex.GPIO, connection.settings.gpio.data(), DetailItemType.BLANK_TEXT, Converters.GPIO,GpioActivity.class));
			}
		}

		// Estimote Monitoring packets
		list.add(new DeviceDetail(DetailsIndex.HEADER_ESTIMOTE_MONITORING));
		// The monitoring switch is chosen only when the cloud device is known; with a null device
		// no switch row is added, though the interval and power rows below still are. Cases in
		// order: location advertiser disabled shows the live connection setting; a pending
		// location power whose magnitude is not 4 shows off; generic advertising on (current or
		// pending) together with a location power of magnitude 4 (current or pending) shows on;
		// anything else shows off.
		if (device != null){
			// get(0) requires each advertiser list to hold at least one entry. Example: current
			// location enabled with pending power -12 gives magnitude 12, so the second case shows
			// off; a pending -4 has magnitude 4 and falls through to the third test.
			if(!device.settings.advertisers.estimoteLocation.get(0).enabled) {
				list.add(new DeviceDetail(DetailsIndex.ESTIMOTE_MONITORING_ENABLED, estimote.location.enable(), DetailItemType.SWITCH, Converters.ENABLED));
			} else if (device.pendingSettings != null && device.pendingSettings.advertisers.estimoteLocation != null && device.pendingSettings.advertisers.estimoteLocation.get(0).power != null && Math.abs(device.pendingSettings.advertisers.estimoteLocation.get(0).power) != 4) {
				// If pending change to Power and it is different than current Estimote Monitoring power set display to false
				list.add(new DeviceDetail(DetailsIndex.ESTIMOTE_MONITORING_ENABLED, false, DetailItemType.SWITCH, Converters.ENABLED, ItemState.READY));
			} else if ((device.settings.advertisers.generic.get(0).enabled || (device.pendingSettings != null && device.pendingSettings.advertisers.generic != null && device.pendingSettings.advertisers.generic.get(0).enabled)) &&
							((device.settings.advertisers.estimoteLocation.get(0).power != null && Math.abs(device.settings.advertisers.estimoteLocation.get(0).power) == 4) ||
							(device.pendingSettings != null && device.pendingSettings.advertisers.estimoteLocation != null && device.pendingSettings.advertisers.estimoteLocation.get(0).power != null && Math.abs(device.pendingSettings.advertisers.estimoteLocation.get(0).power) == 4))){
				/* If current Location Advertiser and Generic Advertiser parameters broadcast with the same power as Estimote Monitoring,
   				* then Estimote Monitoring is enabled.
   				*/
				list.add(new DeviceDetail(DetailsIndex.ESTIMOTE_MONITORING_ENABLED, true, DetailItemType.SWITCH, Converters.ENABLED, ItemState.READY));
			} else {
				// otherwise display is false
				list.add(new DeviceDetail(DetailsIndex.ESTIMOTE_MONITORING_ENABLED, false, DetailItemType.SWITCH, Converters.ENABLED, ItemState.READY));
			}
		}
		// The monitoring interval comes from the same location settings as the location interval
		// further down; both rows pass no activity class.
		list.add(new DeviceDetail(DetailsIndex.ESTIMOTE_MONITORING_INTERVAL, estimote.location.advertisingInterval(), DetailItemType.TEXT, Converters.ADVERTISING_INTERVAL));

		// Estimote Monitoring power is read only
		list.add(new DeviceDetail(DetailsIndex.ESTIMOTE_MONITORING_POWER, -4, DetailItemType.TEXT, Converters.SIGNAL_STRENGTH, ItemState.READY));

		if (hardwareChecker != null && (hardwareChecker.isSeriesLike("F") || hardwareChecker.isSeriesLike("I"))) {
			list.add(new DeviceDetail(DetailsIndex.HEADER_ESTIMOTE_LOCATION));

			// Same case order as the monitoring switch, but the pending power here is compared
			// with 4 itself, not its magnitude, so a pending -4 already counts as different and
			// shows off. The third test shows off when generic advertising is off in both current
			// and pending settings, or when the location power is not 4 in both current and
			// pending settings; otherwise the switch shows on.
			if (!device.settings.advertisers.estimoteLocation.get(0).enabled) {
				list.add(new DeviceDetail(DetailsIndex.ESTIMOTE_LOCATION_ENABLED, estimote.location.enable(), DetailItemType.SWITCH, Converters.ENABLED));
			} else if (device.pendingSettings != null && device.pendingSettings.advertisers.estimoteLocation != null && device.pendingSettings.advertisers.estimoteLocation.get(0).power != null && device.pendingSettings.advertisers.estimoteLocation.get(0).power != 4) {
				//If pending change to power and it is different than current Estimote Location power set display to false
				list.add(new DeviceDetail(DetailsIndex.ESTIMOTE_LOCATION_ENABLED, false, DetailItemType.SWITCH, Converters.ENABLED, ItemState.READY));
			} else if ((!device.settings.advertisers.generic.get(0).enabled &&
							(device.pendingSettings == null || device.pendingSettings.advertisers.generic == null || !device.pendingSettings.advertisers.generic.get(0).enabled)) ||
							((device.settings.advertisers.estimoteLocation.get(0).power == null || device.settings.advertisers.estimoteLocation.get(0).power != 4) &&
							(device.pendingSettings == null || device.pendingSettings.advertisers.estimoteLocation == null || device.pendingSettings.advertisers.estimoteLocation.get(0).power == null || device.pendingSettings.advertisers.estimoteLocation.get(0).power != 4))){
				// If Generic is disabled or current power parameter is different than Estimote Location power then disable Estimote Location
				list.add(new DeviceDetail(DetailsIndex.ESTIMOTE_LOCATION_ENABLED, false, DetailItemType.SWITCH, Converters.ENABLED, ItemState.READY));
			} else {
				//otherwise Estimote Location is enabled
				list.add(new DeviceDetail(DetailsIndex.ESTIMOTE_LOCATION_ENABLED, true, DetailItemType.SWITCH, Converters.ENABLED, ItemState.READY));
			}
			// Interval is read live from the connection, while the power row below is the constant
			// 4 marked READY.
			list.add(new DeviceDetail(DetailsIndex.ESTIMOTE_LOCATION_INTERVAL, estimote.location.advertisingInterval(), DetailItemType.TEXT, Converters.ADVERTISING_INTERVAL));
			//Estimote Location power is read only
			list.add(new DeviceDetail(DetailsIndex.ESTIMOTE_LOCATION_POWER, 4, DetailItemType.TEXT, Converters.SIGNAL_STRENGTH, ItemState.READY));
		}

		// Estimote Telemetry packets
		if (firmwareChecker != null && firmwareChecker.isVersionGreaterOrEqualThan(new DeviceFirmwareVersion(4,3,0))) {
			// The telemetry section needs firmware 4.3.0 or newer; its interval and power reuse
			// the generic interval and power editors.
			list.add(new DeviceDetail(DetailsIndex.HEADER_ESTIMOTE_TELEMETRY));

			list.add(new DeviceDetail(DetailsIndex.TELEMETRY_ENABLED, connection.settings.estimote.telemetry.enable(), DetailItemType.SWITCH, Converters.ENABLED));
			list.add(new DeviceDetail(DetailsIndex.TELEMETRY_INTERVAL, connection.settings.estimote.telemetry.advertisingInterval(), DetailItemType.TEXT, Converters.ADVERTISING_INTERVAL, SettingIntegerActivity.ChangeAdvertisingIntervalActivity.class));
			list.add(new DeviceDetail(DetailsIndex.TELEMETRY_POWER, connection.settings.estimote.telemetry.transmitPower(), DetailItemType.TEXT, Converters.SIGNAL_STRENGTH, SettingIntegerActivity.ChangeTransmitPowerActivity.class));
		}

		// Transmitted beacon packets
		list.add(new DeviceDetail(DetailsIndex.HEADER_IBEACON));
		// The iBeacon section is added for every location beacon, whatever the firmware or
		// hardware.
		list.add(new DeviceDetail(DetailsIndex.IBEACON_ENABLED, beacon.enable(), DetailItemType.SWITCH, Converters.ENABLED));
		list.add(new DeviceDetail(DetailsIndex.UUID, beacon.proximityUUID(), DetailItemType.TEXT, Converters.PROXIMITY_UUID, SettingStringActivity.ChangeUUIDActivity.class));
		list.add(new DeviceDetail(DetailsIndex.MAJOR, beacon.major(), DetailItemType.TEXT, Converters.INTEGER, SettingIntegerActivity.ChangeMajorActivity.class));
		list.add(new DeviceDetail(DetailsIndex.MINOR, beacon.minor(), DetailItemType.TEXT, Converters.INTEGER, SettingIntegerActivity.ChangeMinorActivity.class));
		list.add(new DeviceDetail(DetailsIndex.ADVERTISING_INTERVAL, beacon.advertisingInterval(), DetailItemType.TEXT, Converters.ADVERTISING_INTERVAL, SettingIntegerActivity.ChangeAdvertisingIntervalActivity.class));
		list.add(new DeviceDetail(DetailsIndex.BROADCASTING_POWER, beacon.transmitPower(), DetailItemType.TEXT, Converters.SIGNAL_STRENGTH, SettingIntegerActivity.ChangeTransmitPowerActivity.class));

		// Each Eddystone section has an enable switch, its identifiers and an interval; the power
		// row needs firmware 4.4.0 or newer.
		list.add(new DeviceDetail(DetailsIndex.HEADER_EDDYSTONE_UID));
		list.add(new DeviceDetail(DetailsIndex.EDDYSTONE_UID_ENABLED, eddystone.uid.enable(), DetailItemType.SWITCH, Converters.ENABLED));
		list.add(new DeviceDetail(DetailsIndex.EDDYSTONE_UID_NAMESPACE, eddystone.uid.namespace(), DetailItemType.TEXT, Converters.STRING, SettingStringActivity.ChangeNamespaceActivity.class));
		list.add(new DeviceDetail(DetailsIndex.EDDYSTONE_UID_INSTANCE, eddystone.uid.instance(), DetailItemType.TEXT, Converters.STRING, SettingStringActivity.ChangeInstanceActivity.class));
		list.add(new DeviceDetail(DetailsIndex.EDDYSTONE_UID_INTERVAL, eddystone.uid.advertisingInterval(), DetailItemType.TEXT, Converters.ADVERTISING_INTERVAL, SettingIntegerActivity.ChangeAdvertisingIntervalActivity.class));
		// Example: on firmware 4.3.0 the UID section shows interval but no power row; from 4.4.0
		// on the power row follows the interval.
		if (firmwareChecker != null && firmwareChecker.isVersionGreaterOrEqualThan(new DeviceFirmwareVersion(4,4,0))) {
			list.add(new DeviceDetail(DetailsIndex.EDDYSTONE_UID_POWER, eddystone.uid.transmitPower(), DetailItemType.TEXT, Converters.SIGNAL_STRENGTH, SettingIntegerActivity.ChangeTransmitPowerActivity.class));
		}

		// Same layout as the UID section: the URL and interval rows always appear, the power row
		// only from 4.4.0.
		list.add(new DeviceDetail(DetailsIndex.HEADER_EDDYSTONE_URL));
		list.add(new DeviceDetail(DetailsIndex.EDDYSTONE_URL_ENABLED, eddystone.url.enable(), DetailItemType.SWITCH, Converters.ENABLED));
		list.add(new DeviceDetail(DetailsIndex.EDDYSTONE_URL, eddystone.url.url(), DetailItemType.TEXT, Converters.STRING, SettingStringActivity.ChangeURLActivity.class));
		list.add(new DeviceDetail(DetailsIndex.EDDYSTONE_URL_INTERVAL, eddystone.url.advertisingInterval(), DetailItemType.TEXT, Converters.ADVERTISING_INTERVAL, SettingIntegerActivity.ChangeAdvertisingIntervalActivity.class));
		if (firmwareChecker != null && firmwareChecker.isVersionGreaterOrEqualThan(new DeviceFirmwareVersion(4,4,0))) {
			list.add(new DeviceDetail(DetailsIndex.EDDYSTONE_URL_POWER, eddystone.url.transmitPower(), DetailItemType.TEXT, Converters.SIGNAL_STRENGTH, SettingIntegerActivity.ChangeTransmitPowerActivity.class));
		}

		// The telemetry frame has no identifier rows, only the switch, interval and, from 4.4.0,
		// power.
		list.add(new DeviceDetail(DetailsIndex.HEADER_EDDYSTONE_TLM));
		list.add(new DeviceDetail(DetailsIndex.EDDYSTONE_TLM_ENABLED, eddystone.tlm.enable(), DetailItemType.SWITCH, Converters.ENABLED));
		list.add(new DeviceDetail(DetailsIndex.EDDYSTONE_TLM_INTERVAL, eddystone.tlm.advertisingInterval(), DetailItemType.TEXT, Converters.ADVERTISING_INTERVAL, SettingIntegerActivity.ChangeAdvertisingIntervalActivity.class));
		if (firmwareChecker != null && firmwareChecker.isVersionGreaterOrEqualThan(new DeviceFirmwareVersion(4,4,0))) {
			list.add(new DeviceDetail(DetailsIndex.EDDYSTONE_TLM_POWER, eddystone.tlm.transmitPower(), DetailItemType.TEXT, Converters.SIGNAL_STRENGTH, SettingIntegerActivity.ChangeTransmitPowerActivity.class));
		}

		// Create Eddystone EID fields if firmware version is 4.3 or greater and hardware series G is not detected
		if (firmwareChecker != null && firmwareChecker.isVersionGreaterOrEqualThan(new DeviceFirmwareVersion(4,3,0)) && !hardwareChecker.isSeriesLike("G")) {
			list.add(new DeviceDetail(DetailsIndex.HEADER_EDDYSTONE_EID));
			list.add(new DeviceDetail(DetailsIndex.EDDYSTONE_EID_ENABLED, eddystone.eid.enable(), DetailItemType.SWITCH, Converters.ENABLED));
			list.add(new DeviceDetail(DetailsIndex.EDDYSTONE_EID_INTERVAL, eddystone.eid.advertisingInterval(), DetailItemType.TEXT, Converters.ADVERTISING_INTERVAL, SettingIntegerActivity.ChangeAdvertisingIntervalActivity.class));
			// Nested inside the 4.3.0 gate, so the EID power row needs 4.4.0 or newer and a non-G
			// series.
			if (firmwareChecker.isVersionGreaterOrEqualThan(new DeviceFirmwareVersion(4,4,0))) {
				list.add(new DeviceDetail(DetailsIndex.EDDYSTONE_EID_POWER, eddystone.eid.transmitPower(), DetailItemType.TEXT, Converters.SIGNAL_STRENGTH, SettingIntegerActivity.ChangeTransmitPowerActivity.class));
			}
		}

		// NFC
		list.add(new DeviceDetail(DetailsIndex.SEPARATOR));
		// NFC header row; its value is an empty string and it passes no activity class.
		list.add(new DeviceDetail(DetailsIndex.NFC, "", DetailItemType.TEXT, Converters.STRING));
		// Both NFC rows receive the same nfc data object and differ only in converter and editor,
		// one showing the application record and the other the URI.
		list.add(new DeviceDetail(DetailsIndex.NFC_APPLICATION_RECORD, connection.settings.nfc.data(), DetailItemType.BLANK_TEXT, Converters.NFC_ANDROID_APLICATION_RECORD, SettingStringActivity.ChangeNfcAndroidAplicationRecordActivity.class));
		list.add(new DeviceDetail(DetailsIndex.NFC_URI, connection.settings.nfc.data(), DetailItemType.BLANK_TEXT, Converters.NFC_URI, SettingStringActivity.ChangeNfcUrlActivity.class));

		// Mesh
		list.add(new DeviceDetail(DetailsIndex.SEPARATOR));
		// The mesh row needs firmware 4.10.0 or newer and a non-G series; its value is the fixed
		// text "On", not a setting read from the device.
		if (firmwareChecker != null && firmwareChecker.isVersionGreaterOrEqualThan(new DeviceFirmwareVersion(4, 10, 0)) && !hardwareChecker.isSeriesLike("G")) {
			list.add(new DeviceDetail(DetailsIndex.MESH, "On", DetailItemType.BLANK_TEXT, Converters.STRING, MeshActivity.class));
		}

		return list;
	}

	/**
	 * Builds the nearable list. A null nearable leaves both feature flags false, fills the info
	 * rows with empty strings and takes the legacy layout in the else branch; the same happens
	 * when the nearable has no firmware string.
	 */
	private static List<DeviceDetail> getNearableDetailsList(PacketType packetType, DeviceConnection connection, NearableInfo nearable) {
		List<DeviceDetail> list = new ArrayList<>();

		EstimotePackets.Nearable nearableSettings = connection.settings.estimote.nearable;

		// Reset before the null check so a null nearable leaves the flag false even after an
		// earlier call set it true.
		nearableInfoLoaded = false;

		boolean isBroadcastingSchemeSupported = false;
		boolean isMotionBroadcastingSupported = false;

		if (nearable != null) {
			nearableInfoLoaded = true;

			if (nearable.settings.firmware != null) {
				// Scheme support needs firmware 1.3 or newer, motion-only advertising 1.2 or
				// newer; for example "1.2" gives scheme false and motion true.
				isBroadcastingSchemeSupported = verifySettingWithVersion(nearable.settings.firmware, 1, 3);
				isMotionBroadcastingSupported = verifySettingWithVersion(nearable.settings.firmware, 1, 2);
			}
		}
		
		list.add(new DeviceDetail());
		list.add(new DeviceDetail(DetailsIndex.SEPARATOR));
		
		list.add(new DeviceDetail(DetailsIndex.NEARABLE_TYPE, (nearable != null) ? nearable.name : "", DetailItemType.TEXT, Converters.STRING));

		list.add(new DeviceDetail(DetailsIndex.SEPARATOR));
		list.add(new DeviceDetail(DetailsIndex.NEARABLE_IDENTIFIER, (nearable != null) ? nearable.identifier : "", DetailItemType.IDENTIFIER, Converters.STRING));
		// The ternaries guard only a null nearable; the nested color and settings objects are
		// assumed present whenever nearable is non-null.
		list.add(new DeviceDetail(DetailsIndex.COLOR, (nearable != null) ? nearable.color.text : "", DetailItemType.TEXT, Converters.STRING));
		list.add(new DeviceDetail(DetailsIndex.NEARABLE_FIRMWARE, (nearable != null) ? nearable.settings.firmware : "", DetailItemType.TEXT, Converters.STRING));
		// Hardware uses UNKNOWN_STRING while every other info row here uses STRING.
		list.add(new DeviceDetail(DetailsIndex.NEARABLE_HARDWARE, (nearable != null) ? nearable.settings.hardware : "", DetailItemType.TEXT, Converters.UNKNOWN_STRING));

		list.add(new DeviceDetail(DetailsIndex.TRANSMITTED_PACKETS));

		if (isBroadcastingSchemeSupported) {
			// The scheme row is editable only in this branch; the packet type then picks which
			// identifier rows follow, and any type other than default or URL adds none.
			list.add(new DeviceDetail(DetailsIndex.BROADCASTING_SCHEME, nearableSettings.broadcastingScheme(), DetailItemType.TEXT, Converters.NEARABLE_BROADCASTING_SCHEME, NearableBroadcastingSchemeActivity.class));
			switch (packetType) {
				case ESTIMOTE_DEFAULT:
					list.add(new DeviceDetail(DetailsIndex.UUID, nearableSettings.uuid(), DetailItemType.TEXT, Converters.PROXIMITY_UUID, SettingStringActivity.ChangeUUIDActivity.class));
					list.add(new DeviceDetail(DetailsIndex.MAJOR, nearableSettings.major(), DetailItemType.TEXT, Converters.INTEGER, SettingIntegerActivity.ChangeMajorActivity.class));
					list.add(new DeviceDetail(DetailsIndex.MINOR, nearableSettings.minor(), DetailItemType.TEXT, Converters.INTEGER, SettingIntegerActivity.ChangeMinorActivity.class));
					break;
				case EDDYSTONE_URL:
					list.add(new DeviceDetail(DetailsIndex.EDDYSTONE_URL, nearableSettings.eddystoneUrl(), DetailItemType.TEXT, Converters.STRING, SettingStringActivity.ChangeURLActivity.class));
					break;
				default:
					break;
			}
			// The still and motion rows read the same advertisingInterval() value and differ only
			// in their converters, so both open the same interval editor.
			list.add(new DeviceDetail(DetailsIndex.NEARABLE_ADVERTISING_INTERVAL_STILL, nearableSettings.advertisingInterval(), DetailItemType.TEXT, Converters.ADVERTISING_INTERVAL, SettingIntegerActivity.ChangeNearableAdvertisingIntervalActivity.class));
			list.add(new DeviceDetail(DetailsIndex.NEARABLE_ADVERTISING_INTERVAL_MOTION, nearableSettings.advertisingInterval(), DetailItemType.TEXT, Converters.ADVERTISING_INTERVAL_MOTION, SettingIntegerActivity.ChangeNearableAdvertisingIntervalActivity.class));
			list.add(new DeviceDetail(DetailsIndex.BROADCASTING_POWER, nearableSettings.transmitPower(), DetailItemType.TEXT, Converters.SIGNAL_STRENGTH, SettingIntegerActivity.ChangeTransmitPowerActivity.class));
			// Motion-only advertising is tested on its own, so 1.2 firmware reaches the copy of
			// this row in the else branch.
			if (isMotionBroadcastingSupported) {
				list.add(new DeviceDetail(DetailsIndex.NEARABLE_MOTION_ONLY_ADVERTISING, connection.settings.power.conditionalBroadcasting(), DetailItemType.TEXT, Converters.NEARABLE_MOTION_ONLY, MotionOnlyAdvertisingActivity.class));
			}
		} else {
			// Without scheme support the scheme is the fixed text "Nearable" and the default
			// beacon identifiers are listed after a separator as a secondary packet.
			list.add(new DeviceDetail(DetailsIndex.BROADCASTING_SCHEME, "Nearable", DetailItemType.TEXT, Converters.STRING));
			list.add(new DeviceDetail(DetailsIndex.NEARABLE_ADVERTISING_INTERVAL_STILL, nearableSettings.advertisingInterval(), DetailItemType.TEXT, Converters.ADVERTISING_INTERVAL, SettingIntegerActivity.ChangeNearableAdvertisingIntervalActivity.class));
			list.add(new DeviceDetail(DetailsIndex.NEARABLE_ADVERTISING_INTERVAL_MOTION, nearableSettings.advertisingInterval(), DetailItemType.TEXT, Converters.ADVERTISING_INTERVAL_MOTION, SettingIntegerActivity.ChangeNearableAdvertisingIntervalActivity.class));
			list.add(new DeviceDetail(DetailsIndex.BROADCASTING_POWER, nearableSettings.transmitPower(), DetailItemType.TEXT, Converters.SIGNAL_STRENGTH, SettingIntegerActivity.ChangeTransmitPowerActivity.class));
			if (isMotionBroadcastingSupported) {
				list.add(new DeviceDetail(DetailsIndex.NEARABLE_MOTION_ONLY_ADVERTISING, connection.settings.power.conditionalBroadcasting(), DetailItemType.TEXT, Converters.NEARABLE_MOTION_ONLY, MotionOnlyAdvertisingActivity.class));
			}

			list.add(new DeviceDetail(DetailsIndex.SEPARATOR));
			list.add(new DeviceDetail(DetailsIndex.SECONDARY_PACKET, "Estimote Default", DetailItemType.TEXT, Converters.STRING));
			list.add(new DeviceDetail(DetailsIndex.UUID, nearableSettings.uuid(), DetailItemType.TEXT, Converters.PROXIMITY_UUID, SettingStringActivity.ChangeUUIDActivity.class));
			list.add(new DeviceDetail(DetailsIndex.MAJOR, nearableSettings.major(), DetailItemType.TEXT, Converters.INTEGER, SettingIntegerActivity.ChangeMajorActivity.class));
			list.add(new DeviceDetail(DetailsIndex.MINOR, nearableSettings.minor(), DetailItemType.TEXT, Converters.INTEGER, SettingIntegerActivity.ChangeMinorActivity.class));
		}
		
		return list;
	}

	/**
	 * Parses a firmware string by deleting runs of uppercase ASCII letters and splitting on dots,
	 * then compares only the first two numbers. Example: "1.3.0" becomes major 1 and minor 3. A
	 * string with no dot throws ArrayIndexOutOfBoundsException, and one with any other non-digit
	 * character throws NumberFormatException, since neither is caught here.
	 */
	private static boolean verifySettingWithVersion(String deviceVersion, int minimalMajor, int minimalMinor) {
		String[] splitedVersion = deviceVersion.replaceAll("[A-Z]*", "").split("[.]");
		int deviceMajor, deviceMinor;
		deviceMajor=Integer.valueOf(splitedVersion[0]);
		deviceMinor=Integer.valueOf(splitedVersion[1]);

		// Major decides first, minor only breaks a tie: against 1.3, version 2.0 passes, 1.3
		// passes and 1.2 fails.
		return deviceMajor > minimalMajor || (deviceMajor == minimalMajor && deviceMinor >= minimalMinor);

	}

}
