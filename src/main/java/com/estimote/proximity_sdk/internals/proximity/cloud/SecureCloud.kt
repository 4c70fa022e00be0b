package com.estimote.proximity_sdk.internals.proximity.cloud

import io.reactivex.Single

/**
 * Resolves the payload of a secure packet, through the cloud, into what it stands for.
 */
internal fun interface SecureCloud<T> {
  fun resolve(payload: ByteArray): Single<T>
}
