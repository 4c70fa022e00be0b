/*
 * Builds a PacketProvider on demand by taking one instance from each of nineteen scan use case
 * providers and passing them, in a fixed positional order, to
 * PacketProviderModule.providesPacketProvider. The constructor and the static create method only
 * capture the module and the providers, so no dependency is resolved until get runs. Each get call
 * asks every provider again, so whether the use cases are new objects or shared ones is decided by
 * those providers, not by this class. A null result from the module is turned into a
 * NullPointerException instead of being handed to the caller.
 */
package com.estimote.scanning_plugin.dagger;

import com.estimote.scanning_plugin.packet_provider.PacketProvider;
import com.estimote.scanning_plugin.packet_provider.use_cases.EddystoneUidScanUseCase;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteConnectivityIBeaconScanUseCase;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteConnectivityScanUseCase;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteLocationScanUseCase;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteMeshScanUseCase;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteMirrorScanUseCase;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteNearableScanUseCase;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteRemoteLocationScanUseCase;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteRescueScanUseCase;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteSecureScanUseCase;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteTelemetryAV0ScanUseCase;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteTelemetryAV1ScanUseCase;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteTelemetryAV2ScanUseCase;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteTelemetryBV0ScanUseCase;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteTelemetryBV1ScanUseCase;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteTelemetryBV2ScanUseCase;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteTelemetryFullScanUseCase;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteUwbScanUseCase;
import com.estimote.scanning_plugin.packet_provider.use_cases.IBeaconScanUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Implements Factory<PacketProvider>, so an instance can be passed anywhere a
 * javax.inject.Provider of PacketProvider is expected, including to other factories that need a
 * PacketProvider as input.
 */
public final class PacketProviderModule_ProvidesPacketProviderFactory implements Factory<PacketProvider> {
  /**
   * The module whose providesPacketProvider method does the actual construction; this class only
   * gathers that method's arguments and checks its result.
   */
  private final PacketProviderModule module;

  /**
   * The nineteen provider fields from here down are declared in the same order that get reads them
   * and that the module method takes its parameters, one provider per use case type; keeping the
   * three lists in step makes a missing or extra use case easy to spot.
   */
  private final Provider<IBeaconScanUseCase> iBeaconScanUseCaseProvider;

  private final Provider<EddystoneUidScanUseCase> eddystoneUidScanUseCaseProvider;

  private final Provider<EstimoteLocationScanUseCase> estimoteLocationScanUseCaseProvider;

  private final Provider<EstimoteMeshScanUseCase> estimoteMeshScanUseCaseProvider;

  private final Provider<EstimoteConnectivityScanUseCase> estimoteConnectivityScanUseCaseProvider;

  private final Provider<EstimoteNearableScanUseCase> estimoteNearableScanUseCaseProvider;

  /**
   * Every use case here is a distinct type, so passing providers to the constructor in the wrong
   * order fails to compile instead of silently swapping two use cases.
   */
  private final Provider<EstimoteUwbScanUseCase> estimoteUwbScanUseCaseProvider;

  private final Provider<EstimoteMirrorScanUseCase> estimoteMirrorScanUseCaseProvider;

  private final Provider<EstimoteTelemetryAV0ScanUseCase> estimoteTelemetryAV0ScanUseCaseProvider;

  private final Provider<EstimoteTelemetryAV1ScanUseCase> estimoteTelemetryAV1ScanUseCaseProvider;

  private final Provider<EstimoteTelemetryAV2ScanUseCase> estimoteTelemetryAV2ScanUseCaseProvider;

  private final Provider<EstimoteTelemetryBV0ScanUseCase> estimoteTelemetryBV0ScanUseCaseProvider;

  private final Provider<EstimoteTelemetryBV1ScanUseCase> estimoteTelemetryBV1ScanUseCaseProvider;

  private final Provider<EstimoteTelemetryBV2ScanUseCase> estimoteTelemetryBV2ScanUseCaseProvider;

  private final Provider<EstimoteTelemetryFullScanUseCase> estimoteTelemetryFullScanUseCaseProvider;

  private final Provider<EstimoteSecureScanUseCase> estimoteSecureScanUseCaseProvider;

  private final Provider<EstimoteRescueScanUseCase> estimoteRescueScanUseCaseProvider;

  /**
   * Two related use case types sit near the end of the list, and a new use case type has to be
   * added at the matching position in the constructor, in create and in get.
   */
  private final Provider<EstimoteConnectivityIBeaconScanUseCase> estimoteConnectivityIBeaconScanUseCaseProvider;

  private final Provider<EstimoteRemoteLocationScanUseCase> estimoteRemoteLocationScanUseCaseProvider;

  /**
   * Stores references only and calls no provider, so creating the factory is cheap and triggers no
   * scanning setup; there are no null checks here, so a null provider only shows up as a
   * NullPointerException on the first get.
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
      Provider<EstimoteTelemetryFullScanUseCase> estimoteTelemetryFullScanUseCaseProvider,
      Provider<EstimoteSecureScanUseCase> estimoteSecureScanUseCaseProvider,
      Provider<EstimoteRescueScanUseCase> estimoteRescueScanUseCaseProvider,
      Provider<EstimoteConnectivityIBeaconScanUseCase> estimoteConnectivityIBeaconScanUseCaseProvider,
      Provider<EstimoteRemoteLocationScanUseCase> estimoteRemoteLocationScanUseCaseProvider) {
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
    this.estimoteSecureScanUseCaseProvider = estimoteSecureScanUseCaseProvider;
    this.estimoteRescueScanUseCaseProvider = estimoteRescueScanUseCaseProvider;
    this.estimoteConnectivityIBeaconScanUseCaseProvider = estimoteConnectivityIBeaconScanUseCaseProvider;
    this.estimoteRemoteLocationScanUseCaseProvider = estimoteRemoteLocationScanUseCaseProvider;
  }

  /**
   * Java evaluates the arguments left to right, so the providers are asked in field order,
   * starting with iBeaconScanUseCaseProvider and ending with
   * estimoteRemoteLocationScanUseCaseProvider. For example, if estimoteUwbScanUseCaseProvider
   * throws, the seven providers before it have already been asked, the eleven after it are never
   * asked, and the module method is not called.
   */
  @Override
  public PacketProvider get() {
    // The module method is treated as never returning null. A null return raises a
    // NullPointerException carrying the message below, so callers of get never receive null and
    // don't need their own null check.
    return Preconditions.checkNotNull(
        module.providesPacketProvider(
            iBeaconScanUseCaseProvider.get(),
            eddystoneUidScanUseCaseProvider.get(),
            estimoteLocationScanUseCaseProvider.get(),
            estimoteMeshScanUseCaseProvider.get(),
            estimoteConnectivityScanUseCaseProvider.get(),
            estimoteNearableScanUseCaseProvider.get(),
            estimoteUwbScanUseCaseProvider.get(),
            estimoteMirrorScanUseCaseProvider.get(),
            estimoteTelemetryAV0ScanUseCaseProvider.get(),
            estimoteTelemetryAV1ScanUseCaseProvider.get(),
            estimoteTelemetryAV2ScanUseCaseProvider.get(),
            estimoteTelemetryBV0ScanUseCaseProvider.get(),
            estimoteTelemetryBV1ScanUseCaseProvider.get(),
            estimoteTelemetryBV2ScanUseCaseProvider.get(),
            estimoteTelemetryFullScanUseCaseProvider.get(),
            estimoteSecureScanUseCaseProvider.get(),
            estimoteRescueScanUseCaseProvider.get(),
            estimoteConnectivityIBeaconScanUseCaseProvider.get(),
            estimoteRemoteLocationScanUseCaseProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that takes the same parameters as the constructor and returns the new
   * instance typed as Factory, so callers depend only on the interface.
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
      Provider<EstimoteTelemetryFullScanUseCase> estimoteTelemetryFullScanUseCaseProvider,
      Provider<EstimoteSecureScanUseCase> estimoteSecureScanUseCaseProvider,
      Provider<EstimoteRescueScanUseCase> estimoteRescueScanUseCaseProvider,
      Provider<EstimoteConnectivityIBeaconScanUseCase> estimoteConnectivityIBeaconScanUseCaseProvider,
      Provider<EstimoteRemoteLocationScanUseCase> estimoteRemoteLocationScanUseCaseProvider) {
    return new PacketProviderModule_ProvidesPacketProviderFactory(module, iBeaconScanUseCaseProvider, eddystoneUidScanUseCaseProvider, estimoteLocationScanUseCaseProvider, estimoteMeshScanUseCaseProvider, estimoteConnectivityScanUseCaseProvider, estimoteNearableScanUseCaseProvider, estimoteUwbScanUseCaseProvider, estimoteMirrorScanUseCaseProvider, estimoteTelemetryAV0ScanUseCaseProvider, estimoteTelemetryAV1ScanUseCaseProvider, estimoteTelemetryAV2ScanUseCaseProvider, estimoteTelemetryBV0ScanUseCaseProvider, estimoteTelemetryBV1ScanUseCaseProvider, estimoteTelemetryBV2ScanUseCaseProvider, estimoteTelemetryFullScanUseCaseProvider, estimoteSecureScanUseCaseProvider, estimoteRescueScanUseCaseProvider, estimoteConnectivityIBeaconScanUseCaseProvider, estimoteRemoteLocationScanUseCaseProvider);
  }
}
