/*
 * Runs the caller's DSL block on a new SimpleRepositoryBuilder. It then takes each configured
 * function from both sides and passes them to DefaultRepository in constructor order, upstream
 * first.
 */
@file:JvmName("RepositoryKt")

package com.estimote.repository_plugin

fun <KEY, DATA_MODEL> buildRepository(init: RepositoryBuilder<KEY, DATA_MODEL>.() -> Unit) : Repository<KEY, DATA_MODEL> {
    val builder = SimpleRepositoryBuilder<KEY, DATA_MODEL>()
    builder.init()

    val upstream = builder.getUpstream()
    val downstream = builder.getDownstream()
    return DefaultRepository(
            upstream.getReader(),
            upstream.getWriter(),
            upstream.getUpdater(),
            upstream.getHasNewDataChecker(),
            downstream.getReader(),
            downstream.getWriter(),
            downstream.getUpdater())
}
