/*
 * Scanner whose every scan ignores the settings and emits an IllegalStateException carrying the
 * given rationale, so subscribers get an error instead of results.
 */
package com.estimote.scanning_plugin.packet_provider.scanner

import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanner
import com.estimote.scanning_plugin.settings.EstimoteScanSettings

import io.reactivex.Observable

class AlwaysErrorEstimoteScaner(private val rationale: String) : EstimoteScanner {
    override fun scan(scanSettings: EstimoteScanSettings): Observable<EstimoteScanResult> {
        return Observable.error(IllegalStateException(rationale))
    }
}
