/*
 * Dagger scope: bindings marked with it are created once per component.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger

import javax.inject.Scope

import kotlin.annotation.AnnotationRetention

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class MeshGatewayScope
