/*
 * Collects the upstream and downstream configuration for a repository. Each with-call builds a
 * fresh simple builder, runs the caller's block on it, stores it and returns this builder, so the
 * calls can be chained.
 */
package com.estimote.repository_plugin

internal class SimpleRepositoryBuilder<KEY, DATA_MODEL> : RepositoryBuilder<KEY, DATA_MODEL>() {

    /**
     * With these defaults, the getters still return builders holding default callbacks when a
     * with-call is skipped.
     */
    private var upstreamBuilder: UpstreamBuilder<KEY, DATA_MODEL> = SimpleUpstreamBuilder()
    private var downstreamBuilder: DownstreamBuilder<KEY, DATA_MODEL> = SimpleDownstreamBuilder()

    override fun withUpstream(init: UpstreamBuilder<KEY, DATA_MODEL>.() -> Unit): RepositoryBuilder<KEY, DATA_MODEL> {
        // A second withUpstream call replaces the first one's builder rather than merging into it,
        // so earlier settings are dropped.
        val _upstreamBuilder = SimpleUpstreamBuilder<KEY, DATA_MODEL>()
        _upstreamBuilder.init()
        upstreamBuilder = _upstreamBuilder

        return this
    }

    override fun withDownstream(init: DownstreamBuilder<KEY, DATA_MODEL>.() -> Unit): RepositoryBuilder<KEY, DATA_MODEL> {
        val _downstreamBuilder = SimpleDownstreamBuilder<KEY, DATA_MODEL>()
        _downstreamBuilder.init()
        downstreamBuilder = _downstreamBuilder

        return this
    }

    override fun getUpstream(): UpstreamBuilder<KEY, DATA_MODEL> {
        return upstreamBuilder
    }

    override fun getDownstream(): DownstreamBuilder<KEY, DATA_MODEL> {
        return downstreamBuilder
    }
}
