/*
 * Pairs a Mesh with two UI flags. enabled means the current device belongs to that mesh, and
 * inProgress means a change involving it is running. The mesh is fixed at construction, while both
 * flags can be changed.
 */
package com.estimote.apps.main.details.model;

import com.estimote.mgmtsdk.feature.mesh.Mesh;

public class MeshNetworkModel {
    private Mesh mesh;
    private boolean enabled;
    private boolean inProgress;

    public MeshNetworkModel(Mesh mesh, boolean enabled, boolean inProgress) {
        this.mesh = mesh;
        this.enabled = enabled;
        this.inProgress = inProgress;
    }

    public Mesh
    getMesh() {
        return mesh;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }
}
