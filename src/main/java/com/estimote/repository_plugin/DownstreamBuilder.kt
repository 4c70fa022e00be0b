/*
 * Abstract DSL receiver for the downstream side. Public setters take the reader, writer and
 * updater functions, and internal getters let buildRepository pass them to DefaultRepository.
 */
package com.estimote.repository_plugin

import io.reactivex.Completable
import io.reactivex.Maybe

abstract class DownstreamBuilder<KEY, DATA_MODEL> {
    internal abstract fun getReader(): (KEY) -> Maybe<DATA_MODEL>
    abstract fun reader(reader: (KEY) -> Maybe<DATA_MODEL>)
    abstract fun writer(writer: (KEY, DATA_MODEL) -> Completable)
    abstract fun updater(writer: (KEY, DATA_MODEL) -> Completable)

    internal abstract fun getWriter(): (KEY, DATA_MODEL) -> Completable
    internal abstract fun getUpdater(): (KEY, DATA_MODEL) -> Completable
}
