/*
 * Binds SecureMonitorModule's monitor builder to Dagger's Factory interface to supply an
 * EstimoteMonitor. Each get() fetches three values from their providers in order: a
 * BluetoothScanner, a MonitoringUseCaseFactory keyed by String over EstimoteLocation, and an
 * EstimoteLocationSecurePacketResolver. It then passes the three to provideEstimoteMonitor. A null
 * result raises a NullPointerException with the fixed message rather than reaching callers. The
 * static create method wraps the constructor, and the static proxy method repeats the checked call
 * when the caller already holds the three dependencies.
 */
package com.estimote.proximity_sdk.internals.dagger;

import com.estimote.internal_plugins_api.scanning.BluetoothScanner;
import com.estimote.internal_plugins_api.scanning.EstimoteLocation;
import com.estimote.proximity_sdk.internals.monitoring.EstimoteMonitor;
import com.estimote.proximity_sdk.internals.monitoring.MonitoringUseCaseFactory;
import com.estimote.proximity_sdk.internals.proximity.cloud.resolver.EstimoteLocationSecurePacketResolver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SecureMonitorModule_ProvideEstimoteMonitorFactory implements Factory<EstimoteMonitor> {
  private final SecureMonitorModule module;

  private final Provider<BluetoothScanner> bluetoothScannerProvider;

  /**
   * The type arguments must match the module method's parameter exactly, String and
   * EstimoteLocation, or the call in get() will not compile.
   */
  private final Provider<MonitoringUseCaseFactory<String, EstimoteLocation>> monitoringUseCaseFactoryProvider;

  /**
   * Resolver for secure location packets, obtained last in get(), after the scanner and the
   * use-case factory.
   */
  private final Provider<EstimoteLocationSecurePacketResolver> securePacketResolverProvider;

  public SecureMonitorModule_ProvideEstimoteMonitorFactory(
      SecureMonitorModule module,
      Provider<BluetoothScanner> bluetoothScannerProvider,
      Provider<MonitoringUseCaseFactory<String, EstimoteLocation>> monitoringUseCaseFactoryProvider,
      Provider<EstimoteLocationSecurePacketResolver> securePacketResolverProvider) {
    this.module = module;
    this.bluetoothScannerProvider = bluetoothScannerProvider;
    this.monitoringUseCaseFactoryProvider = monitoringUseCaseFactoryProvider;
    this.securePacketResolverProvider = securePacketResolverProvider;
  }

  /**
   * If any provider throws, the later providers are skipped and no monitor is built.
   */
  @Override
  public EstimoteMonitor get() {
    return Preconditions.checkNotNull(
        module.provideEstimoteMonitor(
            bluetoothScannerProvider.get(),
            monitoringUseCaseFactoryProvider.get(),
            securePacketResolverProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SecureMonitorModule_ProvideEstimoteMonitorFactory create(SecureMonitorModule module,
      Provider<BluetoothScanner> bluetoothScannerProvider,
      Provider<MonitoringUseCaseFactory<String, EstimoteLocation>> monitoringUseCaseFactoryProvider,
      Provider<EstimoteLocationSecurePacketResolver> securePacketResolverProvider) {
    return new SecureMonitorModule_ProvideEstimoteMonitorFactory(module, bluetoothScannerProvider, monitoringUseCaseFactoryProvider, securePacketResolverProvider);
  }

  /**
   * Proxies {@link SecureMonitorModule#provideEstimoteMonitor(BluetoothScanner, MonitoringUseCaseFactory, EstimoteLocationSecurePacketResolver)}.
   */
  public static EstimoteMonitor proxyProvideEstimoteMonitor(SecureMonitorModule instance,
      BluetoothScanner bluetoothScanner,
      MonitoringUseCaseFactory<String, EstimoteLocation> monitoringUseCaseFactory,
      EstimoteLocationSecurePacketResolver securePacketResolver) {
    return Preconditions.checkNotNull(
        instance.provideEstimoteMonitor(
            bluetoothScanner, monitoringUseCaseFactory, securePacketResolver),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
