/*
 * Each get call builds a new CloudMeshManager on the shared cloud singleton.
 */
package com.estimote.mgmtsdk.feature.mesh;

import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;

public class MeshManagerFactory {

    public MeshManager get() {
        return new CloudMeshManager(InternalEstimoteCloud.getInstance());
    }
}
