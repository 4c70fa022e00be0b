/*
 * Builds and wires the scanning object graph. Builder collects the modules, build rejects missing
 * required ones and fills in defaults, and the constructor runs initialize. Initialize creates one
 * provider per dependency in dependency order, from the Bluetooth manager through the scanner and
 * scan use cases to the packet provider and trigger configurator. Each provider is wrapped in
 * DoubleCheck, so each object is made at most once per component and then shared. The inject
 * method fills an EstimoteBluetoothScannerFactory, and plus opens a notification subcomponent that
 * reuses this component's context and packet provider providers.
 */
package com.estimote.scanning_plugin.dagger;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanFilter;
import android.content.Context;

import com.estimote.internal_plugins_api.scanning.BluetoothBackgroundTriggerConfigurator;
import com.estimote.scanning_plugin.api.EstimoteBluetoothScannerFactory;
import com.estimote.scanning_plugin.api.EstimoteBluetoothScannerFactory_MembersInjector;
import com.estimote.scanning_plugin.packet_provider.PacketProvider;
import com.estimote.scanning_plugin.packet_provider.antenna_bias.AntennaBiasCorrection;
import com.estimote.scanning_plugin.packet_provider.rssi_smoothers.RssiSmootherExpirationCacheFactory;
import com.estimote.scanning_plugin.packet_provider.rssi_smoothers.Timer;
import com.estimote.scanning_plugin.packet_provider.scanner.BluetoothLeScannerProvider;
import com.estimote.scanning_plugin.packet_provider.scanner.ScannerFactory;
import com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers.ServicesUuidConfig;
import com.estimote.scanning_plugin.packet_provider.scanner.settings_transformers.ScanSettingsTransformerProvider;
import com.estimote.scanning_plugin.packet_provider.service.PacketProviderWrapperService;
import com.estimote.scanning_plugin.packet_provider.service.PacketProviderWrapperServiceHelper;
import com.estimote.scanning_plugin.packet_provider.service.PacketProviderWrapperService_MembersInjector;
import com.estimote.scanning_plugin.packet_provider.telemetry_merger.TelemetryMerger;
import com.estimote.scanning_plugin.packet_provider.use_cases.EddystoneUidScanUseCase;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteConnectivityIBeaconScanUseCase;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteConnectivityScanUseCase;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteLocationScanUseCase;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteMeshScanUseCase;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteMirrorScanUseCase;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteNearableScanUseCase;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteRemoteLocationScanUseCase;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteRescueScanUseCase;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanner;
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
import com.estimote.scanning_plugin.settings.ScanSettingsVisitor;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

public final class DaggerEstimoteScanningSdkComponent implements EstimoteScanningSdkComponent {
  /**
   * Unlike every other provider here, this one is not wrapped in DoubleCheck, so each get calls
   * the module again. It is assigned last in initialize and is read only by
   * NotificationComponentImpl.
   */
  private Provider<Context> provideContextProvider;

  private Provider<BluetoothManager> providesBluetoothManagerProvider;

  private Provider<BluetoothAdapter> providesBluetoothAdapterProvider;

  private Provider<BluetoothLeScannerProvider> providesBluetoothLeScannerProvider;

  private Provider<ScanSettingsTransformerProvider> provideScanSettingsTransformerProvider;

  private Provider<ServicesUuidConfig> provideServicesUuidConfigProvider;

  private Provider<ScanSettingsVisitor<? extends List<ScanFilter>>>
      provideEstimoteSettingsToFilterTransformerProvider;

  private Provider<ScannerFactory> provideScannerFactoryProvider;

  /**
   * One scanner instance per component, shared by every scan use case that takes a scanner; the
   * telemetry-full use case does not take one.
   */
  private Provider<EstimoteScanner> provideScannerProvider;

  private Provider<Timer> provideTimerProvider;

  /**
   * Shared RSSI cache factory handed to the same scan use cases as the scanner. It is built on the
   * single Timer below.
   */
  private Provider<RssiSmootherExpirationCacheFactory> provideRssiExpirationCacheFactoryProvider;

  /**
   * Passed only to the iBeacon, location and mirror use cases; the other use cases are created
   * without it.
   */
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

  private Provider<EstimoteSecureScanUseCase> provideEstimoteSecureScanUseCaseProvider;

  private Provider<EstimoteRescueScanUseCase> provideEstimoteRescueScanUseCaseProvider;

  private Provider<EstimoteConnectivityIBeaconScanUseCase>
      provideEstimoteConnectivityIBeaconScanUseCaseProvider;

  private Provider<EstimoteRemoteLocationScanUseCase>
      provideEstimoteRemoteLocationScanUseCaseProvider;

  /**
   * Shared by inject (through the scanner-factory members injector) and by every
   * PacketProviderWrapperService injected through any notification subcomponent. All of them
   * therefore see the same PacketProvider instance.
   */
  private Provider<PacketProvider> providesPacketProvider;

  private Provider<BluetoothBackgroundTriggerConfigurator> providesBluetoothTriggerConfiguratorProvider;

  private MembersInjector<EstimoteBluetoothScannerFactory> estimoteBluetoothScannerFactoryMembersInjector;

  /**
   * Reachable only through Builder.build, which has already checked or defaulted every module that
   * initialize reads.
   */
  private DaggerEstimoteScanningSdkComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each create call captures the provider fields it is given at that moment. If a
   * field were assigned after a provider that takes it, the factory would hold null and fail on
   * its first get. DoubleCheck defers building each object until its first get and then returns
   * the cached one.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // Root of the Bluetooth chain: the adapter depends on the manager, and the LE scanner,
    // transformers and trigger configurator all depend on the adapter.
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

    // The settings transformer and the filter transformer below both take the same cached adapter.
    // The trigger configurator later reuses this settings transformer instance.
    this.provideScanSettingsTransformerProvider =
        DoubleCheck.provider(
            ScanSettingsTransformersModule_ProvideScanSettingsTransformerProviderFactory.create(
                builder.scanSettingsTransformersModule, providesBluetoothAdapterProvider));

    // Takes no providers, so it can be created before the filter transformer and the trigger
    // configurator that both consume it.
    this.provideServicesUuidConfigProvider =
        DoubleCheck.provider(
            ScanSettingsTransformersModule_ProvideServicesUuidConfigFactory.create(
                builder.scanSettingsTransformersModule));

    // Turns scan settings into a list of ScanFilter, using the adapter and the shared service UUID
    // config.
    this.provideEstimoteSettingsToFilterTransformerProvider =
        DoubleCheck.provider(
            ScanSettingsTransformersModule_ProvideEstimoteSettingsToFilterTransformerFactory.create(
                builder.scanSettingsTransformersModule,
                providesBluetoothAdapterProvider,
                provideServicesUuidConfigProvider));

    // Combines the LE scanner with both transformers. The single EstimoteScanner on the next step
    // is obtained from this factory.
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

    // The timer must exist before the RSSI cache factory, which is its only consumer here.
    this.provideTimerProvider =
        DoubleCheck.provider(UseCaseModule_ProvideTimerFactory.create(builder.useCaseModule));

    this.provideRssiExpirationCacheFactoryProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideRssiExpirationCacheFactoryFactory.create(
                builder.useCaseModule, provideTimerProvider));

    this.provideAntennaBiasCorrectionFactoryProvider =
        DoubleCheck.provider(
            ScannerModule_ProvideAntennaBiasCorrectionFactoryFactory.create(builder.scannerModule));

    // Besides the scanner and RSSI cache factory, the iBeacon use case also receives the antenna
    // bias correction.
    this.provideIBeaconScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideIBeaconScanUseCaseFactory.create(
                builder.useCaseModule,
                provideScannerProvider,
                provideRssiExpirationCacheFactoryProvider,
                provideAntennaBiasCorrectionFactoryProvider));

    this.provideEddystoneUidScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEddystoneUidScanUseCaseFactory.create(
                builder.useCaseModule,
                provideScannerProvider,
                provideRssiExpirationCacheFactoryProvider));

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
                builder.useCaseModule,
                provideScannerProvider,
                provideRssiExpirationCacheFactoryProvider));

    this.provideEstimoteConnectivityScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEstimoteConnectivityScanUseCaseFactory.create(
                builder.useCaseModule,
                provideScannerProvider,
                provideRssiExpirationCacheFactoryProvider));

    this.provideEstimoteNearableScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEstimoteNearableScanUseCaseFactory.create(
                builder.useCaseModule,
                provideScannerProvider,
                provideRssiExpirationCacheFactoryProvider));

    this.provideEstimoteUwbScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEstimoteUwbScanUseCaseFactory.create(
                builder.useCaseModule,
                provideScannerProvider,
                provideRssiExpirationCacheFactoryProvider));

    this.provideEstimoteMirrorScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEstimoteMirrorScanUseCaseFactory.create(
                builder.useCaseModule,
                provideScannerProvider,
                provideRssiExpirationCacheFactoryProvider,
                provideAntennaBiasCorrectionFactoryProvider));

    this.provideEstimoteTelemetryAV0ScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEstimoteTelemetryAV0ScanUseCaseFactory.create(
                builder.useCaseModule,
                provideScannerProvider,
                provideRssiExpirationCacheFactoryProvider));

    this.provideEstimoteTelemetryAV1ScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEstimoteTelemetryAV1ScanUseCaseFactory.create(
                builder.useCaseModule,
                provideScannerProvider,
                provideRssiExpirationCacheFactoryProvider));

    this.provideEstimoteTelemetryAV2ScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEstimoteTelemetryAV2ScanUseCaseFactory.create(
                builder.useCaseModule,
                provideScannerProvider,
                provideRssiExpirationCacheFactoryProvider));

    this.provideEstimoteTelemetryBV0ScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEstimoteTelemetryBV0ScanUseCaseFactory.create(
                builder.useCaseModule,
                provideScannerProvider,
                provideRssiExpirationCacheFactoryProvider));

    this.provideEstimoteTelemetryBV1ScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEstimoteTelemetryBV1ScanUseCaseFactory.create(
                builder.useCaseModule,
                provideScannerProvider,
                provideRssiExpirationCacheFactoryProvider));

    this.provideEstimoteTelemetryBV2ScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEstimoteTelemetryBV2ScanUseCaseFactory.create(
                builder.useCaseModule,
                provideScannerProvider,
                provideRssiExpirationCacheFactoryProvider));

    // The merger is a standalone dependency whose only consumer is the telemetry-full use case.
    this.provideTelemetryMergerProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideTelemetryMergerFactory.create(builder.useCaseModule));

    // Unlike the other use cases, this one is built from the merger alone, with no scanner or RSSI
    // cache factory.
    this.provideEstimoteTelemetryFullUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEstimoteTelemetryFullUseCaseFactory.create(
                builder.useCaseModule, provideTelemetryMergerProvider));

    this.provideEstimoteSecureScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEstimoteSecureScanUseCaseFactory.create(
                builder.useCaseModule,
                provideScannerProvider,
                provideRssiExpirationCacheFactoryProvider));

    this.provideEstimoteRescueScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEstimoteRescueScanUseCaseFactory.create(
                builder.useCaseModule,
                provideScannerProvider,
                provideRssiExpirationCacheFactoryProvider));

    this.provideEstimoteConnectivityIBeaconScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEstimoteConnectivityIBeaconScanUseCaseFactory.create(
                builder.useCaseModule,
                provideScannerProvider,
                provideRssiExpirationCacheFactoryProvider));

    this.provideEstimoteRemoteLocationScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEstimoteRemoteLocationScanUseCaseFactory.create(
                builder.useCaseModule,
                provideScannerProvider,
                provideRssiExpirationCacheFactoryProvider));

    // Receives 19 use-case providers, not built instances, so nothing is created at this step. The
    // argument order must match the parameter order of the factory's create method, because most
    // parameters are distinct Provider types listed positionally.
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
                provideEstimoteTelemetryFullUseCaseProvider,
                provideEstimoteSecureScanUseCaseProvider,
                provideEstimoteRescueScanUseCaseProvider,
                provideEstimoteConnectivityIBeaconScanUseCaseProvider,
                provideEstimoteRemoteLocationScanUseCaseProvider));

    // Reuses the same cached adapter, settings transformer and UUID config as the scanning path.
    // Trigger configuration and scanning therefore share those instances.
    this.providesBluetoothTriggerConfiguratorProvider =
        DoubleCheck.provider(
            BluetoothTriggerModule_ProvidesBluetoothTriggerConfiguratorFactory.create(
                builder.bluetoothTriggerModule,
                providesBluetoothAdapterProvider,
                provideScanSettingsTransformerProvider,
                provideServicesUuidConfigProvider));

    // Wires the packet provider and trigger configurator into EstimoteBluetoothScannerFactory
    // members when inject is called.
    this.estimoteBluetoothScannerFactoryMembersInjector =
        EstimoteBluetoothScannerFactory_MembersInjector.create(
            providesPacketProvider, providesBluetoothTriggerConfiguratorProvider);

    // Safe to assign last because no earlier provider in this method reads it. The subcomponent
    // reads the field only after initialize has finished.
    this.provideContextProvider =
        EstimoteScanningSdkModule_ProvideContextFactory.create(builder.estimoteScanningSdkModule);
  }

  /**
   * Fills the target's injected members with the component-wide PacketProvider and trigger
   * configurator. Repeated calls hand out the same cached instances.
   */
  @Override
  public void inject(EstimoteBluetoothScannerFactory estimoteBluetoothScannerFactory) {
    estimoteBluetoothScannerFactoryMembersInjector.injectMembers(estimoteBluetoothScannerFactory);
  }

  /**
   * Each call builds a new subcomponent with its own cached Notification and helper, while the
   * packet provider stays shared with this component.
   */
  @Override
  public NotificationComponent plus(NotificationModule notificationModule) {
    return new NotificationComponentImpl(notificationModule);
  }

  /**
   * Non-static inner class, so its initialize can read the enclosing component's
   * provideContextProvider and providesPacketProvider fields.
   */
  private final class NotificationComponentImpl implements NotificationComponent {
    private Provider<PacketProviderWrapperServiceHelper>
        providePacketProviderServiceWrapperStarterProvider;

    private Provider<Notification> providesNotificationProvider;

    private MembersInjector<PacketProviderWrapperService>
            packetProviderWrapperServiceMembersInjector;

    /**
     * Preconditions.checkNotNull throws NullPointerException for a null module, before any
     * provider is created.
     */
    private NotificationComponentImpl(NotificationModule notificationModule) {
      initialize(Preconditions.checkNotNull(notificationModule));
    }

    @SuppressWarnings("unchecked")
    private void initialize(final NotificationModule notificationModule) {

      // The notification provider is created first because the helper provider below takes it as
      // an argument.
      this.providesNotificationProvider =
          DoubleCheck.provider(
              NotificationModule_ProvidesNotificationFactory.create(notificationModule));

      // Cached per subcomponent. Its context comes from the parent's uncached context provider,
      // which is called only once here, when the helper is first built.
      this.providePacketProviderServiceWrapperStarterProvider =
          DoubleCheck.provider(
              NotificationModule_ProvidePacketProviderServiceWrapperStarterFactory.create(
                  notificationModule,
                  provideContextProvider,
                  providesNotificationProvider));

      // Services injected through this subcomponent receive this subcomponent's helper together
      // with the parent component's shared packet provider.
      this.packetProviderWrapperServiceMembersInjector =
          PacketProviderWrapperService_MembersInjector.create(
              providePacketProviderServiceWrapperStarterProvider, providesPacketProvider);
    }

    /**
     * Returns the same cached helper instance that inject places into services from this
     * subcomponent.
     */
    @Override
    public PacketProviderWrapperServiceHelper getServiceWrapperHelper() {
      return providePacketProviderServiceWrapperStarterProvider.get();
    }

    @Override
    public void inject(PacketProviderWrapperService packetProviderWrapperService) {
      packetProviderWrapperServiceMembersInjector.injectMembers(packetProviderWrapperService);
    }
  }

  /**
   * Collects module instances. The bluetooth, scan settings transformers, scanner and SDK modules
   * are required; the use case, packet provider and Bluetooth trigger modules fall back to
   * no-argument defaults.
   */
  public static final class Builder {
    private EstimoteScanningSdkModule estimoteScanningSdkModule;
    private BluetoothModule bluetoothModule;
    private ScannerModule scannerModule;
    private UseCaseModule useCaseModule;
    private PacketProviderModule packetProviderModule;
    private ScanSettingsTransformersModule scanSettingsTransformersModule;
    private BluetoothTriggerModule bluetoothTriggerModule;

    private Builder() {}

    /**
     * Checks run in this order, so with several required modules missing, the first missing one in
     * this sequence is reported. The SDK module is checked after the defaults are filled, so a
     * failure on it still leaves the defaults assigned in this builder.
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
      if (useCaseModule == null) {
        this.useCaseModule = new UseCaseModule();
      }
      if (packetProviderModule == null) {
        this.packetProviderModule = new PacketProviderModule();
      }
      if (bluetoothTriggerModule == null) {
        this.bluetoothTriggerModule = new BluetoothTriggerModule();
      }
      if (estimoteScanningSdkModule == null) {
        throw new IllegalStateException(
            EstimoteScanningSdkModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerEstimoteScanningSdkComponent(this);
    }

    /**
     * Every setter rejects null with a NullPointerException, replaces any earlier value and
     * returns the builder for chaining.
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
      this.scanSettingsTransformersModule =
          Preconditions.checkNotNull(scanSettingsTransformersModule);
      return this;
    }

    public Builder bluetoothTriggerModule(BluetoothTriggerModule bluetoothTriggerModule) {
      this.bluetoothTriggerModule = Preconditions.checkNotNull(bluetoothTriggerModule);
      return this;
    }
  }
}
