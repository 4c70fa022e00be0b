/*
 * Builds the scanning use cases through Dagger, one provider method per advertisement packet type,
 * all cached under EstimoteScanningSdkScope so each is created once per scoped component. Nearly
 * every use case is assembled from the shared EstimoteScanner, a recognizer and a parser made
 * inline, and its own RSSI smoothing cache from the shared RssiSmootherExpirationCacheFactory.
 * That factory depends on the scoped Timer, so every cache draws on the same single timer. Three
 * use cases also receive AntennaBiasCorrection. The full telemetry use case is the exception: it
 * takes only the TelemetryMerger.
 */
package com.estimote.scanning_plugin.dagger

import android.annotation.TargetApi
import android.os.Build

import com.estimote.scanning_plugin.packet_provider.antenna_bias.AntennaBiasCorrection
import com.estimote.scanning_plugin.packet_provider.parsers.EddystoneUidParser
import com.estimote.scanning_plugin.packet_provider.parsers.EstimoteConnectivityIBeaconParser
import com.estimote.scanning_plugin.packet_provider.parsers.EstimoteConnectivityParser
import com.estimote.scanning_plugin.packet_provider.parsers.EstimoteLocationV1Parser
import com.estimote.scanning_plugin.packet_provider.parsers.EstimoteMeshParser
import com.estimote.scanning_plugin.packet_provider.parsers.EstimoteMirrorParser
import com.estimote.scanning_plugin.packet_provider.parsers.EstimoteNearableParser
import com.estimote.scanning_plugin.packet_provider.parsers.EstimoteRemoteLocationParser
import com.estimote.scanning_plugin.packet_provider.parsers.EstimoteRescueParser
import com.estimote.scanning_plugin.packet_provider.parsers.EstimoteSecureParser
import com.estimote.scanning_plugin.packet_provider.parsers.EstimoteTelemetryAV0Parser
import com.estimote.scanning_plugin.packet_provider.parsers.EstimoteTelemetryAV1Parser
import com.estimote.scanning_plugin.packet_provider.parsers.EstimoteTelemetryAV2Parser
import com.estimote.scanning_plugin.packet_provider.parsers.EstimoteTelemetryBV0Parser
import com.estimote.scanning_plugin.packet_provider.parsers.EstimoteTelemetryBV1Parser
import com.estimote.scanning_plugin.packet_provider.parsers.EstimoteUwbParser
import com.estimote.scanning_plugin.packet_provider.parsers.IBeaconParser
import com.estimote.scanning_plugin.packet_provider.recognizers.EddystoneUidRecognizer
import com.estimote.scanning_plugin.packet_provider.recognizers.EstimoteConnectivityIBeaconRecognizer
import com.estimote.scanning_plugin.packet_provider.recognizers.EstimoteConnectivityRecognizer
import com.estimote.scanning_plugin.packet_provider.recognizers.EstimoteLocationV1Recognizer
import com.estimote.scanning_plugin.packet_provider.recognizers.EstimoteMeshRecognizer
import com.estimote.scanning_plugin.packet_provider.recognizers.EstimoteMirrorRecognizer
import com.estimote.scanning_plugin.packet_provider.recognizers.EstimoteNearableRecognizer
import com.estimote.scanning_plugin.packet_provider.recognizers.EstimoteRemoteLocationRecognizer
import com.estimote.scanning_plugin.packet_provider.recognizers.EstimoteRescueRecognizer
import com.estimote.scanning_plugin.packet_provider.recognizers.EstimoteSecureRecognizer
import com.estimote.scanning_plugin.packet_provider.recognizers.EstimoteTelemetryAV0Recognizer
import com.estimote.scanning_plugin.packet_provider.recognizers.EstimoteTelemetryAV1Recognizer
import com.estimote.scanning_plugin.packet_provider.recognizers.EstimoteTelemetryAV2Recognizer
import com.estimote.scanning_plugin.packet_provider.recognizers.EstimoteTelemetryBV0Recognizer
import com.estimote.scanning_plugin.packet_provider.recognizers.EstimoteTelemetryBV1Recognizer
import com.estimote.scanning_plugin.packet_provider.recognizers.EstimoteTelemetryBV2Recognizer
import com.estimote.scanning_plugin.packet_provider.recognizers.EstimoteUwbRecognizer
import com.estimote.scanning_plugin.packet_provider.recognizers.IBeaconRecognizer
import com.estimote.scanning_plugin.packet_provider.rssi_smoothers.AndroidTimer
import com.estimote.scanning_plugin.packet_provider.rssi_smoothers.RssiSmootherExpirationCacheFactory
import com.estimote.scanning_plugin.packet_provider.rssi_smoothers.Timer
import com.estimote.scanning_plugin.packet_provider.telemetry_merger.RxTelemetryMerger
import com.estimote.scanning_plugin.packet_provider.telemetry_merger.TelemetryMerger
import com.estimote.scanning_plugin.packet_provider.use_cases.EddystoneUidScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteConnectivityIBeaconScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteConnectivityScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteLocationScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteMeshScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteMirrorScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteNearableScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteRemoteLocationScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteRescueScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanner
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteSecureScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteTelemetryAV0ScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteTelemetryAV1ScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteTelemetryAV2ScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteTelemetryBV0ScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteTelemetryBV1ScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteTelemetryBV2ScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteTelemetryFullScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteUwbScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.IBeaconScanUseCase

import dagger.Module
import dagger.Provides

/**
 * TargetApi only silences lint warnings about API 21 calls in this class and adds no runtime
 * version check, so callers must avoid building this graph on older devices. EstimoteScanner and
 * AntennaBiasCorrection are parameters here, not bindings, so the component must get them from
 * elsewhere or Dagger will fail at compile time.
 */
@Module
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class UseCaseModule {

    /**
     * The return type is declared as Timer, not AndroidTimer, so Dagger binds the interface. Any
     * provider that asks for Timer, such as the cache factory below, gets this one scoped
     * instance.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideTimer(): Timer = AndroidTimer()

    /**
     * With no declared return type, the binding is the concrete
     * RssiSmootherExpirationCacheFactory. Because it is scoped, every use-case provider in this
     * module gets the same factory object, and therefore the same timer. Only the caches made from
     * it are per use case.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideRssiExpirationCacheFactory(timer: Timer)
            = RssiSmootherExpirationCacheFactory(timer)

    /**
     * Binds the TelemetryMerger interface to RxTelemetryMerger. Scoping matters because the full
     * telemetry use case relies on this one merger, so a second instance would not see data passed
     * to the first.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideTelemetryMerger(): TelemetryMerger = RxTelemetryMerger()

    /**
     * Unlike most providers here, this one also passes AntennaBiasCorrection, making it one of the
     * three use cases that receive it. The recognizer and parser are built with plain
     * constructors, not injected, so they cannot be swapped through the graph. The return type is
     * inferred as IBeaconScanUseCase, so consumers must request that concrete class.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideIBeaconScanUseCase(
            estimoteScanner: EstimoteScanner,
            rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory,
            antennaBiasCorrection: AntennaBiasCorrection
    ) = IBeaconScanUseCase(
            estimoteScanner,
            IBeaconRecognizer(),
            IBeaconParser(),
            rssiSmootherExpirationCacheFactory.create(),
            antennaBiasCorrection
    )

    /**
     * Same pattern without bias correction: the scanner, a fresh recognizer and parser, and the
     * result of one create() call on the shared factory, made once because the provider is scoped.
     * The constructor argument order must match EddystoneUidScanUseCase's parameter list.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideEddystoneUidScanUseCase(
            estimoteScanner: EstimoteScanner,
            rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory
    ) = EddystoneUidScanUseCase(
            estimoteScanner,
            EddystoneUidRecognizer(),
            EddystoneUidParser(),
            rssiSmootherExpirationCacheFactory.create()
    )

    /**
     * One of the three providers that pass AntennaBiasCorrection. It pairs the V1 location
     * recognizer and parser under EstimoteLocationScanUseCase, so handling another location packet
     * version means changing these two constructors.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteLocationScanUseCase(
            estimoteScanner: EstimoteScanner,
            rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory,
            antennaBiasCorrection: AntennaBiasCorrection
    ) = EstimoteLocationScanUseCase(
            estimoteScanner,
            EstimoteLocationV1Recognizer(),
            EstimoteLocationV1Parser(),
            rssiSmootherExpirationCacheFactory.create(),
            antennaBiasCorrection
    )

    /**
     * Mesh packets get no bias correction. Their smoothing cache is a separate create() call, so
     * it is not the one held by any other use case in this module.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteMeshScanUseCase(
            estimoteScanner: EstimoteScanner,
            rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory
    ) = EstimoteMeshScanUseCase(
            estimoteScanner,
            EstimoteMeshRecognizer(),
            EstimoteMeshParser(),
            rssiSmootherExpirationCacheFactory.create()
    )

    /**
     * Built like the mesh provider. The connectivity recognizer and parser are separate from the
     * connectivity-iBeacon pair provided further down.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteConnectivityScanUseCase(
            estimoteScanner: EstimoteScanner,
            rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory
    ) = EstimoteConnectivityScanUseCase(
            estimoteScanner,
            EstimoteConnectivityRecognizer(),
            EstimoteConnectivityParser(),
            rssiSmootherExpirationCacheFactory.create()
    )

    /**
     * Rescue use case, built with the common scanner, recognizer, parser and cache inputs and no
     * bias correction.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteRescueScanUseCase(
            estimoteScanner: EstimoteScanner,
            rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory
    ) = EstimoteRescueScanUseCase(
            estimoteScanner,
            EstimoteRescueRecognizer(),
            EstimoteRescueParser(),
            rssiSmootherExpirationCacheFactory.create()
    )

    /**
     * Nearable use case. Its recognizer and parser are constructed here on each call, but the
     * scope means that happens at most once per component.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteNearableScanUseCase(
            estimoteScanner: EstimoteScanner,
            rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory
    ) = EstimoteNearableScanUseCase(
            estimoteScanner,
            EstimoteNearableRecognizer(),
            EstimoteNearableParser(),
            rssiSmootherExpirationCacheFactory.create()
    )

    /**
     * Built the same way as the other unbiased providers. The blank line inside the parameter list
     * has no effect on the generated binding.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteUwbScanUseCase(

            estimoteScanner: EstimoteScanner,
            rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory
    ) = EstimoteUwbScanUseCase(
            estimoteScanner,
            EstimoteUwbRecognizer(),
            EstimoteUwbParser(),
            rssiSmootherExpirationCacheFactory.create()
    )

    /**
     * The third and last provider that passes AntennaBiasCorrection. The parameter order here,
     * with the cache fourth and the bias correction fifth, matches the iBeacon and location
     * providers.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteMirrorScanUseCase(
            estimoteScanner: EstimoteScanner,
            rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory,
            antennaBiasCorrection: AntennaBiasCorrection
    ) = EstimoteMirrorScanUseCase(
            estimoteScanner,
            EstimoteMirrorRecognizer(),
            EstimoteMirrorParser(),
            rssiSmootherExpirationCacheFactory.create(),
            antennaBiasCorrection
    )

    /**
     * Begins the telemetry providers. Each telemetry subtype (A or B, versions 0 to 2) has its own
     * use case, recognizer and cache. These are separate bindings from the full telemetry use case
     * below, which does not take any of them.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteTelemetryAV0ScanUseCase(
            estimoteScanner: EstimoteScanner,
            rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory
    ) = EstimoteTelemetryAV0ScanUseCase(
            estimoteScanner,
            EstimoteTelemetryAV0Recognizer(),
            EstimoteTelemetryAV0Parser(),
            rssiSmootherExpirationCacheFactory.create()
    )

    /**
     * Telemetry A version 1, built the same way as version 0 with its own recognizer, parser and
     * cache.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteTelemetryAV1ScanUseCase(
            estimoteScanner: EstimoteScanner,
            rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory
    ) = EstimoteTelemetryAV1ScanUseCase(
            estimoteScanner,
            EstimoteTelemetryAV1Recognizer(),
            EstimoteTelemetryAV1Parser(),
            rssiSmootherExpirationCacheFactory.create()
    )

    /**
     * Telemetry A version 2. Each version gets its own cache from a separate create() call, so
     * readings from different versions never go through the same smoother instance.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteTelemetryAV2ScanUseCase(
            estimoteScanner: EstimoteScanner,
            rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory
    ) = EstimoteTelemetryAV2ScanUseCase(
            estimoteScanner,
            EstimoteTelemetryAV2Recognizer(),
            EstimoteTelemetryAV2Parser(),
            rssiSmootherExpirationCacheFactory.create()
    )

    /**
     * Telemetry B version 0, built the same way as the A versions.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteTelemetryBV0ScanUseCase(
            estimoteScanner: EstimoteScanner,
            rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory
    ) = EstimoteTelemetryBV0ScanUseCase(
            estimoteScanner,
            EstimoteTelemetryBV0Recognizer(),
            EstimoteTelemetryBV0Parser(),
            rssiSmootherExpirationCacheFactory.create()
    )

    /**
     * Telemetry B version 1. The parser constructed here is the same class that the B version 2
     * provider also constructs.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteTelemetryBV1ScanUseCase(
            estimoteScanner: EstimoteScanner,
            rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory
    ) = EstimoteTelemetryBV1ScanUseCase(
            estimoteScanner,
            EstimoteTelemetryBV1Recognizer(),
            EstimoteTelemetryBV1Parser(),
            rssiSmootherExpirationCacheFactory.create()
    )

    /**
     * Telemetry B version 2, scoped like the others. It is built from the scanner, the BV2
     * recognizer, the parser constructed in its body and a cache from its own create() call.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteTelemetryBV2ScanUseCase(
            estimoteScanner: EstimoteScanner,
            rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory
    ) = EstimoteTelemetryBV2ScanUseCase(
            estimoteScanner,
            EstimoteTelemetryBV2Recognizer(),
            EstimoteTelemetryBV1Parser(),
            rssiSmootherExpirationCacheFactory.create()
    )

    /**
     * Takes no scanner, recognizer, parser or cache; its only dependency is the scoped
     * TelemetryMerger. Whatever it emits must therefore come through that merger and not from a
     * scan of its own.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteTelemetryFullUseCase(
            telemetryMerger: TelemetryMerger
    ) = EstimoteTelemetryFullScanUseCase(telemetryMerger)

    /**
     * Secure packet use case, built with the common four inputs and no antenna bias correction.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteSecureScanUseCase(
            estimoteScanner: EstimoteScanner,
            rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory
    ) = EstimoteSecureScanUseCase(
            estimoteScanner,
            EstimoteSecureRecognizer(),
            EstimoteSecureParser(),
            rssiSmootherExpirationCacheFactory.create()
    )

    /**
     * Connectivity packets sent in iBeacon form get their own recognizer and parser, separate from
     * EstimoteConnectivityScanUseCase, and their own cache from create().
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteConnectivityIBeaconScanUseCase(
            estimoteScanner: EstimoteScanner,
            rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory
    ) = EstimoteConnectivityIBeaconScanUseCase(
            estimoteScanner,
            EstimoteConnectivityIBeaconRecognizer(),
            EstimoteConnectivityIBeaconParser(),
            rssiSmootherExpirationCacheFactory.create()
    )

    /**
     * Remote location use case. Unlike the location provider above, it gets no
     * AntennaBiasCorrection, only the scanner, its own recognizer and parser, and a cache from
     * create().
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteRemoteLocationScanUseCase(
            estimoteScanner: EstimoteScanner,
            rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory
    ) = EstimoteRemoteLocationScanUseCase(
            estimoteScanner,
            EstimoteRemoteLocationRecognizer(),
            EstimoteRemoteLocationParser(),
            rssiSmootherExpirationCacheFactory.create()
    )
}
