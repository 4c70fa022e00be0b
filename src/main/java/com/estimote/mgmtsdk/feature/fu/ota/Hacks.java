package com.estimote.mgmtsdk.feature.fu.ota;

import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.mgmtsdk.connection.api.BeaconConnection;

import java.lang.reflect.Field;

/**
 * All sorts of dirty tricks to access some functionalities that are normally hidden inside
 * the Mgmt SDK.
 */
class Hacks {

  /**
   * A dirty (raw) way to get a connection to the beacon. Please be careful when using this.
   */
  public static BlueRock extractBlueRockFromConnection(BeaconConnection deviceConnection) {
    // Reads the private field "noCloudConnection" by name. If that field is renamed or retyped,
    // the failure only shows up at runtime, as a RuntimeException wrapping the cause.
    try {
      Field field = deviceConnection.getClass().getDeclaredField("noCloudConnection");
      field.setAccessible(true);
      return ((BeaconNoCloudConnection)field.get(deviceConnection)).blueRock;
    } catch (Exception ex) {
      throw new RuntimeException("Cannot find underlying Bluetooth device handler", ex);
    }
  }

  public static BeaconNoCloudConnection extractNoCloudConnection(BeaconConnection deviceConnection) {
    try {
      Field field = deviceConnection.getClass().getDeclaredField("noCloudConnection");
      field.setAccessible(true);
      return ((BeaconNoCloudConnection)field.get(deviceConnection));
    } catch (Exception ex) {
      throw new RuntimeException("Cannot find underlying connection handler", ex);
    }
  }

  /**
   * Sets a private boolean field to true by reflection. Callers do this before authenticate(). Any
   * reflection failure becomes an unchecked RuntimeException.
   */
  public static void disableSavingBeaconSettingsToCloudAfterConnect(BeaconConnection deviceConnection) {
    try {
      Field field = deviceConnection.getClass().getDeclaredField("disableSavingBeaconSettingsToCloudAfterConnect");
      field.setAccessible(true);
      field.setBoolean(deviceConnection, true);
    } catch (Exception ex) {
      throw new RuntimeException("Cannot change cloud saving settings");
    }

  }
}
