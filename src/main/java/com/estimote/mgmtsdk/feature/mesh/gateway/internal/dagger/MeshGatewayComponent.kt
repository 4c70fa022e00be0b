/*
 * Dagger component, scoped to MeshGatewayScope, that fills MeshGateway's injected members from
 * MeshGatewayModule.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger

import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGateway

import dagger.Component

@Component(modules = [MeshGatewayModule::class])
@MeshGatewayScope
internal interface MeshGatewayComponent {
    fun inject(meshGateway: MeshGateway)
}
