package com.estimote.management_sdk.configuration_manager.cloud;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * The cloud endpoints of mesh configuration (built by ManagementCloudFactory with the app's
 * credentials). Kotlin callers read getMeshesList() both as a call and as the property meshesList,
 * so this stays a Java interface.
 */
public interface ManagementCloud {

    /**
     * Every mesh of the account with the identifiers of its devices.
     */
    @GET("v3/management/meshes")
    Observable<List<CloudMeshConfig>> getMeshesList();

    @GET("v3/management/meshes/{meshId}/settings_version")
    Observable<CloudMeshSettingsVersion> getMeshSettingsVersion(@Path("meshId") Long meshId);

    @POST("v3/management/meshes/scan_reports")
    Observable<RequestStatus> sendMeshScanReport(@Body MeshScanReport meshScanReport);

    /**
     * Tells the cloud which settings version each device was seen with.
     */
    @POST("v3/management/meshes/settings_confirmations")
    Observable<RequestStatus> confirmMeshSettings(@Body List<MeshSettingsConfirmationRequest> requests);

    /**
     * The mesh message of the mesh the device belongs to; 404 when there is none.
     */
    @GET("v3/management/devices/{deviceId}/mesh_message")
    Observable<CloudMeshMessage> getMeshMessageForDevice(@Path("deviceId") CloudDeviceId deviceId);

    /**
     * Tells the cloud the device now holds the message's settings version; answers the message.
     */
    @POST("v3/management/devices/{deviceId}/settings_version")
    Observable<CloudMeshMessage> updateSettingsVersion(@Path("deviceId") String deviceId, @Body CloudMeshMessage message);

    /**
     * Tells the cloud the message is in a device's buffer, from where the mesh spreads it.
     */
    @PUT("v3/management/mesh_message_buffers")
    Completable putMeshMessageBuffer(@Body CloudMeshMessage message);

    /**
     * The commands the device has not confirmed yet.
     */
    @GET("v3/management/devices/{deviceId}/commands")
    Observable<CloudCommands> getCommandsForDevice(@Path("deviceId") CloudDeviceId deviceId);

    @POST("v3/management/devices/{deviceId}/commands/confirmations")
    Completable confirmCommands(@Path("deviceId") CloudDeviceId deviceId, @Body CloudCommands commands);

    /**
     * The cloud's answer to a report or a confirmation; nothing of it is read.
     */
    final class RequestStatus {
    }
}
