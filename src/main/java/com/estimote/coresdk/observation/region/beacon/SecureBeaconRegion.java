/*
 * Defines a beacon region that rejects a null proximity UUID through Preconditions.checkNotNull
 * before handing all values to BeaconRegion; major and minor pass through unchecked.
 */
package com.estimote.coresdk.observation.region.beacon;

import com.estimote.coresdk.common.internal.utils.Preconditions;

import java.util.UUID;

public class SecureBeaconRegion extends BeaconRegion {

  public SecureBeaconRegion(String identifier, UUID proximityUUID, Integer major, Integer minor) {
    super(identifier, Preconditions.checkNotNull(proximityUUID, "You need to specify at least your proximity UUID for secure region to work."), major, minor);
  }
}
