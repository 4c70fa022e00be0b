package com.estimote.coresdk.recognition.internal.resolvers;

import com.estimote.coresdk.cloud.google.ProximityBeaconCloud;
import com.estimote.coresdk.cloud.google.model.Beacons;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.common.internal.utils.AsyncCache;
import com.estimote.coresdk.recognition.packets.Eddystone;
import com.estimote.coresdk.recognition.packets.EddystoneEID;
import com.estimote.coresdk.recognition.packets.EddystoneEIDFrame;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.Callback;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.RetrofitError;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.client.Response;

import java.sql.Date;

/**
 * Looks up observed EID frames in the beacon cloud and reports each one as an Eddystone, caching
 * the result per EID frame.
 */
public class EidResolver {

  /**
   * Callback notifying that resolving EID has finished.
   */
  public interface ResolveCallback {
    /**
     * Called when an EID frame passed to tryToResolve has been resolved.
     * @param eddystone Resolved EddystoneEID. Its detailed version is delivered inside
     *                  {@link Eddystone#eid}. If EID was not resolved in the beacon cloud,
     *                  the details can be null.
     */
    void onResolved(Eddystone eddystone);
  }

  private final AsyncCache<EddystoneEIDFrame, Eddystone> eidCache = new AsyncCache<>(
      new AsyncCache.Loader<EddystoneEIDFrame, Eddystone>() {
        @Override public void load(final EddystoneEIDFrame eidFrame,
            final AsyncCache.CacheCallback<Eddystone> callback) {

          ProximityBeaconCloud.getInstance().getForObserved(eidFrame, new Callback<Beacons>() {

            @Override public void success(Beacons beacons, Response response) {
              // A reply with no beacons still counts as success. The EID is reported with null
              // cloud details rather than through onFailure.
              if (beacons.beacons == null || beacons.beacons.isEmpty()) {
                callback.onSuccess(new Eddystone(eidFrame.macAddress, eidFrame.calibratedTxPower, eidFrame.rssi, new Date(
                    System.currentTimeMillis()), null, null, null, null, null, new EddystoneEID(
                    eidFrame.eid.hex(), null)));
              } else {
                // Only the first matching beacon is attached; any further matches are ignored.
                callback.onSuccess(new Eddystone(eidFrame.macAddress, eidFrame.calibratedTxPower, eidFrame.rssi, new Date(
                    System.currentTimeMillis()), null, null, null, null, null, new EddystoneEID(
                    eidFrame.eid.hex(), beacons.beacons.get(0))));
              }
            }

            // Network and server errors go to onFailure, which tryToResolve turns into an EID
            // without cloud details.
            @Override public void failure(RetrofitError error) {
              callback.onFailure();
            }
          });

        }
      }
  );

  /**
   * Asynchronously resolves EddystoneEID. When resolve request was processed, delivers
   * a callback.
   * <br><b>Important!</b> EID resolving requires being logged in to Estimote Cloud,
   * otherwise nothing will happen.
   *
   * @param eidFrame Frame to resolve
   * @param callback Callback to be called after resolving
   */
  public void tryToResolve(final EddystoneEIDFrame eidFrame, final ResolveCallback callback) {
    // When not logged in, the callback is never called.
    if (!isLoggedIn()) {
      // without Estimote Cloud credentials the EID beacon can not be resolved
      return;
    }

    eidCache.get(eidFrame, new AsyncCache.CacheCallback<Eddystone>() {
      @Override
      public void onSuccess(Eddystone eddystone) {
        // A null result is dropped without calling back; the loader above always passes a non-null
        // Eddystone.
        if (eddystone != null) callback.onResolved(eddystone);
      }

      // Uses the one-argument EddystoneEID constructor, unlike the empty-reply case in the loader.
      @Override
      public void onFailure() {
        // deliver an EddystoneEID without cloud details
        callback.onResolved(new Eddystone(eidFrame.macAddress, eidFrame.calibratedTxPower, eidFrame.rssi, new Date(
            System.currentTimeMillis()), null, null, null, null, null, new EddystoneEID(eidFrame.eid.hex())));
      }
    });
  }

  protected boolean isLoggedIn() {
    // getInstance() is called only for its side effect; its result is discarded before the static
    // check.
    InternalEstimoteCloud.getInstance();
    return InternalEstimoteCloud.isLoggedInOrUsingAuthToken();
  }
}
