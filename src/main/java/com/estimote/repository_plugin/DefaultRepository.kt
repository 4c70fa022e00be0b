/*
 * Joins an upstream and a downstream store, each given as functions returning Rx types, into one
 * Repository. get asks the upstream whether it has new data and picks which store to read first.
 * add and update write to the upstream first, then copy the result to the downstream. The private
 * helpers only add error logging. The Single extensions chain the fallbacks, so each read path
 * tries the other store when it fails.
 */
package com.estimote.repository_plugin

import com.wafel.skald.api.SkaldLogger
import com.wafel.skald.api.createLogger
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal class DefaultRepository<KEY, DATA_MODEL>(
        private val upstreamRead: (KEY) -> Single<DATA_MODEL>,
        private val upstreamWrite: (KEY, DATA_MODEL) -> Single<DATA_MODEL>,
        private val upstreamUpdate: (KEY, DATA_MODEL) -> Single<DATA_MODEL>,
        private val upstreamHasNewData: (KEY) -> Single<Boolean>,
        private val downstreamRead: (KEY) -> Maybe<DATA_MODEL>,
        private val downstreamWrite: (KEY, DATA_MODEL) -> Completable,
        private val downstreamUpdate: (KEY, DATA_MODEL) -> Completable
)  : Repository<KEY, DATA_MODEL> {
    private val logger: SkaldLogger = createLogger(DefaultRepository::class.java)

    override fun get(key: KEY): Single<DATA_MODEL> =
            checkIfUpstreamHasNewData(key)
                    // If the check fails, try the downstream first
                    .onErrorReturn { false }
                    .flatMap {
                        // True: fetch from upstream and write it downstream. An error in either
                        // the fetch or the write falls back to a downstream read, so a failed
                        // write returns the stored copy, not the fetched one.
                        if (it) {
                            fetchDataFromUpstream(key).thenWriteItToDownstream(key).onErrorReadDataFromDownstream(key)
                        } else {
                            // False: read the downstream. An empty Maybe turns into a
                            // NoSuchElementException through toSingle, which triggers the upstream
                            // fetch and write, so a missing entry is filled on the first get.
                            readDataFromDownstream(key).onErrorFetchDataFromUpstream(key)
                        }
                    }

    /**
     * No fallback here: an upstream or downstream failure fails the whole Single. The downstream
     * stores what the upstream returned, not the input.
     */
    override fun add(key: KEY, data: DATA_MODEL): Single<DATA_MODEL> =
            upstreamWrite(key, data)
                .flatMap { createdData -> downstreamWrite(key, createdData).toSingleDefault(createdData) }

    /**
     * Unlike add, an upstream failure is logged and swallowed, and the input data is written
     * downstream and returned. The result fails only if downstreamUpdate fails.
     */
    override fun update(key: KEY, data: DATA_MODEL): Single<DATA_MODEL> =
            upstreamUpdate(key, data)
                    .doOnError { logger.error("Unable to update $data model in upstream; cause: $it") }
                    .onErrorReturn { data }
                    .flatMap { updateData -> downstreamUpdate(key, updateData).toSingleDefault(updateData) }

    private fun readDataFromDownstream(key: KEY): Single<DATA_MODEL> =
            downstreamRead(key).toSingle()
                    .doOnError {
                        logger.error("Unable to read data from the downstream; cause: $it")
                    }

    private fun checkIfUpstreamHasNewData(key: KEY) =
            upstreamHasNewData(key)
                    .doOnError {
                        logger.error("Unable to check if upstream has a new data; cause: $it")
                    }

    private fun fetchDataFromUpstream(key: KEY) =
            upstreamRead(key)
                    .doOnError {
                        logger.error("Unable to fetch data from the upstream; cause: $it")
                    }

    /**
     * The write error is logged but not swallowed. toSingleDefault emits the fetched data only
     * after the write completes.
     */
    private fun Single<DATA_MODEL>.thenWriteItToDownstream(key: KEY): Single<DATA_MODEL> = flatMap { data ->
        downstreamWrite(key, data)
                .doOnError { logger.debug("Unable to write data to the downstream; cause: $it") }
                .toSingleDefault(data)
    }

    private fun Single<DATA_MODEL>.onErrorReadDataFromDownstream(key: KEY): Single<DATA_MODEL> =
            onErrorResumeNext(Function<Throwable, SingleSource<out DATA_MODEL>> { readDataFromDownstream(key) })

    private fun Single<DATA_MODEL>.onErrorFetchDataFromUpstream(key: KEY): Single<DATA_MODEL> =
            onErrorResumeNext(Function<Throwable, SingleSource<out DATA_MODEL>> { fetchDataFromUpstream(key).thenWriteItToDownstream(key) })
}
