/*
 * Holds the read, write and update callbacks for the local side, which are set through a builder
 * block and returned unchanged by the getters. Any callback that is never set keeps a no-op
 * default.
 */
package com.estimote.repository_plugin

import io.reactivex.Completable
import io.reactivex.Maybe

internal class SimpleDownstreamBuilder<KEY, DATA_MODEL> : DownstreamBuilder<KEY, DATA_MODEL>() {
    /**
     * Until replaced, reading gives an empty Maybe, and writing or updating completes at once
     * without storing anything.
     */
    private var reader: (KEY) -> Maybe<DATA_MODEL> = { Maybe.empty() }
    private var writer: (KEY, DATA_MODEL) -> Completable = { _, _ -> Completable.complete() }
    private var updater: (KEY, DATA_MODEL) -> Completable = { _, _ -> Completable.complete() }

    override fun reader(reader: (KEY) -> Maybe<DATA_MODEL>) {
        this.reader = reader
    }

    override fun writer(writer: (KEY, DATA_MODEL) -> Completable) {
        this.writer = writer
    }

    override fun updater(updater: (KEY, DATA_MODEL) -> Completable) {
        this.updater = updater
    }

    override fun getReader(): (KEY) -> Maybe<DATA_MODEL> {
        return reader
    }

    override fun getWriter(): (KEY, DATA_MODEL) -> Completable {
        return writer
    }

    override fun getUpdater(): (KEY, DATA_MODEL) -> Completable {
        return updater
    }
}
