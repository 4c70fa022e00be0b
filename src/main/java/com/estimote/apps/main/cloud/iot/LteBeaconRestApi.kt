/*
 * Declares Retrofit endpoints under /v3/lte for demos, raw message upload and commands. JSON
 * responses arrive wrapped in EstimoteCloudPage, from which callers take the data field; the two
 * octet-stream endpoints skip that wrapper.
 */
package com.estimote.apps.main.cloud.iot

import com.estimote.cloud_plugin.common.model.EstimoteCloudPage
import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface LteBeaconRestApi {

    @POST("/v3/lte/demos")
    fun postStartDemo(@Body startDemoRequest: StartDemoRequest): Single<EstimoteCloudPage<StartDemoResponse>>

    @POST("/v3/lte/rexio")
    @Headers("Content-Type: application/octet-stream")
    fun postRexioMessage(@Body bytes: RequestBody):Completable

    /**
     * Asks for an octet-stream reply, so the body comes back as a ResponseBody and is not parsed.
     */
    @POST("/v3/lte/commands")
    @Headers("Accept: application/octet-stream")
    fun postRescanLteNetworksCommand(@Body body: TriggerRescanLteNetworksCommand):Single<ResponseBody>

    @GET("/v3/lte/demos/{id}/status")
    fun getDemoStatus(@Path("id") demoId: String): Single<EstimoteCloudPage<DemoStatus>>

    @GET("/v3/lte/demos/{id}/events")
    fun getDemoEvents(@Path("id") demoId: String): Single<EstimoteCloudPage<List<DemoEvent>>>

    /**
     * Same path as the unfiltered overload with since added as a query parameter; the poller
     * passes the enqueue time of the newest event it has seen.
     */
    @GET("/v3/lte/demos/{id}/events")
    fun getDemoEvents(@Path("id") demoId: String, @Query("since") since: Long): Single<EstimoteCloudPage<List<DemoEvent>>>
}
