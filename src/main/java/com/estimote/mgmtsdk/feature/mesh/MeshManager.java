package com.estimote.mgmtsdk.feature.mesh;

import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.recognition.utils.DeviceId;

import java.util.List;

/**
 * MeshManager provides management of mesh networks of your devices.
 */
public interface MeshManager {

    /**
     * Create mesh network from list of devices.
     *
     * @param remoteList        List of unique devices, see {@link DeviceId}
     * @param meshName          Mesh network name
     * @param meshSettings      Mesh settings, see {@link Device.Settings}
     * @param callbackForCreate Callback for mesh creation process
     */
    void createMesh(List<DeviceId> remoteList, String meshName, Device.Settings meshSettings, MeshCallback<Mesh> callbackForCreate);

    /**
     * The Boolean result reports whether the mesh was removed.
     */
    void removeMesh(Integer meshId, MeshCallback<Boolean> callback);

    void fetchMeshList(MeshCallback<List<Mesh>> callback);

    void fetchMeshDetails(Integer meshId, MeshCallback<Mesh> callback);

    /**
     * Asks the cloud to start automapping for the mesh with the given id.
     */
    void createAutomapingCommand(Integer meshId, MeshCallback<Void> callback);

    void enableAssetTrackingForNetworkIdentifier(Integer meshId, MeshCallback<Void> callback);

    void prepareNearablesScanReportCommandForNetworkIdentifier(Integer meshId, MeshCallback<Void> callback);

    /**
     * The implementations in this package call exactly one of these methods per request.
     */
    interface MeshCallback<T> {
        void onSuccess(T responseObject);

        /**
         * Cloud failures arrive as EstimoteCloudException, which is a subtype of
         * EstimoteException.
         */
        void onError(EstimoteException estimoteException);
    }
}
