/*
 * Source of sync mesh buffer requests as an RxJava Observable; the sealed request type has a
 * single subclass.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.action_trigger

import io.reactivex.Observable

internal interface MeshActionsTrigger {
    fun onSyncMeshBufferRequest(): Observable<MeshActionsTriggerRequest.SyncMeshBufferRequest>

    sealed class MeshActionsTriggerRequest {
        class SyncMeshBufferRequest : MeshActionsTriggerRequest()
    }
}
