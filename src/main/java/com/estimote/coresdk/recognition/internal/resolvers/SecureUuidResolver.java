package com.estimote.coresdk.recognition.internal.resolvers;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.BeaconInfo;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.internal.utils.AsyncCache;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.recognition.utils.EstimoteBeacons;

/**
 * Resolves a Beacon Asynchronously
 */
public class SecureUuidResolver {

  /**
   * Callback notifying that resolving Secure UUID beacon has finished.
   */
  public interface ResolveCallback {
    /**
     * Called when a Secure UUID beacon passed to tryToResolve has been resolved.
     *
     * @param resolvedBeacon Beacon with resolved proximity UUID, major and minor.
     */
    void onResolved(Beacon resolvedBeacon);
  }

  /**
   * The secure proximity UUID, major and minor of the observed beacon are what gets sent to the
   * cloud.
   */
  private final AsyncCache<Beacon, BeaconInfo> secureBeaconCache = new AsyncCache<>(
      new AsyncCache.Loader<Beacon, BeaconInfo>() {
        @Override public void load(Beacon secureBeacon, final AsyncCache.CacheCallback<BeaconInfo> callback) {
          getEstimoteCloud().resolveSecureUuid(
              secureBeacon.getProximityUUID(), secureBeacon.getMajor(), secureBeacon.getMinor(), new CloudCallback<BeaconInfo>() {
                @Override public void success(BeaconInfo beaconInfo) {
                  callback.onSuccess(beaconInfo);
                }

                @Override public void failure(EstimoteCloudException e) {
                  // 404 means the cloud has no record of this beacon. It becomes a null result,
                  // kept apart from other errors, which go to onFailure.
                  if (e.errorCode == 404){
                    callback.onSuccess(null);
                  } else {
                    callback.onFailure();
                  }
                }
              });
        }
      }
  );

  /**
   * Asynchronously resolves the Beacon by its iBeacon identifiers (proximity UUID, major and minor).
   * When resolving request was processed, delivers a callback with resolved beacon.
   * <p/>
   * <b>Important!</b> Secure UUID resolving requires being logged in to Estimote Cloud,
   * otherwise nothing will happen.
   *
   * @param secureBeacon Beacon with secure UUID to resolve.
   * @param callback     Called with Beacon object with resolved proximityUUID to be called after resolving
   */
  public void tryToResolve(final Beacon secureBeacon, final ResolveCallback callback) {
    // Plain-UUID beacons get no callback at all.
    if (!EstimoteBeacons.isSecureUUID(secureBeacon)) {
      // nothing to do - we already have plain UUID
      return;
    }

    if (!isLoggedIn()) {
      L.w("SecureBeaconRegion used without AppID and AppToken being set. See EstimoteSDK#initialize in order to resolve Secure UUID beacons");
      return;
    }

    // The callback fires only when the cloud returned details; not-found results and errors end
    // without a call.
    secureBeaconCache.get(secureBeacon, new AsyncCache.CacheCallback<BeaconInfo>() {
      @Override
      public void onSuccess(BeaconInfo beaconInfo) {
        if (beaconInfo != null) {
          // Identifiers come from the cloud; MAC, measured power, RSSI and timestamp are copied
          // from the observed packet.
          Beacon beacon = new Beacon(beaconInfo.uuid, secureBeacon.getMacAddress(), beaconInfo.major, beaconInfo.minor,
              secureBeacon.getMeasuredPower(), secureBeacon.getRssi(), secureBeacon.getTimestamp());
          callback.onResolved(beacon);
        }
      }

      @Override
      public void onFailure() {
      }
    });
  }

  protected boolean isLoggedIn() {
    // getInstance() is called only for its side effect; its result is discarded before the static
    // check.
    InternalEstimoteCloud.getInstance();
    return InternalEstimoteCloud.isLoggedInOrUsingAuthToken();
  }

  protected InternalEstimoteCloud getEstimoteCloud() {
    return InternalEstimoteCloud.getInstance();
  }
}
