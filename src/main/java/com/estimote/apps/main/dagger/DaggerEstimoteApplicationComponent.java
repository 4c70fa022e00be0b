/*
 * Wires the app's object graph around one EstimoteApplicationModule and fills the fields of
 * activities, presenters, scanners and view models when an inject overload is called. Each shared
 * provide method is wrapped in a memoizing DoubleCheck provider, so that object is made on its
 * first get() and reused for the life of the component. initialize only builds these wrappers, so
 * creation is lazy. The private get methods instead build presenters, DeviceSearch,
 * ConnectivityFactory and LteBeaconCloud anew on every injection, from the shared dependencies. A
 * component can only be made through Builder, which refuses to build without a module.
 */
package com.estimote.apps.main.dagger;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.net.ConnectivityManager;

import com.estimote.apps.main.activities.LteDetailsActivity;
import com.estimote.apps.main.activities.LteDetailsActivity_MembersInjector;
import com.estimote.apps.main.cache.DeviceCache;
import com.estimote.apps.main.cache.RateAppDialogCache;
import com.estimote.apps.main.cloud.RestApi;
import com.estimote.apps.main.cloud.iot.LteBeaconCloud;
import com.estimote.apps.main.demos.iot.gps.IotGpsDemoMapActivity;
import com.estimote.apps.main.demos.iot.gps.IotGpsDemoMapActivity_MembersInjector;
import com.estimote.apps.main.demos.iot.gps.IotGpsDemoMapViewModel;
import com.estimote.apps.main.demos.iot.gps.IotGpsDemoMapViewModel_MembersInjector;
import com.estimote.apps.main.demos.iot.gps.IotGpsDemoSetupActivity;
import com.estimote.apps.main.demos.iot.gps.IotGpsDemoSetupActivity_MembersInjector;
import com.estimote.apps.main.demos.iot.gps.IotGpsDemoSetupViewModel;
import com.estimote.apps.main.demos.iot.gps.IotGpsDemoSetupViewModel_MembersInjector;
import com.estimote.apps.main.demos.proximityonboarding.backgrounddemo.BackgroundDemoActivity;
import com.estimote.apps.main.demos.proximityonboarding.backgrounddemo.BackgroundDemoActivity_MembersInjector;
import com.estimote.apps.main.demos.proximityonboarding.backgrounddemo.BackgroundDemoHelloScreenActivity;
import com.estimote.apps.main.demos.proximityonboarding.backgrounddemo.BackgroundDemoHelloScreenActivity_MembersInjector;
import com.estimote.apps.main.demos.proximityonboarding.backgrounddemo.BackgroundDemoHelloScreenPresenter;
import com.estimote.apps.main.demos.proximityonboarding.backgrounddemo.BackgroundDemoPresenter;
import com.estimote.apps.main.demos.proximityonboarding.cloud.CloudHelloScreenActivity;
import com.estimote.apps.main.demos.proximityonboarding.cloud.CloudHelloScreenActivity_MembersInjector;
import com.estimote.apps.main.demos.proximityonboarding.cloud.CloudHelloScreenPresenter;
import com.estimote.apps.main.demos.proximityonboarding.cloud.LoginAsOwnerActivity;
import com.estimote.apps.main.demos.proximityonboarding.cloud.LoginAsOwnerActivity_MembersInjector;
import com.estimote.apps.main.demos.proximityonboarding.cloud.LoginAsOwnerPresenter;
import com.estimote.apps.main.demos.proximityonboarding.foregrounddemo.ForegroundDemoActivity;
import com.estimote.apps.main.demos.proximityonboarding.foregrounddemo.ForegroundDemoActivity_MembersInjector;
import com.estimote.apps.main.demos.proximityonboarding.foregrounddemo.ForegroundDemoPresenter;
import com.estimote.apps.main.demos.proximityonboarding.setup.LookingForBeaconsActivity;
import com.estimote.apps.main.demos.proximityonboarding.setup.LookingForBeaconsActivity_MembersInjector;
import com.estimote.apps.main.demos.proximityonboarding.setup.LookingForBeaconsPresenter;
import com.estimote.apps.main.demos.proximityonboarding.setup.PickBeaconActivity;
import com.estimote.apps.main.demos.proximityonboarding.setup.PickBeaconActivity_MembersInjector;
import com.estimote.apps.main.demos.proximityonboarding.setup.PickBeaconPresenter;
import com.estimote.apps.main.demos.proximityonboarding.setup.PlaceBeaconActivity;
import com.estimote.apps.main.demos.proximityonboarding.setup.PlaceBeaconActivity_MembersInjector;
import com.estimote.apps.main.demos.proximityonboarding.setup.PlaceBeaconPresenter;
import com.estimote.apps.main.demos.proximityonboarding.setup.TagBeaconActivity;
import com.estimote.apps.main.demos.proximityonboarding.setup.TagBeaconActivity_MembersInjector;
import com.estimote.apps.main.demos.proximityonboarding.setup.TagBeaconPresenter;
import com.estimote.apps.main.details.view.activity.CloudSyncActivity;
import com.estimote.apps.main.details.view.activity.CloudSyncActivity_MembersInjector;
import com.estimote.apps.main.details.view.activity.LastCarrierActivity;
import com.estimote.apps.main.details.view.activity.LastCarrierActivity_MembersInjector;
import com.estimote.apps.main.domain.CreateAttachmentUseCase;
import com.estimote.apps.main.domain.GetBeaconColorUseCase;
import com.estimote.apps.main.domain.GetDeviceOwnerUseCase;
import com.estimote.apps.main.domain.GetOwnedDevicesUseCase;
import com.estimote.apps.main.domain.ScanConnectivityUseCase;
import com.estimote.apps.main.domain.ScanLocationUseCase;
import com.estimote.apps.main.domain.ScanMonitoringUseCase;
import com.estimote.apps.main.domain.ScanShakingBeaconUseCase;
import com.estimote.apps.main.domain.TransferAttachmentsToTagsUseCase;
import com.estimote.apps.main.domain.scanner.ConfirmDeviceSettingsVersionUseCase;
import com.estimote.apps.main.domain.scanner.MergeMeshAndConnectivityUseCase;
import com.estimote.apps.main.domain.scanner.ScanBeaconUseCase;
import com.estimote.apps.main.domain.scanner.ScanMeshUseCase;
import com.estimote.apps.main.domain.scanner.ScanMirrorUseCase;
import com.estimote.apps.main.domain.scanner.ScanNearableUseCase;
import com.estimote.apps.main.scanner.DeviceColorManager;
import com.estimote.apps.main.scanner.ScannerInteractor;
import com.estimote.apps.main.scanner.ScannerInteractor_MembersInjector;
import com.estimote.apps.main.scanner.presenter.ScannerPresenter;
import com.estimote.apps.main.scanner.presenter.ScannerPresenter_MembersInjector;
import com.estimote.apps.main.scanner.scanner.DeviceScanner;
import com.estimote.apps.main.scanner.scanner.DeviceScanner_MembersInjector;
import com.estimote.apps.main.utils.DeviceSearch;
import com.estimote.apps.main.utils.RateAppManager;
import com.estimote.apps.main.viewmodel.LastCarrierViewModel;
import com.estimote.apps.main.viewmodel.LastCarrierViewModel_MembersInjector;
import com.estimote.apps.main.viewmodel.ViewModelFactory;
import com.estimote.connectivity.api.ConnectivityFactory;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.internal_plugins_api.scanning.BluetoothScanner;
import com.estimote.scanning_plugin.api.EstimoteBluetoothScannerFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Memoization is per component instance, so a second component built from a Builder creates its
 * own copies of every shared object instead of seeing the first one's.
 */
public final class DaggerEstimoteApplicationComponent implements EstimoteApplicationComponent {
  /**
   * The BluetoothScanner provider captures this factory provider, so every scan use case built
   * below ends up on the one scanner made from it.
   */
  private Provider<EstimoteBluetoothScannerFactory> provideBluetoothScannerFactoryProvider;

  /**
   * Seven providers capture this one: the connectivity, location, shaking-beacon, beacon,
   * nearable, mirror and mesh scan use cases. IotGpsDemoSetupViewModel also receives it directly,
   * so all of them see the same BluetoothScanner instance.
   */
  private Provider<BluetoothScanner> provideBluetoothScannerProvider;

  private Provider<ScanConnectivityUseCase> provideScanConnectivityUseCaseProvider;

  private Provider<ScanLocationUseCase> provideScanLocationUseCaseProvider;

  /**
   * Holds one DeviceCache that is passed to the PickBeacon and ForegroundDemo presenters, to every
   * DeviceSearch and to the beacon-color use case, so they all hold the same object.
   */
  private Provider<DeviceCache> provideDeviceCacheProvider;

  private Provider<ScanShakingBeaconUseCase> provideScanShakingBeaconUseCaseProvider;

  /**
   * Read only by the beacon-color use case provider, together with the device cache and the color
   * manager.
   */
  private Provider<ConnectivityManager> provideConnectivityManagerProvider;

  private Provider<DeviceColorManager> provideDeviceColorManagerProvider;

  private Provider<GetBeaconColorUseCase> provideGetBeaconColorUseCaseProvider;

  /**
   * Shared RestApi captured by three providers: the create-attachment, confirm-settings-version
   * and transfer-attachments use cases.
   */
  private Provider<RestApi> provideRestApiFactoryProvider;

  private Provider<CreateAttachmentUseCase> provideCreateAttachmentUseCaseProvider;

  /**
   * Built once and handed to the monitoring use case, which the foreground and background demo
   * presenters both receive.
   */
  private Provider<Notification> provideScanningNotificationProvider;

  private Provider<ScanMonitoringUseCase> provideScanMonitoringUseCaseProvider;

  /**
   * Only the RateAppManager provider reads this cache, so every holder of the manager works
   * through one cache instance.
   */
  private Provider<RateAppDialogCache> provideRateAppDialogCacheProvider;

  private Provider<RateAppManager> provideRateAppManagerProvider;

  /**
   * The beacon, nearable and mirror use cases go only to DeviceScanner, and the mesh use case goes
   * only to ScannerPresenter.
   */
  private Provider<ScanBeaconUseCase> provideScanBeaconUseCaseProvider;

  private Provider<ScanNearableUseCase> provideScanNearableUseCaseProvider;

  private Provider<ScanMirrorUseCase> provideScanMirrorUseCaseProvider;

  private Provider<ScanMeshUseCase> provideScanMeshUseCaseProvider;

  private Provider<ConfirmDeviceSettingsVersionUseCase> provideConfirmDeviceSettingsVersionUseCaseProvider;

  private Provider<MergeMeshAndConnectivityUseCase> provideMergeMeshAndConnectivityUseCaseProvider;

  /**
   * The transfer use case and the owned-devices use case are combined only in
   * CloudHelloScreenPresenter.
   */
  private Provider<TransferAttachmentsToTagsUseCase> provideTransferAttachmentsToTagsUseCaseProvider;

  private Provider<GetOwnedDevicesUseCase> provideGetOwnedDevicesUseCaseProvider;

  private Provider<GetDeviceOwnerUseCase> provideGetDeviceOwnerUseCaseProvider;

  /**
   * Kept alongside the providers because the per-injection get methods, the device filter and the
   * LTE REST API call module methods directly on it, outside any provider.
   */
  private EstimoteApplicationModule estimoteApplicationModule;

  /**
   * A single ViewModelFactory goes to every activity that takes one: LteDetails, LastCarrier,
   * CloudSync, IotGpsDemoSetup and IotGpsDemoMap.
   */
  private Provider<ViewModelFactory> provideViewModelFactoryProvider;

  private Provider<BluetoothAdapter> provideBluetoothAdapterProvider;

  /**
   * One internal cloud client goes straight into IotGpsDemoSetupViewModel and also into every
   * LteBeaconCloud that getLteBeaconCloud builds.
   */
  private Provider<InternalEstimoteCloud> provideEstimoteInternalCloudProvider;

  /**
   * Private so that only Builder.build, after its null check, can create the component; all wiring
   * happens in initialize.
   */
  private DaggerEstimoteApplicationComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Set a module on the returned Builder, then call build.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds a new presenter on each call and shares only its two scan use cases. Two
   * LookingForBeaconsActivity injections therefore get distinct presenters over the same
   * connectivity and location scans.
   */
  private LookingForBeaconsPresenter getLookingForBeaconsPresenter() {
    return EstimoteApplicationModule_ProvideLookingForBeaconsPresenterFactory
        .proxyProvideLookingForBeaconsPresenter(
          estimoteApplicationModule,
          provideScanConnectivityUseCaseProvider.get(),
          provideScanLocationUseCaseProvider.get());
  }

  /**
   * Builds a fresh presenter per call. For example, injecting two PickBeaconActivity instances
   * yields two presenters, both holding the same DeviceCache and the same
   * ScanShakingBeaconUseCase, because those come from DoubleCheck providers.
   */
  private PickBeaconPresenter getPickBeaconPresenter() {
    return EstimoteApplicationModule_ProvidePickBeaconPresenterFactory
        .proxyProvidePickBeaconPresenter(
          estimoteApplicationModule,
          provideDeviceCacheProvider.get(),
          provideScanShakingBeaconUseCaseProvider.get());
  }

  /**
   * The color use case passed here is the same instance that PlaceBeaconPresenter receives, so
   * both screens resolve beacon colors through one object.
   */
  private TagBeaconPresenter getTagBeaconPresenter() {
    return EstimoteApplicationModule_ProvideTagBeaconPresenterFactory.proxyProvideTagBeaconPresenter(
          estimoteApplicationModule,
          provideGetBeaconColorUseCaseProvider.get(),
          provideCreateAttachmentUseCaseProvider.get());
  }

  private PlaceBeaconPresenter getPlaceBeaconPresenter() {
    return EstimoteApplicationModule_ProvidePlaceBeaconPresenterFactory
        .proxyProvidePlaceBeaconPresenter(
          estimoteApplicationModule,
          provideGetBeaconColorUseCaseProvider.get());
  }

  /**
   * Shares its monitoring use case with BackgroundDemoPresenter, so the two demos drive one
   * ScanMonitoringUseCase and its single scanning notification.
   */
  private ForegroundDemoPresenter getForegroundDemoPresenter() {
    return EstimoteApplicationModule_ProvideForegroundDemoPresenterFactory
        .proxyProvideForegroundDemoPresenter(
          estimoteApplicationModule,
          provideScanMonitoringUseCaseProvider.get(),
          provideDeviceCacheProvider.get());
  }

  /**
   * The RateAppManager here is the one ScannerPresenter also receives.
   */
  private BackgroundDemoHelloScreenPresenter getBackgroundDemoHelloScreenPresenter() {
    return EstimoteApplicationModule_ProvideBackgroundDemoHelloScreenPresenterFactory
        .proxyProvideBackgroundDemoHelloScreenPresenter(
          estimoteApplicationModule,
          provideRateAppManagerProvider.get());
  }

  private BackgroundDemoPresenter getBackgroundDemoPresenter() {
    return EstimoteApplicationModule_ProvideBackgroundDemoPresenterFactory
        .proxyProvideBackgroundDemoPresenter(
          estimoteApplicationModule,
          provideScanMonitoringUseCaseProvider.get());
  }

  /**
   * Not memoized: every ScannerInteractor injection gets its own DeviceSearch, though each one
   * wraps the shared DeviceCache.
   */
  private DeviceSearch getDeviceSearch() {
    return EstimoteApplicationModule_ProvideSearchDeviceFactory
        .proxyProvideSearchDevice(
          estimoteApplicationModule,
          provideDeviceCacheProvider.get());
  }

  /**
   * Builds a new presenter per call from two memoized cloud use cases; the transfer use case sits
   * on the shared RestApi.
   */
  private CloudHelloScreenPresenter getCloudHelloScreenPresenter() {
    return EstimoteApplicationModule_ProvideCloudHelloScreenPresenterFactory
        .proxyProvideCloudHelloScreenPresenter(
          estimoteApplicationModule,
          provideTransferAttachmentsToTagsUseCaseProvider.get(),
          provideGetOwnedDevicesUseCaseProvider.get());
  }

  /**
   * Only the owner-lookup use case is passed in, and it is the single shared instance.
   */
  private LoginAsOwnerPresenter getLoginAsOwnerPresenter() {
    return EstimoteApplicationModule_ProvideLoginAsOwnerPresenterFactory
        .proxyProvideLoginAsOwnerPresenter(
          estimoteApplicationModule,
          provideGetDeviceOwnerUseCaseProvider.get());
  }

  /**
   * Rebuilt on every call from the shared BluetoothAdapter, so LastCarrierActivity and
   * IotGpsDemoSetupViewModel each receive their own ConnectivityFactory.
   */
  private ConnectivityFactory getConnectivityFactory() {
    return EstimoteApplicationModule_ProvideConnectivityFactoryFactory
        .proxyProvideConnectivityFactory(
          estimoteApplicationModule,
          provideBluetoothAdapterProvider.get());
  }

  /**
   * Each call asks the module for a new LTE REST API object, with no provider around it, and pairs
   * it with the shared internal cloud. Injecting LastCarrierViewModel, IotGpsDemoMapViewModel and
   * IotGpsDemoSetupViewModel once each therefore makes three LteBeaconCloud objects and three REST
   * API requests to the module, all over one InternalEstimoteCloud.
   */
  private LteBeaconCloud getLteBeaconCloud() {
    return EstimoteApplicationModule_ProvideLteBeaconCloudFactory
        .proxyProvideLteBeaconCloud(
        estimoteApplicationModule,
        EstimoteApplicationModule_ProvideLteBeaconRestApiFactory
              .proxyProvideLteBeaconRestApi(estimoteApplicationModule),
        provideEstimoteInternalCloudProvider.get());
  }

  /**
   * Assigns providers in dependency order. A factory's create call captures the current value of
   * each provider field it is given, so a dependency must be assigned before any provider that
   * takes it, or the dependent would hold null. Nothing but wrappers is built here; the module's
   * provide methods run on the first get().
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Stored first so that the get and inject methods, which read this field rather than the
    // builder, use the same module the providers were created with.
    this.estimoteApplicationModule = builder.estimoteApplicationModule;
    // DoubleCheck.provider memoizes: the first get() calls the module and later calls return that
    // same object. Locking makes concurrent first calls still yield one instance.
    this.provideBluetoothScannerFactoryProvider =
        DoubleCheck.provider(
            EstimoteApplicationModule_ProvideBluetoothScannerFactoryFactory.create(
                builder.estimoteApplicationModule));
    // Must follow the factory provider above, which it captures.
    this.provideBluetoothScannerProvider =
        DoubleCheck.provider(
            EstimoteApplicationModule_ProvideBluetoothScannerFactory.create(
                builder.estimoteApplicationModule, provideBluetoothScannerFactoryProvider));
    this.provideScanConnectivityUseCaseProvider =
        DoubleCheck.provider(
            EstimoteApplicationModule_ProvideScanConnectivityUseCaseFactory.create(
                builder.estimoteApplicationModule, provideBluetoothScannerProvider));
    this.provideScanLocationUseCaseProvider =
        DoubleCheck.provider(
            EstimoteApplicationModule_ProvideScanLocationUseCaseFactory.create(
                builder.estimoteApplicationModule, provideBluetoothScannerProvider));
    // Needs only the module, so its position just has to come before the color use case and before
    // any get() call.
    this.provideDeviceCacheProvider =
        DoubleCheck.provider(
            EstimoteApplicationModule_ProvideDeviceCacheFactory.create(
                builder.estimoteApplicationModule));
    this.provideScanShakingBeaconUseCaseProvider =
        DoubleCheck.provider(
            EstimoteApplicationModule_ProvideScanShakingBeaconUseCaseFactory.create(
                builder.estimoteApplicationModule, provideBluetoothScannerProvider));
    this.provideConnectivityManagerProvider =
        DoubleCheck.provider(
            EstimoteApplicationModule_ProvideConnectivityManagerFactory.create(
                builder.estimoteApplicationModule));
    this.provideDeviceColorManagerProvider =
        DoubleCheck.provider(
            EstimoteApplicationModule_ProvideDeviceColorManagerFactory.create(
                builder.estimoteApplicationModule));
    // Assigned after the DeviceCache, ConnectivityManager and DeviceColorManager providers, the
    // three it captures.
    this.provideGetBeaconColorUseCaseProvider =
        DoubleCheck.provider(
            EstimoteApplicationModule_ProvideGetBeaconColorUseCaseFactory.create(
                builder.estimoteApplicationModule,
                provideDeviceCacheProvider,
                provideConnectivityManagerProvider,
                provideDeviceColorManagerProvider));
    this.provideRestApiFactoryProvider =
        DoubleCheck.provider(
            EstimoteApplicationModule_ProvideRestApiFactoryFactory.create(
                builder.estimoteApplicationModule));
    // Needs provideRestApiFactoryProvider, so it comes after that assignment; the same holds for
    // the settings-version and transfer-attachments providers further down.
    this.provideCreateAttachmentUseCaseProvider =
        DoubleCheck.provider(
            EstimoteApplicationModule_ProvideCreateAttachmentUseCaseFactory.create(
                builder.estimoteApplicationModule, provideRestApiFactoryProvider));
    this.provideScanningNotificationProvider =
        DoubleCheck.provider(
            EstimoteApplicationModule_ProvideScanningNotificationFactory.create(
                builder.estimoteApplicationModule));
    // Takes the notification provider assigned just above.
    this.provideScanMonitoringUseCaseProvider =
        DoubleCheck.provider(
            EstimoteApplicationModule_ProvideScanMonitoringUseCaseFactory.create(
                builder.estimoteApplicationModule, provideScanningNotificationProvider));
    this.provideRateAppDialogCacheProvider =
        DoubleCheck.provider(
            EstimoteApplicationModule_ProvideRateAppDialogCacheFactory.create(
                builder.estimoteApplicationModule));
    // Follows the dialog cache provider it depends on.
    this.provideRateAppManagerProvider =
        DoubleCheck.provider(
            EstimoteApplicationModule_ProvideRateAppManagerFactory.create(
                builder.estimoteApplicationModule, provideRateAppDialogCacheProvider));
    this.provideScanBeaconUseCaseProvider =
        DoubleCheck.provider(
            EstimoteApplicationModule_ProvideScanBeaconUseCaseFactory.create(
                builder.estimoteApplicationModule, provideBluetoothScannerProvider));
    this.provideScanNearableUseCaseProvider =
        DoubleCheck.provider(
            EstimoteApplicationModule_ProvideScanNearableUseCaseFactory.create(
                builder.estimoteApplicationModule, provideBluetoothScannerProvider));
    this.provideScanMirrorUseCaseProvider =
        DoubleCheck.provider(
            EstimoteApplicationModule_ProvideScanMirrorUseCaseFactory.create(
                builder.estimoteApplicationModule, provideBluetoothScannerProvider));
    this.provideScanMeshUseCaseProvider =
        DoubleCheck.provider(
            EstimoteApplicationModule_ProvideScanMeshUseCaseFactory.create(
                builder.estimoteApplicationModule, provideBluetoothScannerProvider));
    this.provideConfirmDeviceSettingsVersionUseCaseProvider =
        DoubleCheck.provider(
            EstimoteApplicationModule_ProvideConfirmDeviceSettingsVersionUseCaseFactory.create(
                builder.estimoteApplicationModule, provideRestApiFactoryProvider));
    this.provideMergeMeshAndConnectivityUseCaseProvider =
        DoubleCheck.provider(
            EstimoteApplicationModule_ProvideMergeMeshAndConnectivityUseCaseFactory.create(
                builder.estimoteApplicationModule));
    this.provideTransferAttachmentsToTagsUseCaseProvider =
        DoubleCheck.provider(
            EstimoteApplicationModule_ProvideTransferAttachmentsToTagsUseCaseFactory.create(
                builder.estimoteApplicationModule, provideRestApiFactoryProvider));
    // The owned-devices and device-owner use cases receive only the module, not the shared RestApi
    // provider that the other cloud use cases are given.
    this.provideGetOwnedDevicesUseCaseProvider =
        DoubleCheck.provider(
            EstimoteApplicationModule_ProvideGetOwnedDevicesUseCaseFactory.create(
                builder.estimoteApplicationModule));
    this.provideGetDeviceOwnerUseCaseProvider =
        DoubleCheck.provider(
            EstimoteApplicationModule_ProvideGetDeviceOwnerUseCaseFactory.create(
                builder.estimoteApplicationModule));
    this.provideViewModelFactoryProvider =
        DoubleCheck.provider(
            EstimoteApplicationModule_ProvideViewModelFactoryFactory.create(
                builder.estimoteApplicationModule));
    // Only getConnectivityFactory reads this adapter, at injection time.
    this.provideBluetoothAdapterProvider =
        DoubleCheck.provider(
            EstimoteApplicationModule_ProvideBluetoothAdapterFactory.create(
                builder.estimoteApplicationModule));
    // Assigned last; no provider in initialize captures it, and it is read only through get()
    // during injection.
    this.provideEstimoteInternalCloudProvider =
        DoubleCheck.provider(
            EstimoteApplicationModule_ProvideEstimoteInternalCloudFactory.create(
            builder.estimoteApplicationModule));
  }

  /**
   * Each public inject overload forwards to a private method that sets the target's fields and
   * returns it; the returned reference is discarded here. The target must already exist, because
   * only its members are set and nothing constructs it.
   */
  @Override
  public void inject(LookingForBeaconsActivity target) {
    injectLookingForBeaconsActivity(target);
  }

  @Override
  public void inject(PickBeaconActivity target) {
    injectPickBeaconActivity(target);
  }

  @Override
  public void inject(TagBeaconActivity target) {
    injectTagBeaconActivity(target);
  }

  @Override
  public void inject(PlaceBeaconActivity target) {
    injectPlaceBeaconActivity(target);
  }

  @Override
  public void inject(ForegroundDemoActivity target) {
    injectForegroundDemoActivity(target);
  }

  @Override
  public void inject(BackgroundDemoHelloScreenActivity target) {
    injectBackgroundDemoHelloScreenActivity(target);
  }

  @Override
  public void inject(BackgroundDemoActivity target) {
    injectBackgroundDemoActivity(target);
  }

  /**
   * DeviceScanner receives three scan use cases, all built on the shared BluetoothScanner.
   */
  @Override
  public void inject(DeviceScanner target) {
    injectDeviceScanner(target);
  }

  @Override
  public void inject(ScannerPresenter target) {
    injectScannerPresenter(target);
  }

  @Override
  public void inject(ScannerInteractor target) {
    injectScannerInteractor(target);
  }

  @Override
  public void inject(CloudHelloScreenActivity target) {
    injectCloudHelloScreenActivity(target);
  }

  @Override
  public void inject(LoginAsOwnerActivity target) {
    injectLoginAsOwnerActivity(target);
  }

  @Override
  public void inject(LteDetailsActivity target) {
    injectLteDetailsActivity(target);
  }

  @Override
  public void inject(LastCarrierActivity target) {
    injectLastCarrierActivity(target);
  }

  @Override
  public void inject(CloudSyncActivity target) {
    injectCloudSyncActivity(target);
  }

  @Override
  public void inject(IotGpsDemoSetupActivity target) {
    injectIotGpsDemoSetupActivity(target);
  }

  /**
   * View models are injected separately from their activities, which get only the
   * ViewModelFactory.
   */
  @Override
  public void inject(IotGpsDemoSetupViewModel target) {
    injectIotGpsDemoSetupViewModel(target);
  }

  @Override
  public void inject(LastCarrierViewModel target) {
    injectLastCarrierViewModel(target);
  }

  @Override
  public void inject(IotGpsDemoMapActivity target) {
    injectIotGpsDemoMapActivity(target);
  }

  @Override
  public void inject(IotGpsDemoMapViewModel target) {
    injectIotGpsDemoMapViewModel(target);
  }

  /**
   * Each call builds a new presenter through getLookingForBeaconsPresenter, so re-injecting a
   * recreated activity gives it a fresh presenter over the same shared use cases.
   */
  private LookingForBeaconsActivity injectLookingForBeaconsActivity(
      LookingForBeaconsActivity instance) {
    LookingForBeaconsActivity_MembersInjector.injectPresenter(instance, getLookingForBeaconsPresenter());
    return instance;
  }

  private PickBeaconActivity injectPickBeaconActivity(PickBeaconActivity instance) {
    PickBeaconActivity_MembersInjector.injectPresenter(instance, getPickBeaconPresenter());
    return instance;
  }

  private TagBeaconActivity injectTagBeaconActivity(TagBeaconActivity instance) {
    TagBeaconActivity_MembersInjector.injectPresenter(instance, getTagBeaconPresenter());
    return instance;
  }

  private PlaceBeaconActivity injectPlaceBeaconActivity(PlaceBeaconActivity instance) {
    PlaceBeaconActivity_MembersInjector.injectPresenter(instance, getPlaceBeaconPresenter());
    return instance;
  }

  private ForegroundDemoActivity injectForegroundDemoActivity(ForegroundDemoActivity instance) {
    ForegroundDemoActivity_MembersInjector.injectPresenter(instance, getForegroundDemoPresenter());
    return instance;
  }

  private BackgroundDemoHelloScreenActivity injectBackgroundDemoHelloScreenActivity(
      BackgroundDemoHelloScreenActivity instance) {
    BackgroundDemoHelloScreenActivity_MembersInjector.injectPresenter(instance, getBackgroundDemoHelloScreenPresenter());
    return instance;
  }

  private BackgroundDemoActivity injectBackgroundDemoActivity(BackgroundDemoActivity instance) {
    BackgroundDemoActivity_MembersInjector.injectPresenter(instance, getBackgroundDemoPresenter());
    return instance;
  }

  /**
   * Sets three members in the order beacon, nearable, mirror. Each get() returns the
   * component-wide instance, so a second DeviceScanner shares them with the first.
   */
  private DeviceScanner injectDeviceScanner(DeviceScanner instance) {
    DeviceScanner_MembersInjector.injectScanBeaconUseCase(instance, provideScanBeaconUseCaseProvider.get());
    DeviceScanner_MembersInjector.injectScanNearableUseCase(instance, provideScanNearableUseCaseProvider.get());
    DeviceScanner_MembersInjector.injectScanMirrorUseCase(instance, provideScanMirrorUseCaseProvider.get());
    return instance;
  }

  /**
   * All six members are memoized. The first injection may create the shaking, mesh, connectivity
   * and other use cases, while later injections only fetch existing objects. For example, if
   * PickBeaconActivity was injected earlier, the shaking use case and the BluetoothScanner already
   * exist, and only the use cases not yet requested are created here.
   */
  private ScannerPresenter injectScannerPresenter(ScannerPresenter instance) {
    ScannerPresenter_MembersInjector.injectScanShakingBeaconUseCase(instance, provideScanShakingBeaconUseCaseProvider.get());
    ScannerPresenter_MembersInjector.injectRateAppManager(instance, provideRateAppManagerProvider.get());
    ScannerPresenter_MembersInjector.injectScanMeshUseCase(instance, provideScanMeshUseCaseProvider.get());
    ScannerPresenter_MembersInjector.injectConfirmDeviceSettingsVersionUseCase(instance, provideConfirmDeviceSettingsVersionUseCaseProvider.get());
    ScannerPresenter_MembersInjector.injectMergeMeshAndConnectivityUseCase(instance, provideMergeMeshAndConnectivityUseCaseProvider.get());
    ScannerPresenter_MembersInjector.injectScanConnectivityUseCase(instance, provideScanConnectivityUseCaseProvider.get());
    return instance;
  }

  /**
   * Both members are new per injection: a DeviceSearch over the shared cache, and a device filter
   * taken straight from the module with no memoizing provider.
   */
  private ScannerInteractor injectScannerInteractor(ScannerInteractor instance) {
    ScannerInteractor_MembersInjector.injectDeviceSearch(instance, getDeviceSearch());
    ScannerInteractor_MembersInjector.injectDeviceFilter(instance,
        EstimoteApplicationModule_ProvideDeviceFilterFactory
            .proxyProvideDeviceFilter(estimoteApplicationModule));
    return instance;
  }

  private CloudHelloScreenActivity injectCloudHelloScreenActivity(CloudHelloScreenActivity instance) {
    CloudHelloScreenActivity_MembersInjector.injectCloudHelloScreenPresenter(instance, getCloudHelloScreenPresenter());
    return instance;
  }

  private LoginAsOwnerActivity injectLoginAsOwnerActivity(LoginAsOwnerActivity instance) {
    LoginAsOwnerActivity_MembersInjector.injectLoginAsOwnerPresenter(instance, getLoginAsOwnerPresenter());
    return instance;
  }

  private LteDetailsActivity injectLteDetailsActivity(LteDetailsActivity instance) {
    LteDetailsActivity_MembersInjector.injectViewModelFactory(instance, provideViewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Receives the shared ViewModelFactory but a new ConnectivityFactory.
   */
  private LastCarrierActivity injectLastCarrierActivity(LastCarrierActivity instance) {
    LastCarrierActivity_MembersInjector.injectViewModelFactory(instance, provideViewModelFactoryProvider.get());
    LastCarrierActivity_MembersInjector.injectConnectivityFactory(instance, getConnectivityFactory());
    return instance;
  }

  private CloudSyncActivity injectCloudSyncActivity(CloudSyncActivity instance) {
    CloudSyncActivity_MembersInjector.injectViewModelFactory(instance,
        provideViewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Only the factory is set here; the view model it later produces needs its own inject call to
   * get its members.
   */
  private IotGpsDemoSetupActivity injectIotGpsDemoSetupActivity(IotGpsDemoSetupActivity instance) {
    IotGpsDemoSetupActivity_MembersInjector
        .injectViewModelFactory(instance, provideViewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Mixes lifetimes: the internal cloud and the Bluetooth scanner are component-wide, while the
   * LteBeaconCloud and the ConnectivityFactory are new. The LteBeaconCloud wraps that same
   * internal cloud, so the view model reaches one InternalEstimoteCloud both directly and through
   * it.
   */
  private IotGpsDemoSetupViewModel injectIotGpsDemoSetupViewModel(
      IotGpsDemoSetupViewModel instance) {
    IotGpsDemoSetupViewModel_MembersInjector
        .injectInternalEstimoteCloud(instance, provideEstimoteInternalCloudProvider.get());
    IotGpsDemoSetupViewModel_MembersInjector.injectLteBeaconCloud(instance, getLteBeaconCloud());
    IotGpsDemoSetupViewModel_MembersInjector
        .injectConnectivityFactory(instance, getConnectivityFactory());
    IotGpsDemoSetupViewModel_MembersInjector
        .injectBluetoothScanner(instance, provideBluetoothScannerProvider.get());
    return instance;
  }

  /**
   * Each injection gets its own LteBeaconCloud, and with it its own LTE REST API object.
   */
  private LastCarrierViewModel injectLastCarrierViewModel(LastCarrierViewModel instance) {
    LastCarrierViewModel_MembersInjector.injectLteCloud(instance, getLteBeaconCloud());
    return instance;
  }

  private IotGpsDemoMapActivity injectIotGpsDemoMapActivity(IotGpsDemoMapActivity instance) {
    IotGpsDemoMapActivity_MembersInjector
        .injectViewModelFactory(instance, provideViewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Receives a per-call LteBeaconCloud that is distinct from the one any LastCarrierViewModel
   * holds.
   */
  private IotGpsDemoMapViewModel injectIotGpsDemoMapViewModel(IotGpsDemoMapViewModel instance) {
    IotGpsDemoMapViewModel_MembersInjector.injectLteBeaconCloud(instance, getLteBeaconCloud());
    return instance;
  }

  /**
   * Collects the single required module. A builder can be reused, and each build call makes a
   * separate component with its own DoubleCheck wrappers.
   */
  public static final class Builder {
    private EstimoteApplicationModule estimoteApplicationModule;

    private Builder() {
    }

    /**
     * Throws IllegalStateException naming the module class when estimoteApplicationModule was
     * never called. Because the setter rejects null, this is the only way the module can be
     * missing.
     */
    public EstimoteApplicationComponent build() {
      if (estimoteApplicationModule == null) {
        throw new IllegalStateException(EstimoteApplicationModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerEstimoteApplicationComponent(this);
    }

    public Builder estimoteApplicationModule(EstimoteApplicationModule estimoteApplicationModule) {
      // Preconditions.checkNotNull throws NullPointerException on null, so a null module fails
      // here rather than at build. Calling the setter twice keeps the last module.
      this.estimoteApplicationModule = Preconditions.checkNotNull(estimoteApplicationModule);
      return this;
    }
  }
}
