package com.estimote.proximity_sdk.internals.proximity.cloud

import com.estimote.cloud_plugin.common.model.EstimoteCloudPage
import com.estimote.proximity_sdk.internals.proximity.cloud.model.CloudProximityAnalyticsEvent
import com.estimote.proximity_sdk.internals.proximity.cloud.model.ProximityAttachment
import com.estimote.proximity_sdk.internals.proximity.cloud.model.ResolvedEstimoteLocation
import com.google.gson.JsonObject
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The cloud endpoints the proximity observer calls (built with createRestApi, Basic auth of the
 * app's credentials).
 */
internal interface ProximityCloud {

  /**
   * The attachments whose payload has this tag, each with its device identifier.
   */
  @GET("v3/attachments")
  fun getAttachments(@Query("tag") tag: String): Single<EstimoteCloudPage<List<ProximityAttachment>>>

  /**
   * Body: {"payload": hex of a secure packet's service data}.
   */
  @POST("v3/locations/resolve")
  fun resolveSecureLocation(@Body payload: JsonObject): Single<ResolvedEstimoteLocation>

  @POST("v3/analytics/proximity/events")
  fun postProximityAnalyticsEvents(@Body events: List<CloudProximityAnalyticsEvent>): Completable

  /**
   * Body: {"identifier": the monitored device}.
   */
  @POST("v3/analytics/proximity/usage")
  fun postProximityUsageMetrics(@Body usage: JsonObject): Completable

  @POST("v3/telemetry")
  fun postTelemetry(@Body telemetry: JsonObject): Completable
}
