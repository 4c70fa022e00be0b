/*
 * Operations a mesh-network screen provides: refreshing the network list, showing a new-network
 * dialog, requesting a network by password or key, reporting errors and finishing.
 */
package com.estimote.apps.main.details.view;

import com.estimote.apps.main.details.model.MeshNetworkModel;

import java.util.List;

public interface MeshView {

  void updateMeshNetworkList(List<MeshNetworkModel> networks);

  void triggerNewMeshNetworkRequest(String passwordOrKey);

  void finishViewLifecycle();

  void showNewMeshNetworkDialog();

  void showDeviceConnectionError(String connectionError);
}
