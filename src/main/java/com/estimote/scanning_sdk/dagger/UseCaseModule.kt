/*
 * Wires the scanning SDK's objects together for Dagger. One timer feeds an RSSI smoother cache
 * factory, and that factory gives a fresh smoother cache to each packet-type scan use case. Each
 * scan use case is built from the injected EstimoteScanner, a newly created recognizer and parser
 * for its packet format, and its cache; some also take the injected AntennaBiasCorrection. Every
 * provider carries the SDK scope annotation, so within one component each object is built once on
 * first request and then reused: the timer and factory are shared, but no two use cases share a
 * cache. The full telemetry use case stands apart and depends only on the scoped telemetry merger.
 */
package com.estimote.scanning_sdk.dagger

import android.annotation.TargetApi

import com.estimote.scanning_sdk.packet_provider.antenna_bias.AntennaBiasCorrection
import com.estimote.scanning_sdk.packet_provider.parsers.EddystoneUidParser
import com.estimote.scanning_sdk.packet_provider.parsers.EstimoteConnectivityParser
import com.estimote.scanning_sdk.packet_provider.parsers.EstimoteLocationV1Parser
import com.estimote.scanning_sdk.packet_provider.parsers.EstimoteMeshParser
import com.estimote.scanning_sdk.packet_provider.parsers.EstimoteMirrorParser
import com.estimote.scanning_sdk.packet_provider.parsers.EstimoteNearableParser
import com.estimote.scanning_sdk.packet_provider.parsers.EstimoteTelemetryAV0Parser
import com.estimote.scanning_sdk.packet_provider.parsers.EstimoteTelemetryAV1Parser
import com.estimote.scanning_sdk.packet_provider.parsers.EstimoteTelemetryAV2Parser
import com.estimote.scanning_sdk.packet_provider.parsers.EstimoteTelemetryBV0Parser
import com.estimote.scanning_sdk.packet_provider.parsers.EstimoteTelemetryBV1Parser
import com.estimote.scanning_sdk.packet_provider.parsers.EstimoteUwbParser
import com.estimote.scanning_sdk.packet_provider.parsers.IBeaconParser
import com.estimote.scanning_sdk.packet_provider.recognizers.EddystoneUidRecognizer
import com.estimote.scanning_sdk.packet_provider.recognizers.EstimoteConnectivityRecognizer
import com.estimote.scanning_sdk.packet_provider.recognizers.EstimoteLocationV1Recognizer
import com.estimote.scanning_sdk.packet_provider.recognizers.EstimoteMeshRecognizer
import com.estimote.scanning_sdk.packet_provider.recognizers.EstimoteMirrorRecognizer
import com.estimote.scanning_sdk.packet_provider.recognizers.EstimoteNearableRecognizer
import com.estimote.scanning_sdk.packet_provider.recognizers.EstimoteTelemetryAV0Recognizer
import com.estimote.scanning_sdk.packet_provider.recognizers.EstimoteTelemetryAV1Recognizer
import com.estimote.scanning_sdk.packet_provider.recognizers.EstimoteTelemetryAV2Recognizer
import com.estimote.scanning_sdk.packet_provider.recognizers.EstimoteTelemetryBV0Recognizer
import com.estimote.scanning_sdk.packet_provider.recognizers.EstimoteTelemetryBV1Recognizer
import com.estimote.scanning_sdk.packet_provider.recognizers.EstimoteTelemetryBV2Recognizer
import com.estimote.scanning_sdk.packet_provider.recognizers.EstimoteUwbRecognizer
import com.estimote.scanning_sdk.packet_provider.recognizers.IBeaconRecognizer
import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.AndroidTimer
import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.RssiSmootherExpirationCacheFactory
import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.Timer
import com.estimote.scanning_sdk.packet_provider.telemetry_merger.RxTelemetryMerger
import com.estimote.scanning_sdk.packet_provider.telemetry_merger.TelemetryMerger
import com.estimote.scanning_sdk.packet_provider.use_cases.EddystoneUidScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteConnectivityScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteLocationScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteMeshScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteMirrorScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteNearableScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanner
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteTelemetryAV0ScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteTelemetryAV1ScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteTelemetryAV2ScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteTelemetryBV0ScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteTelemetryBV1ScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteTelemetryBV2ScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteTelemetryFullScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteUwbScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.IBeaconScanUseCase

import dagger.Module
import dagger.Provides

/**
 * The API level annotation only tells lint that the code here may use API 21 calls; it adds no
 * runtime check of the device's version.
 */
@TargetApi(21)
@Module
class UseCaseModule {

    /**
     * Scoped, so a single AndroidTimer exists per component, and every consumer of Timer,
     * including the cache factory below, gets that same instance; changing the implementation here
     * changes the timing of every smoother cache the factory makes.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideTimer(): Timer = AndroidTimer()

    /**
     * Dagger fills the timer parameter from provideTimer, and because the factory is scoped too,
     * every create() call in the use case providers below draws on that one timer.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideRssiExpirationCacheFactory(timer: Timer): RssiSmootherExpirationCacheFactory =
        RssiSmootherExpirationCacheFactory(timer)

    /**
     * Scoped, so the one merger instance is reused; in this module its only consumer is the full
     * telemetry use case provider at the end.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideTelemetryMerger(): TelemetryMerger = RxTelemetryMerger()

    /**
     * Arguments go in the order scanner, recognizer, parser, smoother cache, correction. Because
     * this provider is scoped, create() runs once per component for iBeacon, giving it a cache
     * instance that no other use case receives. The scanner and antenna bias correction are
     * resolved by Dagger from the component's graph.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideIBeaconScanUseCase(
        estimoteScanner: EstimoteScanner,
        rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory,
        antennaBiasCorrection: AntennaBiasCorrection
    ): IBeaconScanUseCase = IBeaconScanUseCase(
        estimoteScanner,
        IBeaconRecognizer(),
        IBeaconParser(),
        rssiSmootherExpirationCacheFactory.create(),
        antennaBiasCorrection
    )

    /**
     * Built like the iBeacon use case but with no AntennaBiasCorrection argument; only the
     * iBeacon, location and mirror use cases in this module receive it.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideEddystoneUidScanUseCase(
        estimoteScanner: EstimoteScanner,
        rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory
    ): EddystoneUidScanUseCase =
        EddystoneUidScanUseCase(
            estimoteScanner,
            EddystoneUidRecognizer(),
            EddystoneUidParser(),
            rssiSmootherExpirationCacheFactory.create()
        )

    /**
     * The location use case is paired with the V1 recognizer and parser, and is one of the three
     * providers that pass antenna bias correction through.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteLocationScanUseCase(
        estimoteScanner: EstimoteScanner,
        rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory,
        antennaBiasCorrection: AntennaBiasCorrection
    ): EstimoteLocationScanUseCase = EstimoteLocationScanUseCase(
        estimoteScanner,
        EstimoteLocationV1Recognizer(),
        EstimoteLocationV1Parser(),
        rssiSmootherExpirationCacheFactory.create(),
        antennaBiasCorrection
    )

    /**
     * Mesh packets get their own recognizer, parser and cache, with no bias correction; the
     * recognizer and parser are constructed here, not injected, so changing either means editing
     * this call.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteMeshScanUseCase(
        estimoteScanner: EstimoteScanner,
        rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory
    ): EstimoteMeshScanUseCase = EstimoteMeshScanUseCase(
        estimoteScanner,
        EstimoteMeshRecognizer(),
        EstimoteMeshParser(),
        rssiSmootherExpirationCacheFactory.create()
    )

    /**
     * Same shape as the mesh provider: scanner, connectivity recognizer and parser, and a cache
     * from create() that is distinct from every other use case's cache.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteConnectivityScanUseCase(
        estimoteScanner: EstimoteScanner,
        rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory
    ): EstimoteConnectivityScanUseCase = EstimoteConnectivityScanUseCase(
        estimoteScanner,
        EstimoteConnectivityRecognizer(),
        EstimoteConnectivityParser(),
        rssiSmootherExpirationCacheFactory.create()
    )

    /**
     * Nearable use case, wired the same way without bias correction; scoping means the recognizer
     * and parser made here live as long as the component.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteNearableScanUseCase(
        estimoteScanner: EstimoteScanner,
        rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory
    ): EstimoteNearableScanUseCase = EstimoteNearableScanUseCase(
        estimoteScanner,
        EstimoteNearableRecognizer(),
        EstimoteNearableParser(),
        rssiSmootherExpirationCacheFactory.create()
    )

    /**
     * UWB packets follow the same pattern: scanner, matching recognizer and parser, fresh smoother
     * cache.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteUwbScanUseCase(
        estimoteScanner: EstimoteScanner,
        rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory
    ): EstimoteUwbScanUseCase = EstimoteUwbScanUseCase(
        estimoteScanner,
        EstimoteUwbRecognizer(),
        EstimoteUwbParser(),
        rssiSmootherExpirationCacheFactory.create()
    )

    /**
     * The mirror use case is the third that receives antenna bias correction, passed last after
     * the smoother cache, as in the iBeacon and location providers.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteMirrorScanUseCase(
        estimoteScanner: EstimoteScanner,
        rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory,
        antennaBiasCorrection: AntennaBiasCorrection
    ): EstimoteMirrorScanUseCase = EstimoteMirrorScanUseCase(
        estimoteScanner,
        EstimoteMirrorRecognizer(),
        EstimoteMirrorParser(),
        rssiSmootherExpirationCacheFactory.create(),
        antennaBiasCorrection
    )

    /**
     * The telemetry providers that follow each cover one A or B variant with version 0, 1 or 2.
     * Each creates a recognizer for that variant and its own cache, so smoothing state is held per
     * variant and never shared between them.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteTelemetryAV0ScanUseCase(
        estimoteScanner: EstimoteScanner,
        rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory
    ): EstimoteTelemetryAV0ScanUseCase = EstimoteTelemetryAV0ScanUseCase(
        estimoteScanner,
        EstimoteTelemetryAV0Recognizer(),
        EstimoteTelemetryAV0Parser(),
        rssiSmootherExpirationCacheFactory.create()
    )

    /**
     * Telemetry A version 1, with the matching recognizer and parser and its own cache from the
     * factory.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteTelemetryAV1ScanUseCase(
        estimoteScanner: EstimoteScanner,
        rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory
    ): EstimoteTelemetryAV1ScanUseCase = EstimoteTelemetryAV1ScanUseCase(
        estimoteScanner,
        EstimoteTelemetryAV1Recognizer(),
        EstimoteTelemetryAV1Parser(),
        rssiSmootherExpirationCacheFactory.create()
    )

    /**
     * Telemetry A version 2, wired the same way as the other A variants.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteTelemetryAV2ScanUseCase(
        estimoteScanner: EstimoteScanner,
        rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory
    ): EstimoteTelemetryAV2ScanUseCase = EstimoteTelemetryAV2ScanUseCase(
        estimoteScanner,
        EstimoteTelemetryAV2Recognizer(),
        EstimoteTelemetryAV2Parser(),
        rssiSmootherExpirationCacheFactory.create()
    )

    /**
     * Telemetry B version 0, with the matching recognizer and parser and a separate cache.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteTelemetryBV0ScanUseCase(
        estimoteScanner: EstimoteScanner,
        rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory
    ): EstimoteTelemetryBV0ScanUseCase = EstimoteTelemetryBV0ScanUseCase(
        estimoteScanner,
        EstimoteTelemetryBV0Recognizer(),
        EstimoteTelemetryBV0Parser(),
        rssiSmootherExpirationCacheFactory.create()
    )

    /**
     * Telemetry B version 1, with the matching recognizer and parser.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteTelemetryBV1ScanUseCase(
        estimoteScanner: EstimoteScanner,
        rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory
    ): EstimoteTelemetryBV1ScanUseCase = EstimoteTelemetryBV1ScanUseCase(
        estimoteScanner,
        EstimoteTelemetryBV1Recognizer(),
        EstimoteTelemetryBV1Parser(),
        rssiSmootherExpirationCacheFactory.create()
    )

    /**
     * Telemetry B version 2 uses the BV2 recognizer and, like every use case here, gets a cache
     * instance of its own.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteTelemetryBV2ScanUseCase(
        estimoteScanner: EstimoteScanner,
        rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory
    ): EstimoteTelemetryBV2ScanUseCase = EstimoteTelemetryBV2ScanUseCase(
        estimoteScanner,
        EstimoteTelemetryBV2Recognizer(),
        EstimoteTelemetryBV1Parser(),
        rssiSmootherExpirationCacheFactory.create()
    )

    /**
     * Takes no scanner and no smoother cache, only the scoped merger, so its output depends
     * entirely on what that merger produces. Dagger binds by return type, so this provider's name
     * differing from the class name has no effect on injection.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteTelemetryFullUseCase(
        telemetryMerger: TelemetryMerger
    ): EstimoteTelemetryFullScanUseCase = EstimoteTelemetryFullScanUseCase(telemetryMerger)
}
