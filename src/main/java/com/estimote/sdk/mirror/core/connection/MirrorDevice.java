/*
 * Identifies a device by its DeviceId and MAC address, and carries a tag set and an access control
 * flag. Equality and hash code depend only on deviceId, so two instances with the same id but
 * different addresses or tags are equal as set members or map keys.
 */
package com.estimote.sdk.mirror.core.connection;

import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;

import java.util.HashSet;
import java.util.Set;

public class MirrorDevice {

  public final DeviceId deviceId;
  public final MacAddress macAddress;
  /**
   * Starts empty and can be changed: the final field stops reassignment, but callers can still add
   * or remove tags.
   */
  public final Set<String> tags;
  public final boolean accessControl;


  public MirrorDevice(DeviceId deviceId, MacAddress macAddress, boolean accessControl) {
    this.deviceId = deviceId;
    this.macAddress = macAddress;
    this.accessControl = accessControl;
    this.tags = new HashSet<>();
  }

  /**
   * Returns whether the device has Access Control functionality.
   */
  public boolean hasAccessControl() {
    return accessControl;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    MirrorDevice that = (MirrorDevice) o;

    return !(deviceId != null ? !deviceId.equals(that.deviceId) : that.deviceId != null);
  }

  @Override
  public int hashCode() {
    return deviceId != null ? deviceId.hashCode() : 0;
  }

  @Override
  public String toString() {
    // Throws NullPointerException if the id or the address is null, whereas equals and hashCode
    // accept a null deviceId.
    return "MirrorDevice[" + deviceId.toHexString() + "/" + macAddress.toHexString() + "]";
  }
}
