package com.estimote.coresdk.recognition.internal.resolvers;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.Color;
import com.estimote.coresdk.cloud.model.NearableInfo;
import com.estimote.coresdk.cloud.model.NearableType;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.internal.utils.AsyncCache;
import com.estimote.coresdk.recognition.packets.Nearable;
import com.estimote.coresdk.recognition.utils.DeviceId;

/**
 * Fills in the color and type of a Nearable from Estimote Cloud and reports back the same, mutated
 * object.
 */
public class NearableResolver {

  /**
   * Callback notifying that resolving Nearable has finished.
   */
  public interface ResolveCallback {

    /**
     * Called when a Nearable passed to tryToResolve has been resolved.
     *
     * @param nearable Resolved Nearable
     */
    void onResolved(Nearable nearable);
  }

  private final AsyncCache<Nearable, NearableInfo> nearableCache = new AsyncCache<>(
      new AsyncCache.Loader<Nearable, NearableInfo>() {
        @Override public void load(final Nearable nearable,
            final AsyncCache.CacheCallback<NearableInfo> callback) {

          InternalEstimoteCloud.getInstance().fetchNearableDetails(
              nearable.identifier, new CloudCallback<NearableInfo>() {
                @Override public void success(NearableInfo nearableInfo) {
                  callback.onSuccess(nearableInfo);
                }

                // A cloud failure is passed on as a successful null result, so callers get UNKNOWN
                // color and type, the same as for a missing record.
                @Override public void failure(EstimoteCloudException e) {
                  callback.onSuccess(null);
                }
              });
          // Starts right after the fetch is issued, not after it completes, so both cloud requests
          // run concurrently each time the loader runs.
          patchNearableData(nearable);
        }
      }
  );

  /**
   * Asynchronously calls Estimote Cloud and updates {@code color} and {@code type} properties
   * in {@link Nearable} object. When Nearable is resolved, this method calls back with a notification via
   * {@link NearableResolver.ResolveCallback} callback. If the details could not be fetched, color and type
   * are set to UNKNOWN.
   * <br> This method uses cached data stored in memory.
   *
   * @param nearable  Nearable to attach details to
   * @param callback Callback to be called after resolving.
   */
  public void tryToResolve(final Nearable nearable, final NearableResolver.ResolveCallback callback) {

    // Every path calls back, always with the passed-in instance after its color and type have been
    // overwritten.
    nearableCache.get(nearable, new AsyncCache.CacheCallback<NearableInfo>() {
      @Override
      public void onSuccess(NearableInfo nearableInfo) {
        if (nearableInfo != null) {
          nearable.color = nearableInfo.color;
          nearable.type = nearableInfo.type;
          callback.onResolved(nearable);
        } else {
          nearable.color = Color.UNKNOWN;
          nearable.type = NearableType.UNKNOWN;
          callback.onResolved(nearable);
        }
      }

      @Override
      public void onFailure() {
        nearable.color = Color.UNKNOWN;
        nearable.type = NearableType.UNKNOWN;
        callback.onResolved(nearable);
      }
    });
  }

  /**
   * Reports broken temperature or motion sensors to the cloud. Each flag is set only when broken,
   * otherwise left at the NearableInfo default. The sync result and any error are ignored.
   */
  private void patchNearableData(Nearable nearable) {
    final NearableInfo nearableInfo = new NearableInfo();
    nearableInfo.identifier = nearable.identifier;

    if (nearable.isTemperatureBroken()) {
      nearableInfo.brokenTemperature = true;
    }

    if (nearable.isMotionBroken()) {
      nearableInfo.brokenMotion = true;
    }

    InternalEstimoteCloud.getInstance().syncNearable(
        DeviceId.fromString(nearable.identifier), nearableInfo, new CloudCallback<NearableInfo>() {
      @Override public void success(NearableInfo t) {}

      @Override public void failure(EstimoteCloudException e) {}
    });
  }
}
