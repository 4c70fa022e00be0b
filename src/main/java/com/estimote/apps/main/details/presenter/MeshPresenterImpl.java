/*
 * Lets the user move a configurable device between mesh networks or create a new one. The
 * constructor connects to the device service. Once the device connects, a mesh manager is built
 * and the mesh list is fetched into currentMeshNetworkList, framed by a first "no mesh" item and a
 * last "new mesh" item. A selection first removes the device from its current mesh, then adds it
 * to the chosen mesh or creates a new one, marking the target item in progress and redrawing the
 * view. Successful changes end by refetching the list; failures clear the in-progress flag and
 * show an error.
 */
package com.estimote.apps.main.details.presenter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.estimote.apps.main.EstimoteAppLogger;
import com.estimote.apps.main.R;
import com.estimote.apps.main.details.model.MeshNetworkModel;
import com.estimote.apps.main.details.view.MeshView;
import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.cloud.model.MeshInfo;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionCallback;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider;
import com.estimote.mgmtsdk.feature.mesh.Mesh;
import com.estimote.mgmtsdk.feature.mesh.MeshManager;
import com.estimote.mgmtsdk.feature.mesh.MeshManagerFactory;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MeshPresenterImpl implements MeshPresenter {

    /**
     * Milliseconds (2.5 s) waited after adding a device or syncing a new mesh before the list is
     * refetched.
     */
    private static final long READ_MESH_NETWORK_DELAY = 2500;

    private ConfigurableDevice configurableDevice;
    private final MeshView meshView;
    /**
     * Ordered list handed to the view. Index 0 is the "no mesh" item, the last index is the "new
     * mesh" item, and fetched meshes lie between; enabled marks where the device currently is.
     */
    private List<MeshNetworkModel> currentMeshNetworkList;
    /**
     * Null until the device connection reports onConnected; readAvailableMeshNetworks and
     * executeMeshCreating call it.
     */
    private MeshManager meshManager;
    private final String firstMeshNetworkItemName;
    private final String lastMeshNetworkItemName;
    private DeviceConnectionProvider deviceConnectionProvider;
    /**
     * Set when the service connects, and null before that or when the device is not found. Every
     * add, remove and sync call goes through it.
     */
    private DeviceConnection deviceConnection;
    private DeviceConnectionCallback deviceConnectionCallback;
    /**
     * Bound to the main looper, so refetch runnables posted here run on the main thread.
     */
    private Handler delayHandler;

    public MeshPresenterImpl(ConfigurableDevice configurableDevice, MeshView meshView) {
        this.configurableDevice = configurableDevice;
        this.meshView = meshView;
        this.currentMeshNetworkList = new ArrayList<>();
        // The view must also be a Context; any other MeshView makes this cast throw
        // ClassCastException.
        Context context = (Context) meshView;
        this.firstMeshNetworkItemName = context.getString(R.string.first_mesh_network_item_name);
        this.lastMeshNetworkItemName = context.getString(R.string.last_mesh_network_item_name);
        this.delayHandler = new Handler(context.getMainLooper());
        // The callback is built before connecting, so it exists when onConnectedToService passes
        // it to connect.
        setupDeviceConnectionCallback();
        setupDeviceConnectionProvider(context);
    }

    @Override
    public void onMeshNetworkSelected(int position) {
        // The last item opens the "new mesh" dialog, the first item means "no mesh"
        if (currentMeshNetworkList.size() > 0 && position == currentMeshNetworkList.size() - 1) {
            this.meshView.showNewMeshNetworkDialog();
        } else if (currentMeshNetworkList.size() > 0 && position < currentMeshNetworkList.size()) {
            // Choosing the item the device is already on does nothing.
            if (currentMeshNetworkList.get(position).isEnabled()) {
                return;
            }
            // Position 0 ("no mesh") only removes the device from its current mesh, then
            // refetches.
            if (position == 0) {
                // The enabled model is the mesh the device is on now; the tapped item is the one
                // shown as in progress.
                final MeshNetworkModel selectedMeshNetworkModel = getSelectedMeshNetworkModel();
                final MeshNetworkModel selectedMeshNetwork = currentMeshNetworkList.get(position);
                setMeshNetworkModelInProgressState(selectedMeshNetwork, true);
                selectedMeshNetworkModel.getMesh()
                        .removeDevice(configurableDevice.deviceId, deviceConnection, new MeshManager.MeshCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean removeSuccess) {
                                // post rather than postDelayed, so this refetch runs on the main
                                // thread without the READ_MESH_NETWORK_DELAY wait.
                                delayHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        readAvailableMeshNetworks();
                                    }
                                });
                            }

                            @Override
                            public void onError(EstimoteException exception) {
                                setMeshNetworkModelInProgressState(selectedMeshNetwork, false);
                                EstimoteAppLogger.e("onMeshNetworkSelected() : FAILURE: " + exception.getMessage());
                                meshView.showDeviceConnectionError("Error during disabling mesh.");
                            }
                        });
            } else {
                final MeshNetworkModel selectedMeshNetworkModel = getSelectedMeshNetworkModel();
                final MeshNetworkModel selectedMeshNetwork = currentMeshNetworkList.get(position);
                setMeshNetworkModelInProgressState(selectedMeshNetwork, true);
                // If the enabled item is the "no mesh" entry, there is nothing to leave, so adding
                // starts at once.
                if (!selectedMeshNetworkModel.getMesh().getName().equals(firstMeshNetworkItemName)) {
                    selectedMeshNetworkModel.getMesh()
                            .removeDevice(configurableDevice.deviceId, deviceConnection, new MeshManager.MeshCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean removeSuccess) {
                                    // Adding starts only after removal succeeds, so the device
                                    // leaves the old mesh before joining the new one.
                                    executeAddingMesh(selectedMeshNetwork);
                                }

                                @Override
                                public void onError(EstimoteException exception) {
                                    setMeshNetworkModelInProgressState(selectedMeshNetwork, false);
                                    EstimoteAppLogger.e("onMeshNetworkSelected() : FAILURE: " + exception.getMessage());
                                    meshView.showDeviceConnectionError("Unable to remove device from the mesh.");
                                }
                            });
                } else {
                    executeAddingMesh(selectedMeshNetwork);
                }
            }
        }
    }

    @Override
    public void createNewMeshNetwork(final String meshName) {
        // The last ("new mesh") item is marked in progress, and the device first leaves its
        // current mesh if that mesh is real.
        final MeshNetworkModel selectedMeshNetworkModel = getSelectedMeshNetworkModel();
        final MeshNetworkModel selectedMeshNetwork = currentMeshNetworkList.get(currentMeshNetworkList.size() - 1);
        setMeshNetworkModelInProgressState(selectedMeshNetwork, true);
        // The null check covers the placeholder returned when nothing is enabled. For example,
        // after a failed fetch the list holds only the last item, so no removal is attempted.
        if (selectedMeshNetworkModel.getMesh() != null
                && !selectedMeshNetworkModel.getMesh().getName().equals(firstMeshNetworkItemName)) {
            selectedMeshNetworkModel.getMesh()
                    .removeDevice(configurableDevice.deviceId, deviceConnection, new MeshManager.MeshCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean removeSuccess) {
                            executeMeshCreating(meshName, selectedMeshNetwork);
                        }

                        @Override
                        public void onError(EstimoteException exception) {
                            setMeshNetworkModelInProgressState(selectedMeshNetwork, false);
                            EstimoteAppLogger.e("onMeshNetworkSelected() : FAILURE: " + exception.getMessage());
                            meshView.showDeviceConnectionError("Unable to remove device from the mesh.");
                        }
                    });
        } else {
            executeMeshCreating(meshName, selectedMeshNetwork);
        }
    }

    @Override
    public void destroyConnectionCallbacks() {
        // Destroys the provider and clears the stored callback field.
        deviceConnectionProvider.destroy();
        deviceConnectionCallback = null;
    }

    private void executeAddingMesh(final MeshNetworkModel selectedMeshNetwork) {
        selectedMeshNetwork.getMesh()
                .addDevice(configurableDevice.deviceId, deviceConnection, new MeshManager.MeshCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean addSuccess) {
                        // The refetch waits READ_MESH_NETWORK_DELAY after the add succeeds.
                        delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                readAvailableMeshNetworks();
                            }
                        }, READ_MESH_NETWORK_DELAY);
                    }

                    @Override
                    public void onError(EstimoteException exception) {
                        setMeshNetworkModelInProgressState(selectedMeshNetwork, false);
                        EstimoteAppLogger.e("onMeshNetworkSelected() : FAILURE: " + exception.getMessage());
                        meshView.showDeviceConnectionError("Unable to add device to the mesh.");
                        // The list is refetched even after a failed add, so a removal that already
                        // succeeded shows up in the view.
                        readAvailableMeshNetworks();
                    }
                });
    }

    private void executeMeshCreating(final String meshName, final MeshNetworkModel selectedMeshNetwork) {
        // Creation runs in three steps: read the device's cloud settings, create a mesh whose only
        // member is this device using those settings, then sync settings to the device. Each step
        // starts only in the previous step's success callback.
        InternalEstimoteCloud.getInstance().getDeviceSettings(configurableDevice.deviceId, new CloudCallback<Device>() {
            @Override
            public void success(Device settings) {
                EstimoteAppLogger.v("createNewMeshNetwork(): getDeviceSettings() - DONE");
                List<DeviceId> devicesIds = new LinkedList<>();
                devicesIds.add(configurableDevice.deviceId);
                meshManager.createMesh(devicesIds, meshName, settings.settings,
                        new MeshManager.MeshCallback<Mesh>() {
                            @Override
                            public void onSuccess(Mesh meshNetworkModel) {
                                EstimoteAppLogger.v("createNewMeshNetwork(): createMesh() - DONE");
                                // Pushes settings to the connected device; a failure here is
                                // reported as being unable to save mesh data on the device.
                                deviceConnection.syncSettings(new DeviceConnection.SyncSettingsCallback() {
                                    @Override
                                    public void onSuccess() {
                                        delayHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                readAvailableMeshNetworks();
                                            }
                                        }, READ_MESH_NETWORK_DELAY);
                                    }

                                    @Override
                                    public void onError(DeviceConnectionException e) {
                                        setMeshNetworkModelInProgressState(selectedMeshNetwork, false);
                                        EstimoteAppLogger.e("createNewMeshNetwork(): syncSettings() - FAILURE: " + e.getMessage());
                                        meshView.showDeviceConnectionError("Unable to save mesh data on device.");
                                    }
                                });
                            }

                            @Override
                            public void onError(EstimoteException exception) {
                                setMeshNetworkModelInProgressState(selectedMeshNetwork, false);
                                EstimoteAppLogger.e("createNewMeshNetwork(): createMesh() - FAILURE: " + exception.getMessage());
                                meshView.showDeviceConnectionError("Unable to create mesh network.");
                            }
                        });
            }

            @Override
            public void failure(EstimoteCloudException exception) {
                setMeshNetworkModelInProgressState(selectedMeshNetwork, false);
                EstimoteAppLogger.e("createNewMeshNetwork(): getDeviceSettings() - FAILURE:" + exception.getMessage());
                meshView.showDeviceConnectionError("Unable to create mesh network.");
            }
        });
    }

    private void setupDeviceConnectionProvider(Context context) {
        deviceConnectionProvider = new DeviceConnectionProvider(context);
        deviceConnectionProvider.connectToService(new DeviceConnectionProvider.ConnectionProviderCallback() {
            @Override
            public void onConnectedToService() {
                // getConnection may return null, in which case no connect call is made and the
                // view shows an error.
                deviceConnection = deviceConnectionProvider.getConnection(configurableDevice);
                if (deviceConnection != null) {
                    deviceConnection.connect(deviceConnectionCallback);
                } else {
                    meshView.showDeviceConnectionError("Device not found");
                }
            }
        });
    }

    private void setupDeviceConnectionCallback() {
        deviceConnectionCallback = new DeviceConnectionCallback() {
            @Override
            public void onConnected() {
                // The manager is created before the first fetch, which depends on it.
                createMeshManager();
                readAvailableMeshNetworks();
            }

            @Override
            public void onDisconnected() {
                // A disconnection and a failed connection both close the view.
                meshView.finishViewLifecycle();
            }

            @Override
            public void onConnectionFailed(DeviceConnectionException exception) {
                meshView.finishViewLifecycle();
            }
        };
    }

    private void readAvailableMeshNetworks() {
        // The list is cleared before the asynchronous fetch. Until the callback runs, it stays
        // empty and onMeshNetworkSelected ignores selections.
        currentMeshNetworkList.clear();
        meshManager.fetchMeshList(new MeshManager.MeshCallback<List<Mesh>>() {
            @Override
            public void onSuccess(List<Mesh> result) {
                currentMeshNetworkList.add(getFirstMeshNetworkModel());
                for (Mesh mesh : result) {
                    // A mesh is enabled when its device list is non-null and contains this
                    // device's id.
                    boolean isDeviceOnMesh = mesh.getDevices() != null && mesh.getDevices().contains(configurableDevice.deviceId) ? true : false;
                    currentMeshNetworkList.add(new MeshNetworkModel(mesh, isDeviceOnMesh, false));
                }
                currentMeshNetworkList.add(getLastMeshNetworkModel());
                // When the device belongs to no mesh, the "no mesh" item is the selected one
                if (!isBeaconAssignedToMeshNetwork()) {
                    currentMeshNetworkList.get(0).setEnabled(true);
                }
                meshView.updateMeshNetworkList(currentMeshNetworkList);
            }

            @Override
            public void onError(EstimoteException exception) {
                // On error the list holds only the "new mesh" item, so position 0 opens the create
                // dialog and no item is enabled.
                currentMeshNetworkList.add(getLastMeshNetworkModel());
                meshView.updateMeshNetworkList(currentMeshNetworkList);
            }
        });
    }

    private boolean isBeaconAssignedToMeshNetwork() {
        // Returns true at the first enabled item; a null or empty list gives false.
        if (currentMeshNetworkList != null && !currentMeshNetworkList.isEmpty()) {
            for (MeshNetworkModel meshNetworkModel : currentMeshNetworkList) {
                if (meshNetworkModel.isEnabled()) {
                    return true;
                }
            }
        }
        return false;
    }

    private MeshNetworkModel getSelectedMeshNetworkModel() {
        for (MeshNetworkModel meshNetworkModel : currentMeshNetworkList) {
            if (meshNetworkModel.isEnabled()) {
                return meshNetworkModel;
            }
        }
        // When no item is enabled, this returns a placeholder whose mesh is null instead of
        // returning null.
        return new MeshNetworkModel(null, false, false);
    }

    private void setMeshNetworkModelInProgressState(MeshNetworkModel selectedMeshNetwork, boolean isInProgress) {
        selectedMeshNetwork.setInProgress(isInProgress);
        // Each flag change redraws the whole list.
        meshView.updateMeshNetworkList(currentMeshNetworkList);
    }

    @NonNull
    private MeshNetworkModel getFirstMeshNetworkModel() {
        // The first and last items are synthetic meshes carrying only a name.
        // onMeshNetworkSelected and createNewMeshNetwork recognise the first one by comparing
        // names with firstMeshNetworkItemName.
        MeshInfo firstMesh = new MeshInfo();
        firstMesh.name = firstMeshNetworkItemName;
        return new MeshNetworkModel(new Mesh(firstMesh), false, false);
    }

    @NonNull
    private MeshNetworkModel getLastMeshNetworkModel() {
        MeshInfo lastMesh = new MeshInfo();
        lastMesh.name = lastMeshNetworkItemName;
        return new MeshNetworkModel(new Mesh(lastMesh), false, false);
    }

    private void createMeshManager() {
        // Each onConnected call replaces any earlier manager with a new one.
        this.meshManager = new MeshManagerFactory().get();
    }
}
