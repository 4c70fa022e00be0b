/*
 * Adapts a plain Kotlin function to an RxJava Action, calling it on each run.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

import io.reactivex.functions.Action

internal class SynchroniseActionAdapter(private val function: () -> Unit): Action {

    override fun run() {
        function()
    }
}
