package com.estimote.repository_plugin

import io.reactivex.Single

/**
 * Collects the remote read, write and update functions and the new-data check; the getters are
 * internal, readable only inside this module.
 */
abstract class UpstreamBuilder<KEY, DATA_MODEL> {
    internal abstract fun getReader(): (KEY) -> Single<DATA_MODEL>
    abstract fun reader(reader: (KEY) -> Single<DATA_MODEL>)
    abstract fun writer(writer: (KEY, DATA_MODEL) -> Single<DATA_MODEL>)
    abstract fun updater(updater: (KEY, DATA_MODEL) -> Single<DATA_MODEL>)
    abstract fun hasNewDataChecker(hasNewDataChecker: (KEY) -> Single<Boolean>)

    internal abstract fun getWriter(): (KEY, DATA_MODEL) -> Single<DATA_MODEL>
    internal abstract fun getUpdater(): (KEY, DATA_MODEL) -> Single<DATA_MODEL>
    internal abstract fun getHasNewDataChecker(): (KEY) -> Single<Boolean>
}
