/*
 * Stores the read, write, update and new-data-check callbacks for the remote side, which are set
 * through a builder block and returned unchanged by the getters.
 */
package com.estimote.repository_plugin

import io.reactivex.Single

internal class SimpleUpstreamBuilder<KEY, DATA_MODEL> : UpstreamBuilder<KEY, DATA_MODEL>() {
    /**
     * An unset read, write or update callback returns a Single that fails with a "not configured"
     * Throwable, so a missing setup shows up as an error when the Single is subscribed to.
     */
    private var reader: (KEY) -> Single<DATA_MODEL> = { Single.error(Throwable("Unable to fetch data - upstream not configured.")) }
    private var writer: (KEY, DATA_MODEL) -> Single<DATA_MODEL> = { _, _ -> Single.error(Throwable("Unable to write data - upstream not configured.")) }
    private var updater: (KEY, DATA_MODEL) -> Single<DATA_MODEL> = { _, _ -> Single.error(Throwable("Unable to update data - upstream not configured.")) }
    /**
     * With no checker set, every key reports false, meaning no new data.
     */
    private var hasNewDataChecker: (KEY) -> Single<Boolean> = { Single.just(false) }

    override fun reader(reader: (KEY) -> Single<DATA_MODEL>) {
        this.reader = reader
    }

    override fun writer(writer: (KEY, DATA_MODEL) -> Single<DATA_MODEL>) {
        this.writer = writer
    }

    override fun updater(updater: (KEY, DATA_MODEL) -> Single<DATA_MODEL>) {
        this.updater = updater
    }

    override fun hasNewDataChecker(hasNewDataChecker: (KEY) -> Single<Boolean>) {
        this.hasNewDataChecker = hasNewDataChecker
    }

    override fun getReader(): (KEY) -> Single<DATA_MODEL> {
        return reader
    }

    override fun getWriter(): (KEY, DATA_MODEL) -> Single<DATA_MODEL> {
        return writer
    }

    override fun getUpdater(): (KEY, DATA_MODEL) -> Single<DATA_MODEL> {
        return updater
    }

    override fun getHasNewDataChecker(): (KEY) -> Single<Boolean> {
        return hasNewDataChecker
    }
}
