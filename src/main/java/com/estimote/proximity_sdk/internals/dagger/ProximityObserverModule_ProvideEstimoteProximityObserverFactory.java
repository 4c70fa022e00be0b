/*
 * Adapts ProximityObserverModule's observer-building method to Dagger's Factory interface, so a
 * ProximityObserver can be handed out on demand. Each get() pulls one value from each of three
 * providers, in the order use case, scanner, reporter, and passes them to
 * provideEstimoteProximityObserver. A null result becomes a NullPointerException with the fixed
 * message. The static create method wraps the constructor, and the static proxy method runs the
 * same null-checked call for callers that already hold the three dependencies rather than
 * providers. No result is cached here, so whether repeated get() calls share an observer depends
 * on the module and on the providers passed in.
 */
package com.estimote.proximity_sdk.internals.dagger;

import com.estimote.internal_plugins_api.scanning.BluetoothScanner;
import com.estimote.proximity_sdk.api.ProximityObserver;
import com.estimote.proximity_sdk.internals.proximity.ProximityObservationUseCase;
import com.estimote.proximity_sdk.internals.telemetry_reporter.TelemetryReporter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProximityObserverModule_ProvideEstimoteProximityObserverFactory implements Factory<ProximityObserver> {
  /**
   * Module whose provide method builds the observer; it is kept so that every get() calls that
   * method again instead of reusing an earlier result.
   */
  private final ProximityObserverModule module;

  private final Provider<ProximityObservationUseCase> proximityObservationUseCaseProvider;

  private final Provider<BluetoothScanner> bluetoothScannerProvider;

  private final Provider<TelemetryReporter> telemetryReporterProvider;

  /**
   * Stores the providers without calling them, so no dependency is built until get() runs; null
   * arguments are not checked here and would only fail once get() dereferences them.
   */
  public ProximityObserverModule_ProvideEstimoteProximityObserverFactory(
      ProximityObserverModule module,
      Provider<ProximityObservationUseCase> proximityObservationUseCaseProvider,
      Provider<BluetoothScanner> bluetoothScannerProvider,
      Provider<TelemetryReporter> telemetryReporterProvider) {
    this.module = module;
    this.proximityObservationUseCaseProvider = proximityObservationUseCaseProvider;
    this.bluetoothScannerProvider = bluetoothScannerProvider;
    this.telemetryReporterProvider = telemetryReporterProvider;
  }

  /**
   * Dependencies are resolved left to right, so if the use-case provider throws, the scanner and
   * reporter providers are never called and no observer is built.
   */
  @Override
  public ProximityObserver get() {
    return Preconditions.checkNotNull(
        module.provideEstimoteProximityObserver(
            proximityObservationUseCaseProvider.get(),
            bluetoothScannerProvider.get(),
            telemetryReporterProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProximityObserverModule_ProvideEstimoteProximityObserverFactory create(ProximityObserverModule module,
      Provider<ProximityObservationUseCase> proximityObservationUseCaseProvider,
      Provider<BluetoothScanner> bluetoothScannerProvider,
      Provider<TelemetryReporter> telemetryReporterProvider) {
    return new ProximityObserverModule_ProvideEstimoteProximityObserverFactory(module, proximityObservationUseCaseProvider, bluetoothScannerProvider, telemetryReporterProvider);
  }

  /**
   * Proxies {@link ProximityObserverModule#provideEstimoteProximityObserver(ProximityObservationUseCase, BluetoothScanner, TelemetryReporter)}.
   */
  public static ProximityObserver proxyProvideEstimoteProximityObserver(
      ProximityObserverModule instance,
      ProximityObservationUseCase proximityObservationUseCase,
      BluetoothScanner bluetoothScanner,
      TelemetryReporter telemetryReporter) {
    return Preconditions.checkNotNull(
        instance.provideEstimoteProximityObserver(
            proximityObservationUseCase, bluetoothScanner, telemetryReporter),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
