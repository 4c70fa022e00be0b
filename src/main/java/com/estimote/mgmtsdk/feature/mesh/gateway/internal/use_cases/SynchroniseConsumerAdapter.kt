/*
 * Adapts a Kotlin function that takes a nullable value to an RxJava Consumer, passing each item on
 * unchanged.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

import io.reactivex.functions.Consumer

internal class SynchroniseConsumerAdapter<T>(private val function: (T?) -> Unit) : Consumer<T> {

    override fun accept(data: T?) = function(data)
}
