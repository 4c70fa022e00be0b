/*
 * Builds a PacketProvider on demand by taking one instance from each of fifteen scan-use-case
 * providers and handing them, in a fixed order, to PacketProviderModule.providesPacketProvider.
 * The constructor and the static create method only store the module and the providers, so nothing
 * is resolved until get() runs. Each get() call resolves every provider again and calls the module
 * again. Whether callers share one PacketProvider or receive fresh ones therefore depends on how
 * this Factory and the Providers passed in are wrapped or scoped elsewhere. A null result from the
 * module is turned into a NullPointerException instead of being returned.
 */
package com.estimote.scanning_sdk.dagger;

import com.estimote.scanning_sdk.packet_provider.PacketProvider;
import com.estimote.scanning_sdk.packet_provider.use_cases.EddystoneUidScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteConnectivityScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteLocationScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteMeshScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteMirrorScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteNearableScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteTelemetryAV0ScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteTelemetryAV1ScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteTelemetryAV2ScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteTelemetryBV0ScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteTelemetryBV1ScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteTelemetryBV2ScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteTelemetryFullScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteUwbScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.IBeaconScanUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Implements Dagger's Factory, so it can be used wherever a javax.inject Provider of
 * PacketProvider is expected.
 */
public final class PacketProviderModule_ProvidesPacketProviderFactory implements Factory<PacketProvider> {
  /**
   * Module instance whose providesPacketProvider method does the actual construction; every get()
   * call goes through it.
   */
  private final PacketProviderModule module;

  /**
   * The use-case providers are stored unresolved and are asked for a value only inside get(), so
   * building this factory never forces any use case to be created.
   */
  private final Provider<IBeaconScanUseCase> iBeaconScanUseCaseProvider;

  private final Provider<EddystoneUidScanUseCase> eddystoneUidScanUseCaseProvider;

  private final Provider<EstimoteLocationScanUseCase> estimoteLocationScanUseCaseProvider;

  private final Provider<EstimoteMeshScanUseCase> estimoteMeshScanUseCaseProvider;

  private final Provider<EstimoteConnectivityScanUseCase> estimoteConnectivityScanUseCaseProvider;

  private final Provider<EstimoteNearableScanUseCase> estimoteNearableScanUseCaseProvider;

  private final Provider<EstimoteUwbScanUseCase> estimoteUwbScanUseCaseProvider;

  private final Provider<EstimoteMirrorScanUseCase> estimoteMirrorScanUseCaseProvider;

  private final Provider<EstimoteTelemetryAV0ScanUseCase> estimoteTelemetryAV0ScanUseCaseProvider;

  private final Provider<EstimoteTelemetryAV1ScanUseCase> estimoteTelemetryAV1ScanUseCaseProvider;

  private final Provider<EstimoteTelemetryAV2ScanUseCase> estimoteTelemetryAV2ScanUseCaseProvider;

  private final Provider<EstimoteTelemetryBV0ScanUseCase> estimoteTelemetryBV0ScanUseCaseProvider;

  private final Provider<EstimoteTelemetryBV1ScanUseCase> estimoteTelemetryBV1ScanUseCaseProvider;

  private final Provider<EstimoteTelemetryBV2ScanUseCase> estimoteTelemetryBV2ScanUseCaseProvider;

  private final Provider<EstimoteTelemetryFullScanUseCase> estimoteTelemetryFullScanUseCaseProvider;

  /**
   * Stores its sixteen arguments without checking them; a null module or provider is not caught
   * here and only shows up as a NullPointerException when get() dereferences it.
   */
  public PacketProviderModule_ProvidesPacketProviderFactory(PacketProviderModule module,
      Provider<IBeaconScanUseCase> iBeaconScanUseCaseProvider,
      Provider<EddystoneUidScanUseCase> eddystoneUidScanUseCaseProvider,
      Provider<EstimoteLocationScanUseCase> estimoteLocationScanUseCaseProvider,
      Provider<EstimoteMeshScanUseCase> estimoteMeshScanUseCaseProvider,
      Provider<EstimoteConnectivityScanUseCase> estimoteConnectivityScanUseCaseProvider,
      Provider<EstimoteNearableScanUseCase> estimoteNearableScanUseCaseProvider,
      Provider<EstimoteUwbScanUseCase> estimoteUwbScanUseCaseProvider,
      Provider<EstimoteMirrorScanUseCase> estimoteMirrorScanUseCaseProvider,
      Provider<EstimoteTelemetryAV0ScanUseCase> estimoteTelemetryAV0ScanUseCaseProvider,
      Provider<EstimoteTelemetryAV1ScanUseCase> estimoteTelemetryAV1ScanUseCaseProvider,
      Provider<EstimoteTelemetryAV2ScanUseCase> estimoteTelemetryAV2ScanUseCaseProvider,
      Provider<EstimoteTelemetryBV0ScanUseCase> estimoteTelemetryBV0ScanUseCaseProvider,
      Provider<EstimoteTelemetryBV1ScanUseCase> estimoteTelemetryBV1ScanUseCaseProvider,
      Provider<EstimoteTelemetryBV2ScanUseCase> estimoteTelemetryBV2ScanUseCaseProvider,
      Provider<EstimoteTelemetryFullScanUseCase> estimoteTelemetryFullScanUseCaseProvider) {
    this.module = module;
    this.iBeaconScanUseCaseProvider = iBeaconScanUseCaseProvider;
    this.eddystoneUidScanUseCaseProvider = eddystoneUidScanUseCaseProvider;
    this.estimoteLocationScanUseCaseProvider = estimoteLocationScanUseCaseProvider;
    this.estimoteMeshScanUseCaseProvider = estimoteMeshScanUseCaseProvider;
    this.estimoteConnectivityScanUseCaseProvider = estimoteConnectivityScanUseCaseProvider;
    this.estimoteNearableScanUseCaseProvider = estimoteNearableScanUseCaseProvider;
    this.estimoteUwbScanUseCaseProvider = estimoteUwbScanUseCaseProvider;
    this.estimoteMirrorScanUseCaseProvider = estimoteMirrorScanUseCaseProvider;
    this.estimoteTelemetryAV0ScanUseCaseProvider = estimoteTelemetryAV0ScanUseCaseProvider;
    this.estimoteTelemetryAV1ScanUseCaseProvider = estimoteTelemetryAV1ScanUseCaseProvider;
    this.estimoteTelemetryAV2ScanUseCaseProvider = estimoteTelemetryAV2ScanUseCaseProvider;
    this.estimoteTelemetryBV0ScanUseCaseProvider = estimoteTelemetryBV0ScanUseCaseProvider;
    this.estimoteTelemetryBV1ScanUseCaseProvider = estimoteTelemetryBV1ScanUseCaseProvider;
    this.estimoteTelemetryBV2ScanUseCaseProvider = estimoteTelemetryBV2ScanUseCaseProvider;
    this.estimoteTelemetryFullScanUseCaseProvider = estimoteTelemetryFullScanUseCaseProvider;
  }

  /**
   * Java evaluates arguments left to right, so providers are queried in this order: iBeacon,
   * Eddystone UID, location, mesh, connectivity, nearable, UWB, mirror, the six telemetry A/B
   * variants, then full telemetry. If any provider throws, the remaining ones are never queried
   * and the module method is never reached.
   */
  @Override
  public PacketProvider get() {
    // Preconditions.checkNotNull throws a NullPointerException carrying this message when the
    // module returns null, so callers of get() always receive a non-null PacketProvider or an
    // exception.
    return Preconditions.checkNotNull(module.providesPacketProvider(iBeaconScanUseCaseProvider.get(), eddystoneUidScanUseCaseProvider.get(), estimoteLocationScanUseCaseProvider.get(), estimoteMeshScanUseCaseProvider.get(), estimoteConnectivityScanUseCaseProvider.get(), estimoteNearableScanUseCaseProvider.get(), estimoteUwbScanUseCaseProvider.get(), estimoteMirrorScanUseCaseProvider.get(), estimoteTelemetryAV0ScanUseCaseProvider.get(), estimoteTelemetryAV1ScanUseCaseProvider.get(), estimoteTelemetryAV2ScanUseCaseProvider.get(), estimoteTelemetryBV0ScanUseCaseProvider.get(), estimoteTelemetryBV1ScanUseCaseProvider.get(), estimoteTelemetryBV2ScanUseCaseProvider.get(), estimoteTelemetryFullScanUseCaseProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point equivalent to the constructor, returned as the Factory interface type; each
   * argument is forwarded positionally, so the parameter order must stay aligned with the
   * constructor's.
   */
  public static Factory<PacketProvider> create(PacketProviderModule module,
      Provider<IBeaconScanUseCase> iBeaconScanUseCaseProvider,
      Provider<EddystoneUidScanUseCase> eddystoneUidScanUseCaseProvider,
      Provider<EstimoteLocationScanUseCase> estimoteLocationScanUseCaseProvider,
      Provider<EstimoteMeshScanUseCase> estimoteMeshScanUseCaseProvider,
      Provider<EstimoteConnectivityScanUseCase> estimoteConnectivityScanUseCaseProvider,
      Provider<EstimoteNearableScanUseCase> estimoteNearableScanUseCaseProvider,
      Provider<EstimoteUwbScanUseCase> estimoteUwbScanUseCaseProvider,
      Provider<EstimoteMirrorScanUseCase> estimoteMirrorScanUseCaseProvider,
      Provider<EstimoteTelemetryAV0ScanUseCase> estimoteTelemetryAV0ScanUseCaseProvider,
      Provider<EstimoteTelemetryAV1ScanUseCase> estimoteTelemetryAV1ScanUseCaseProvider,
      Provider<EstimoteTelemetryAV2ScanUseCase> estimoteTelemetryAV2ScanUseCaseProvider,
      Provider<EstimoteTelemetryBV0ScanUseCase> estimoteTelemetryBV0ScanUseCaseProvider,
      Provider<EstimoteTelemetryBV1ScanUseCase> estimoteTelemetryBV1ScanUseCaseProvider,
      Provider<EstimoteTelemetryBV2ScanUseCase> estimoteTelemetryBV2ScanUseCaseProvider,
      Provider<EstimoteTelemetryFullScanUseCase> estimoteTelemetryFullScanUseCaseProvider) {
    // Every call creates a separate factory instance; two factories built from the same module and
    // providers still share no results, because neither caches what get() returns.
    return new PacketProviderModule_ProvidesPacketProviderFactory(module, iBeaconScanUseCaseProvider, eddystoneUidScanUseCaseProvider, estimoteLocationScanUseCaseProvider, estimoteMeshScanUseCaseProvider, estimoteConnectivityScanUseCaseProvider, estimoteNearableScanUseCaseProvider, estimoteUwbScanUseCaseProvider, estimoteMirrorScanUseCaseProvider, estimoteTelemetryAV0ScanUseCaseProvider, estimoteTelemetryAV1ScanUseCaseProvider, estimoteTelemetryAV2ScanUseCaseProvider, estimoteTelemetryBV0ScanUseCaseProvider, estimoteTelemetryBV1ScanUseCaseProvider, estimoteTelemetryBV2ScanUseCaseProvider, estimoteTelemetryFullScanUseCaseProvider);
  }
}
