package com.estimote.proximity_sdk.internals.proximity

import com.estimote.proximity_sdk.api.ProximityObserver
import io.reactivex.disposables.Disposable

/**
 * Stopping disposes the observation's subscription, which stops its scans.
 */
internal class RxHandler(private val disposable: Disposable) : ProximityObserver.Handler {

  override fun stop() {
    disposable.dispose()
  }
}
