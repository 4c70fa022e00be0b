/*
 * Actions a mesh screen sends to its presenter: select, create, release.
 */
package com.estimote.apps.main.details.presenter;

public interface MeshPresenter {

    void onMeshNetworkSelected(int position);

    void createNewMeshNetwork(String newMeshName);

    void destroyConnectionCallbacks();
}
