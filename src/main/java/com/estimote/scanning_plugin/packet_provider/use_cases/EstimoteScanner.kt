/*
 * Runs a scan configured by the given settings and delivers each found result through an RxJava
 * Observable.
 */
package com.estimote.scanning_plugin.packet_provider.use_cases

import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.settings.EstimoteScanSettings

import io.reactivex.Observable

interface EstimoteScanner {
    fun scan(scanSettings: EstimoteScanSettings): Observable<EstimoteScanResult>
}
