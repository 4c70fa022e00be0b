/*
 * DSL receiver for buildRepository: withDownstream and withUpstream configure each side through
 * lambdas with receivers, and internal getters return the configured builders.
 */
package com.estimote.repository_plugin

abstract class RepositoryBuilder<KEY, DATA_MODEL> {
    abstract fun withDownstream(init: DownstreamBuilder<KEY, DATA_MODEL>.() -> Unit): RepositoryBuilder<KEY, DATA_MODEL>
    abstract fun withUpstream(init: UpstreamBuilder<KEY, DATA_MODEL>.() -> Unit) : RepositoryBuilder<KEY, DATA_MODEL>

    internal abstract fun getDownstream(): DownstreamBuilder<KEY, DATA_MODEL>
    internal abstract fun getUpstream(): UpstreamBuilder<KEY, DATA_MODEL>
}
