package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

/**
 * execute starts the work, and stop on the returned handler ends it.
 */
internal interface GatewayUseCase {
    interface UseCaseExecutionHandler {
        fun stop()  //stops running MeshGateway UseCase till it gets executed again
    }

    fun execute(): UseCaseExecutionHandler
}
