/*
 * Adapts a lambda into a use case handler, and each stop() call runs it.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

internal class SimpleUseCaseExecutionHandler(private val onStopAction: () -> Unit) : GatewayUseCase.UseCaseExecutionHandler {

  override fun stop() {
    onStopAction.invoke()
  }

}
