/*
 * Builds the scanning SDK's object graph and injects it into the scanner factory and the wrapper
 * service. Builder collects module instances, and build() rejects missing required modules and
 * fills in defaults for optional ones. The constructor then runs initialize(), which creates one
 * provider per binding in dependency order. Bluetooth manager, adapter and LE scanner feed a
 * scanner factory and a shared EstimoteScanner, which feeds the per-packet-type use cases and then
 * a PacketProvider. Every binding provider is wrapped in DoubleCheck, so each component instance
 * creates at most one of each object and shares it among all dependents.
 */
package com.estimote.scanning_sdk.dagger;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanFilter;

import com.estimote.internal_plugins_api.scanning.BluetoothBackgroundTriggerConfigurator;
import com.estimote.scanning_sdk.api.EstimoteBluetoothScannerFactory;
import com.estimote.scanning_sdk.api.EstimoteBluetoothScannerFactory_MembersInjector;
import com.estimote.scanning_sdk.packet_provider.PacketProvider;
import com.estimote.scanning_sdk.packet_provider.antenna_bias.AntennaBiasCorrection;
import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.RssiSmootherExpirationCacheFactory;
import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.Timer;
import com.estimote.scanning_sdk.packet_provider.scanner.BluetoothLeScannerProvider;
import com.estimote.scanning_sdk.packet_provider.scanner.ScannerFactory;
import com.estimote.scanning_sdk.packet_provider.scanner.settings_transformers.ScanSettingsTransformerProvider;
import com.estimote.scanning_sdk.packet_provider.service.PacketProviderWrapperService;
import com.estimote.scanning_sdk.packet_provider.service.PacketProviderWrapperServiceHelper;
import com.estimote.scanning_sdk.packet_provider.service.PacketProviderWrapperService_MembersInjector;
import com.estimote.scanning_sdk.packet_provider.telemetry_merger.TelemetryMerger;
import com.estimote.scanning_sdk.packet_provider.use_cases.EddystoneUidScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteConnectivityScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteLocationScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteMeshScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteMirrorScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteNearableScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanner;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteTelemetryAV0ScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteTelemetryAV1ScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteTelemetryAV2ScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteTelemetryBV0ScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteTelemetryBV1ScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteTelemetryBV2ScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteTelemetryFullScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteUwbScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.IBeaconScanUseCase;
import com.estimote.scanning_sdk.settings.ScanSettingsVisitor;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

/**
 * The provider fields are assigned once, inside initialize() during construction, and are only
 * read afterwards by the two injectors and by other providers.
 */
public final class DaggerEstimoteScanningSdkComponent implements EstimoteScanningSdkComponent {
  private Provider<BluetoothManager> providesBluetoothManagerProvider;

  private Provider<BluetoothAdapter> providesBluetoothAdapterProvider;

  private Provider<BluetoothLeScannerProvider> providesBluetoothLeScannerProvider;

  private Provider<ScanSettingsTransformerProvider> provideScanSettingsTransformerProvider;

  /**
   * Supplies a ScanSettingsVisitor that turns scan settings into the list of ScanFilter objects
   * the scanner factory needs.
   */
  private Provider<ScanSettingsVisitor<? extends List<ScanFilter>>>
      provideEstimoteSettingsToFilterTransformerProvider;

  private Provider<ScannerFactory> provideScannerFactoryProvider;

  /**
   * This single EstimoteScanner is handed to every packet scan use case, so all of them draw on
   * the same underlying scanner.
   */
  private Provider<EstimoteScanner> provideScannerProvider;

  private Provider<Timer> provideTimerProvider;

  private Provider<RssiSmootherExpirationCacheFactory> provideRssiExpirationCacheFactoryProvider;

  private Provider<AntennaBiasCorrection> provideAntennaBiasCorrectionFactoryProvider;

  private Provider<IBeaconScanUseCase> provideIBeaconScanUseCaseProvider;

  private Provider<EddystoneUidScanUseCase> provideEddystoneUidScanUseCaseProvider;

  private Provider<EstimoteLocationScanUseCase> provideEstimoteLocationScanUseCaseProvider;

  private Provider<EstimoteMeshScanUseCase> provideEstimoteMeshScanUseCaseProvider;

  private Provider<EstimoteConnectivityScanUseCase> provideEstimoteConnectivityScanUseCaseProvider;

  private Provider<EstimoteNearableScanUseCase> provideEstimoteNearableScanUseCaseProvider;

  private Provider<EstimoteUwbScanUseCase> provideEstimoteUwbScanUseCaseProvider;

  private Provider<EstimoteMirrorScanUseCase> provideEstimoteMirrorScanUseCaseProvider;

  private Provider<EstimoteTelemetryAV0ScanUseCase> provideEstimoteTelemetryAV0ScanUseCaseProvider;

  private Provider<EstimoteTelemetryAV1ScanUseCase> provideEstimoteTelemetryAV1ScanUseCaseProvider;

  private Provider<EstimoteTelemetryAV2ScanUseCase> provideEstimoteTelemetryAV2ScanUseCaseProvider;

  private Provider<EstimoteTelemetryBV0ScanUseCase> provideEstimoteTelemetryBV0ScanUseCaseProvider;

  private Provider<EstimoteTelemetryBV1ScanUseCase> provideEstimoteTelemetryBV1ScanUseCaseProvider;

  private Provider<EstimoteTelemetryBV2ScanUseCase> provideEstimoteTelemetryBV2ScanUseCaseProvider;

  private Provider<TelemetryMerger> provideTelemetryMergerProvider;

  private Provider<EstimoteTelemetryFullScanUseCase> provideEstimoteTelemetryFullUseCaseProvider;

  private Provider<PacketProvider> providesPacketProvider;

  private Provider<PacketProviderWrapperServiceHelper>
      providePacketProviderServiceWrapperStarterProvider;

  private Provider<BluetoothBackgroundTriggerConfigurator>
      providesBluetoothTriggerConfiguratorProvider;

  /**
   * Holds the three providers that inject(EstimoteBluetoothScannerFactory) copies into the
   * target's fields.
   */
  private MembersInjector<EstimoteBluetoothScannerFactory>
      estimoteBluetoothScannerFactoryMembersInjector;

  private MembersInjector<PacketProviderWrapperService> packetProviderWrapperServiceMembersInjector;

  /**
   * The constructor is private and reached only through Builder.build(), so initialize() always
   * sees the required modules set and the optional ones defaulted.
   */
  private DaggerEstimoteScanningSdkComponent(Builder builder) {

    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here: create() receives the provider field's current value. A provider used
   * before its assignment below would hand a null provider to the factory, and that would fail
   * only when the object is first requested.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // Root of the Bluetooth chain: the manager yields the adapter, and the adapter yields the LE
    // scanner provider.
    this.providesBluetoothManagerProvider =
        DoubleCheck.provider(
            BluetoothModule_ProvidesBluetoothManagerFactory.create(builder.bluetoothModule));

    this.providesBluetoothAdapterProvider =
        DoubleCheck.provider(
            BluetoothModule_ProvidesBluetoothAdapterFactory.create(
                builder.bluetoothModule, providesBluetoothManagerProvider));

    this.providesBluetoothLeScannerProvider =
        DoubleCheck.provider(
            BluetoothModule_ProvidesBluetoothLeScannerFactory.create(
                builder.bluetoothModule, providesBluetoothAdapterProvider));

    // Both settings transformers come from scanSettingsTransformersModule and need no other
    // bindings.
    this.provideScanSettingsTransformerProvider =
        DoubleCheck.provider(
            ScanSettingsTransformersModule_ProvideScanSettingsTransformerProviderFactory.create(
                builder.scanSettingsTransformersModule));

    this.provideEstimoteSettingsToFilterTransformerProvider =
        DoubleCheck.provider(
            ScanSettingsTransformersModule_ProvideEstimoteSettingsToFilterTransformerFactory
                .create(builder.scanSettingsTransformersModule));

    // Combines the LE scanner provider, the settings transformer and the settings-to-filter
    // visitor into the factory that builds EstimoteScanner.
    this.provideScannerFactoryProvider =
        DoubleCheck.provider(
            ScannerModule_ProvideScannerFactoryFactory.create(
                builder.scannerModule,
                providesBluetoothLeScannerProvider,
                provideScanSettingsTransformerProvider,
                provideEstimoteSettingsToFilterTransformerProvider));

    this.provideScannerProvider =
        DoubleCheck.provider(
            ScannerModule_ProvideScannerFactory.create(
                builder.scannerModule, provideScannerFactoryProvider));

    // The Timer exists only to feed the RSSI expiration cache factory below.
    this.provideTimerProvider =
        DoubleCheck.provider(UseCaseModule_ProvideTimerFactory.create(builder.useCaseModule));

    this.provideRssiExpirationCacheFactoryProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideRssiExpirationCacheFactoryFactory.create(
                builder.useCaseModule, provideTimerProvider));

    // Antenna bias correction comes from scannerModule rather than useCaseModule. In this graph
    // only the iBeacon, location and mirror use cases receive it.
    this.provideAntennaBiasCorrectionFactoryProvider =
        DoubleCheck.provider(
            ScannerModule_ProvideAntennaBiasCorrectionFactoryFactory.create(builder.scannerModule));

    // Takes scanner, RSSI cache factory and antenna bias correction, the three-dependency shape
    // that the location and mirror use cases share.
    this.provideIBeaconScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideIBeaconScanUseCaseFactory.create(
                builder.useCaseModule,
                provideScannerProvider,
                provideRssiExpirationCacheFactoryProvider,
                provideAntennaBiasCorrectionFactoryProvider));

    // Eddystone UID and the mesh, connectivity, nearable and UWB use cases below take only the
    // scanner and the RSSI cache factory, with no bias correction.
    this.provideEddystoneUidScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEddystoneUidScanUseCaseFactory.create(
                builder.useCaseModule, provideScannerProvider, provideRssiExpirationCacheFactoryProvider));

    this.provideEstimoteLocationScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEstimoteLocationScanUseCaseFactory.create(
                builder.useCaseModule,
                provideScannerProvider,
                provideRssiExpirationCacheFactoryProvider,
                provideAntennaBiasCorrectionFactoryProvider));

    this.provideEstimoteMeshScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEstimoteMeshScanUseCaseFactory.create(
                builder.useCaseModule, provideScannerProvider, provideRssiExpirationCacheFactoryProvider));

    this.provideEstimoteConnectivityScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEstimoteConnectivityScanUseCaseFactory.create(
                builder.useCaseModule, provideScannerProvider, provideRssiExpirationCacheFactoryProvider));

    this.provideEstimoteNearableScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEstimoteNearableScanUseCaseFactory.create(
                builder.useCaseModule, provideScannerProvider, provideRssiExpirationCacheFactoryProvider));

    this.provideEstimoteUwbScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEstimoteUwbScanUseCaseFactory.create(
                builder.useCaseModule, provideScannerProvider, provideRssiExpirationCacheFactoryProvider));

    this.provideEstimoteMirrorScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEstimoteMirrorScanUseCaseFactory.create(
                builder.useCaseModule,
                provideScannerProvider,
                provideRssiExpirationCacheFactoryProvider,
                provideAntennaBiasCorrectionFactoryProvider));

    // The six telemetry variants (AV0 to AV2, BV0 to BV2) each get their own singleton built from
    // the same scanner and RSSI cache factory.
    this.provideEstimoteTelemetryAV0ScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEstimoteTelemetryAV0ScanUseCaseFactory.create(
                builder.useCaseModule, provideScannerProvider, provideRssiExpirationCacheFactoryProvider));

    this.provideEstimoteTelemetryAV1ScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEstimoteTelemetryAV1ScanUseCaseFactory.create(
                builder.useCaseModule, provideScannerProvider, provideRssiExpirationCacheFactoryProvider));

    this.provideEstimoteTelemetryAV2ScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEstimoteTelemetryAV2ScanUseCaseFactory.create(
                builder.useCaseModule, provideScannerProvider, provideRssiExpirationCacheFactoryProvider));

    this.provideEstimoteTelemetryBV0ScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEstimoteTelemetryBV0ScanUseCaseFactory.create(
                builder.useCaseModule, provideScannerProvider, provideRssiExpirationCacheFactoryProvider));

    this.provideEstimoteTelemetryBV1ScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEstimoteTelemetryBV1ScanUseCaseFactory.create(
                builder.useCaseModule, provideScannerProvider, provideRssiExpirationCacheFactoryProvider));

    this.provideEstimoteTelemetryBV2ScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEstimoteTelemetryBV2ScanUseCaseFactory.create(
                builder.useCaseModule, provideScannerProvider, provideRssiExpirationCacheFactoryProvider));

    // The telemetry merger depends on nothing but useCaseModule.
    this.provideTelemetryMergerProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideTelemetryMergerFactory.create(builder.useCaseModule));

    // The full telemetry use case takes only the merger, not the scanner or the RSSI cache, unlike
    // every other use case here.
    this.provideEstimoteTelemetryFullUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEstimoteTelemetryFullUseCaseFactory.create(
                builder.useCaseModule, provideTelemetryMergerProvider));

    // The PacketProvider receives all fifteen use-case providers. The argument order must match
    // the generated factory's create() signature, because several parameters are distinct use-case
    // types in a long positional list.
    this.providesPacketProvider =
        DoubleCheck.provider(
            PacketProviderModule_ProvidesPacketProviderFactory.create(
                builder.packetProviderModule,
                provideIBeaconScanUseCaseProvider,
                provideEddystoneUidScanUseCaseProvider,
                provideEstimoteLocationScanUseCaseProvider,
                provideEstimoteMeshScanUseCaseProvider,
                provideEstimoteConnectivityScanUseCaseProvider,
                provideEstimoteNearableScanUseCaseProvider,
                provideEstimoteUwbScanUseCaseProvider,
                provideEstimoteMirrorScanUseCaseProvider,
                provideEstimoteTelemetryAV0ScanUseCaseProvider,
                provideEstimoteTelemetryAV1ScanUseCaseProvider,
                provideEstimoteTelemetryAV2ScanUseCaseProvider,
                provideEstimoteTelemetryBV0ScanUseCaseProvider,
                provideEstimoteTelemetryBV1ScanUseCaseProvider,
                provideEstimoteTelemetryBV2ScanUseCaseProvider,
                provideEstimoteTelemetryFullUseCaseProvider));

    // This one service helper instance is shared by both members injectors below.
    this.providePacketProviderServiceWrapperStarterProvider =
        DoubleCheck.provider(
            EstimoteScanningSdkModule_ProvidePacketProviderServiceWrapperStarterFactory.create(
                builder.estimoteScanningSdkModule));

    // The trigger configurator reuses the same adapter and settings-transformer singletons as the
    // scanning path, rather than building its own.
    this.providesBluetoothTriggerConfiguratorProvider =
        DoubleCheck.provider(
            BluetoothTriggerModule_ProvidesBluetoothTriggerConfiguratorFactory.create(
                builder.bluetoothTriggerModule,
                providesBluetoothAdapterProvider,
                provideScanSettingsTransformerProvider));

    // Argument order is packet provider, service helper, trigger configurator, matching the
    // factory's injected members.
    this.estimoteBluetoothScannerFactoryMembersInjector =
        EstimoteBluetoothScannerFactory_MembersInjector.create(
            providesPacketProvider,
            providePacketProviderServiceWrapperStarterProvider,
            providesBluetoothTriggerConfiguratorProvider);

    // This injector takes the helper first and the packet provider second, the reverse of the
    // order used for the scanner factory.
    this.packetProviderWrapperServiceMembersInjector =
        PacketProviderWrapperService_MembersInjector.create(
            providePacketProviderServiceWrapperStarterProvider, providesPacketProvider);
  }

  /**
   * Fills the factory's injected fields from the shared singletons. Repeated calls on different
   * factories give them the same PacketProvider instance.
   */
  @Override
  public void inject(EstimoteBluetoothScannerFactory factory) {
    estimoteBluetoothScannerFactoryMembersInjector.injectMembers(factory);
  }

  /**
   * Gives the service the same helper and PacketProvider singletons that the scanner factory
   * receives.
   */
  @Override
  public void inject(PacketProviderWrapperService service) {
    packetProviderWrapperServiceMembersInjector.injectMembers(service);
  }

  /**
   * Collects module instances before construction. Each setter stores a non-null module, and a
   * later call for the same module replaces the earlier one.
   */
  public static final class Builder {
    private UseCaseModule useCaseModule;

    private PacketProviderModule packetProviderModule;

    private EstimoteScanningSdkModule estimoteScanningSdkModule;

    private BluetoothModule bluetoothModule;

    private ScanSettingsTransformersModule scanSettingsTransformersModule;

    private ScannerModule scannerModule;

    private BluetoothTriggerModule bluetoothTriggerModule;

    private Builder() {}

    /**
     * Checks the three required modules in a fixed order and throws on the first missing one. For
     * example, builder().bluetoothModule(b).scanSettingsTransformersModule(s).build() fails with
     * the ScannerModule canonical name followed by " must be set".
     */
    public EstimoteScanningSdkComponent build() {
      if (bluetoothModule == null) {
        throw new IllegalStateException(BluetoothModule.class.getCanonicalName() + " must be set");
      }
      if (scanSettingsTransformersModule == null) {
        throw new IllegalStateException(
            ScanSettingsTransformersModule.class.getCanonicalName() + " must be set");
      }
      if (scannerModule == null) {
        throw new IllegalStateException(ScannerModule.class.getCanonicalName() + " must be set");
      }
      // The remaining four modules are optional: when not set, each is created with its
      // no-argument constructor.
      if (useCaseModule == null) {
        this.useCaseModule = new UseCaseModule();
      }
      if (packetProviderModule == null) {
        this.packetProviderModule = new PacketProviderModule();
      }
      if (estimoteScanningSdkModule == null) {
        this.estimoteScanningSdkModule = new EstimoteScanningSdkModule();
      }
      if (bluetoothTriggerModule == null) {
        this.bluetoothTriggerModule = new BluetoothTriggerModule();
      }
      // Each build() call creates a new component with its own set of singletons, even from the
      // same Builder.
      return new DaggerEstimoteScanningSdkComponent(this);
    }

    /**
     * Preconditions.checkNotNull throws NullPointerException on a null module, so a setter can
     * never clear a module back to null. The same rule holds for every setter below.
     */
    public Builder estimoteScanningSdkModule(EstimoteScanningSdkModule estimoteScanningSdkModule) {
      this.estimoteScanningSdkModule = Preconditions.checkNotNull(estimoteScanningSdkModule);
      return this;
    }

    public Builder bluetoothModule(BluetoothModule bluetoothModule) {
      this.bluetoothModule = Preconditions.checkNotNull(bluetoothModule);
      return this;
    }

    public Builder scannerModule(ScannerModule scannerModule) {
      this.scannerModule = Preconditions.checkNotNull(scannerModule);
      return this;
    }

    public Builder useCaseModule(UseCaseModule useCaseModule) {
      this.useCaseModule = Preconditions.checkNotNull(useCaseModule);
      return this;
    }

    public Builder packetProviderModule(PacketProviderModule packetProviderModule) {
      this.packetProviderModule = Preconditions.checkNotNull(packetProviderModule);
      return this;
    }

    public Builder scanSettingsTransformersModule(
        ScanSettingsTransformersModule scanSettingsTransformersModule) {
      this.scanSettingsTransformersModule = Preconditions.checkNotNull(scanSettingsTransformersModule);
      return this;
    }

    public Builder bluetoothTriggerModule(BluetoothTriggerModule bluetoothTriggerModule) {
      this.bluetoothTriggerModule = Preconditions.checkNotNull(bluetoothTriggerModule);
      return this;
    }
  }
}
