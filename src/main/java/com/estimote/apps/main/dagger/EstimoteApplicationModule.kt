/*
 * Builds the application's Dagger object graph from a single Context: system services, SDK
 * singletons, one shared Bluetooth scanner, REST clients, domain use cases and screen presenters.
 * Infrastructure and every use case are @Singleton, so each component reuses one instance.
 * Presenters, DeviceSearch, DeviceFilter, the connectivity factory and the LTE cloud clients are
 * unscoped and rebuilt on every injection. Data flows from the scanner factory to the
 * BluetoothScanner, then to the scan use cases and finally the presenters; RestApi feeds the
 * attachment and settings use cases, and the scanning Notification feeds the monitoring use case.
 */
package com.estimote.apps.main.dagger

import android.app.Notification
import android.bluetooth.BluetoothManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.preference.PreferenceManager

import com.estimote.apps.main.cache.DeviceCache
import com.estimote.apps.main.cache.RateAppDialogCache
import com.estimote.apps.main.cloud.getEstimoteUserCookieAuth
import com.estimote.apps.main.cloud.InternalEstimoteCloudRxWrapper
import com.estimote.apps.main.cloud.RestApi
import com.estimote.apps.main.cloud.RestApiFactory
import com.estimote.apps.main.cloud.iot.EstimoteLteBeaconCloud
import com.estimote.apps.main.cloud.iot.LteBeaconCloud
import com.estimote.apps.main.cloud.iot.LteBeaconRestApi
import com.estimote.apps.main.demos.proximityonboarding.backgrounddemo.BackgroundDemoHelloScreenPresenter
import com.estimote.apps.main.demos.proximityonboarding.backgrounddemo.BackgroundDemoPresenter
import com.estimote.apps.main.demos.proximityonboarding.cloud.CloudHelloScreenPresenter
import com.estimote.apps.main.demos.proximityonboarding.cloud.LoginAsOwnerPresenter
import com.estimote.apps.main.demos.proximityonboarding.foregrounddemo.ForegroundDemoPresenter
import com.estimote.apps.main.demos.proximityonboarding.setup.LookingForBeaconsPresenter
import com.estimote.apps.main.demos.proximityonboarding.setup.PickBeaconPresenter
import com.estimote.apps.main.demos.proximityonboarding.setup.PlaceBeaconPresenter
import com.estimote.apps.main.demos.proximityonboarding.setup.TagBeaconPresenter
import com.estimote.apps.main.domain.CreateAttachmentUseCase
import com.estimote.apps.main.domain.GetBeaconColorUseCase
import com.estimote.apps.main.domain.GetDeviceOwnerUseCase
import com.estimote.apps.main.domain.GetOwnedDevicesUseCase
import com.estimote.apps.main.domain.SaveTagsUseCase
import com.estimote.apps.main.domain.ScanConnectivityUseCase
import com.estimote.apps.main.domain.ScanLocationUseCase
import com.estimote.apps.main.domain.ScanMonitoringUseCase
import com.estimote.apps.main.domain.ScanShakingBeaconUseCase
import com.estimote.apps.main.domain.TransferAttachmentsToTagsUseCase
import com.estimote.apps.main.domain.scanner.ConfirmDeviceSettingsVersionUseCase
import com.estimote.apps.main.domain.scanner.MergeMeshAndConnectivityUseCase
import com.estimote.apps.main.domain.scanner.ScanBeaconUseCase
import com.estimote.apps.main.domain.scanner.ScanMeshUseCase
import com.estimote.apps.main.domain.scanner.ScanMirrorUseCase
import com.estimote.apps.main.domain.scanner.ScanNearableUseCase
import com.estimote.apps.main.scanner.DeviceColorManager
import com.estimote.apps.main.utils.DeviceFilter
import com.estimote.apps.main.utils.DeviceSearch
import com.estimote.apps.main.utils.NotificationCreator
import com.estimote.apps.main.utils.RateAppManager
import com.estimote.apps.main.viewmodel.ViewModelFactory
import com.estimote.cloud_plugin.api.createRestApi
import com.estimote.cloud_plugin.api.SdkInfo
import com.estimote.cloud_plugin.common.info.CommonDeviceInfoProvider
import com.estimote.connectivity.api.ConnectivityBuilder
import com.estimote.connectivity.api.ConnectivityFactory
import com.estimote.connectivity.api.ConnectivityLogLevel
import com.estimote.connectivity.logger.LogcatConnectivityLoggerFactory
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud
import com.estimote.coresdk.service.BeaconManager
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.scanning_plugin.api.EstimoteBluetoothScannerFactory

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

/**
 * The Context passed to the constructor is read directly by the providers instead of being
 * requested as a graph dependency, so the component cannot be created without first constructing
 * this module with a Context.
 */
@Module
class EstimoteApplicationModule(val context: Context) {

  @Provides @Singleton
  fun provideDeviceCache(): DeviceCache {
    // DeviceCache comes from its own static accessor; the singleton scope makes Dagger keep
    // whatever instance that call returns for the life of the component.
    return DeviceCache.getCache(context)
  }

  @Provides @Singleton
  fun provideBeaconManager(): BeaconManager {
    return BeaconManager(context)
  }

  @Provides @Singleton
  fun provideConnectivityManager(): ConnectivityManager {
    return context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
  }

  @Provides @Singleton
  fun provideDeviceColorManager(): DeviceColorManager {
    // DeviceColorManager is also obtained through a static getInstance, so the scope wraps an
    // instance the class itself manages.
    return DeviceColorManager.getInstance(context)
  }

  @Provides @Singleton
  fun provideScanningNotification(): Notification {
    // The notification is built once here, and ScanMonitoringUseCase receives this same object.
    return NotificationCreator(context).create()
  }

  @Provides @Singleton
  fun provideBluetoothScannerFactory(): EstimoteBluetoothScannerFactory {
    return EstimoteBluetoothScannerFactory(context)
  }

  /**
   * Because the factory and this scanner are both singletons, the location, connectivity, shaking,
   * beacon, mirror, nearable and mesh scan use cases all receive the same scanner object.
   */
  @Provides @Singleton
  fun provideBluetoothScanner(estimoteBluetoothScannerFactory: EstimoteBluetoothScannerFactory): BluetoothScanner {
    return estimoteBluetoothScannerFactory.getSimpleScanner()
  }

  @Provides @Singleton
  fun provideEstimoteInternalCloudRxWrapper(): InternalEstimoteCloudRxWrapper {
    return InternalEstimoteCloudRxWrapper()
  }

  @Provides @Singleton
  fun provideEstimoteInternalCloud(): InternalEstimoteCloud {
    // The legacy cloud client is a library-held singleton; it is also injected into the LTE cloud
    // provider near the end of this module.
    return InternalEstimoteCloud.getInstance()
  }

  @Provides @Singleton
  fun provideScanLocationUseCase(bluetoothScanner: BluetoothScanner): ScanLocationUseCase {
    return ScanLocationUseCase(bluetoothScanner)
  }

  @Provides @Singleton
  fun provideScanConnectivityUseCase(bluetoothScanner: BluetoothScanner): ScanConnectivityUseCase {
    return ScanConnectivityUseCase(bluetoothScanner)
  }

  @Provides @Singleton
  fun provideScanMonitoringUseCase(notification: Notification): ScanMonitoringUseCase {
    // Unlike the other scan use cases, monitoring does not use the shared BluetoothScanner; it
    // takes the scanning notification and the module's Context.
    return ScanMonitoringUseCase(notification, context)
  }

  @Provides @Singleton
  fun provideScanShakingBeaconUseCase(bluetoothScanner: BluetoothScanner): ScanShakingBeaconUseCase {
    return ScanShakingBeaconUseCase(bluetoothScanner)
  }

  /**
   * The color lookup combines three singletons (device cache, connectivity manager and color
   * manager), so every caller sees the same cached state.
   */
  @Provides @Singleton
  fun provideGetBeaconColorUseCase(deviceCache: DeviceCache,
      connectivityManager: ConnectivityManager, deviceColorManager: DeviceColorManager): GetBeaconColorUseCase {
    return GetBeaconColorUseCase(deviceCache,
        connectivityManager, deviceColorManager)
  }

  /**
   * RestApi is supplied by provideRestApiFactory further down, which returns the client itself
   * rather than a factory.
   */
  @Provides @Singleton
  fun provideCreateAttachmentUseCase(restApi: RestApi): CreateAttachmentUseCase {
    return CreateAttachmentUseCase(restApi)
  }

  @Provides @Singleton
  fun provideTransferAttachmentsToTagsUseCase(restApi: RestApi): TransferAttachmentsToTagsUseCase {
    return TransferAttachmentsToTagsUseCase(restApi)
  }

  @Provides @Singleton
  fun provideSaveTagsUseCase(internalEstimoteCloudRxWrapper: InternalEstimoteCloudRxWrapper): SaveTagsUseCase {
    return SaveTagsUseCase(internalEstimoteCloudRxWrapper)
  }

  /**
   * This use case and GetOwnedDevicesUseCase take no dependencies from the graph and are
   * constructed with no arguments.
   */
  @Provides @Singleton
  fun provideGetDeviceOwnerUseCase(): GetDeviceOwnerUseCase {
    return GetDeviceOwnerUseCase()
  }

  @Provides @Singleton
  fun provideGetOwnedDevicesUseCase(): GetOwnedDevicesUseCase {
    return GetOwnedDevicesUseCase()
  }

  @Provides @Singleton
  fun provideScanBeaconUseCase(bluetoothScanner: BluetoothScanner): ScanBeaconUseCase {
    return ScanBeaconUseCase(bluetoothScanner)
  }

  @Provides @Singleton
  fun provideScanMirrorUseCase(bluetoothScanner: BluetoothScanner): ScanMirrorUseCase {
    return ScanMirrorUseCase(bluetoothScanner)
  }

  @Provides @Singleton
  fun provideScanNearableUseCase(bluetoothScanner: BluetoothScanner): ScanNearableUseCase {
    return ScanNearableUseCase(bluetoothScanner)
  }

  @Provides @Singleton
  fun provideScanMeshUseCase(bluetoothScanner: BluetoothScanner): ScanMeshUseCase {
    // A named argument is used here; the resulting single BluetoothScanner dependency matches the
    // other scan use cases.
    return ScanMeshUseCase(bluetoothScanner = bluetoothScanner)
  }

  /**
   * Merging takes no injected dependencies, so it is a plain constructor call.
   */
  @Provides @Singleton
  fun provideMergeMeshAndConnectivityUseCase(): MergeMeshAndConnectivityUseCase {
    return MergeMeshAndConnectivityUseCase()
  }

  @Provides @Singleton
  fun provideConfirmDeviceSettingsVersionUseCase(restApi: RestApi) : ConfirmDeviceSettingsVersionUseCase {
    return ConfirmDeviceSettingsVersionUseCase(restApi)
  }

  /**
   * Presenters are unscoped, so each injection site gets a fresh presenter. Their use cases and
   * cache are the shared singletons, so any state held in a use case is visible to every
   * presenter.
   */
  @Provides fun provideForegroundDemoPresenter(
      scanMonitoringUseCase: ScanMonitoringUseCase,
      deviceCache: DeviceCache) =
      ForegroundDemoPresenter(scanMonitoringUseCase, deviceCache)

  /**
   * RateAppManager is a singleton backed by RateAppDialogCache, which is backed by the default
   * shared preferences.
   */
  @Provides fun provideBackgroundDemoHelloScreenPresenter(rateAppManager: RateAppManager) =
      BackgroundDemoHelloScreenPresenter(rateAppManager)

  @Provides fun provideBackgroundDemoPresenter(scanMonitoringUseCase: ScanMonitoringUseCase) =
      BackgroundDemoPresenter(scanMonitoringUseCase)

  @Provides fun provideLoginAsOwnerPresenter(getDeviceOwnerUseCase: GetDeviceOwnerUseCase) =
      LoginAsOwnerPresenter(getDeviceOwnerUseCase)

  /**
   * This presenter drives two scans at once, connectivity and location, and both run over the same
   * shared scanner.
   */
  @Provides fun provideLookingForBeaconsPresenter(
      scanConnectivityUseCase: ScanConnectivityUseCase,
      scanLocationUseCase: ScanLocationUseCase) =
      LookingForBeaconsPresenter(scanConnectivityUseCase, scanLocationUseCase)

  @Provides fun providePickBeaconPresenter(
      deviceCache: DeviceCache,
      scanShakingBeaconUseCase: ScanShakingBeaconUseCase) =
      PickBeaconPresenter(deviceCache, scanShakingBeaconUseCase)

  @Provides fun providePlaceBeaconPresenter(getBeaconColorUseCase: GetBeaconColorUseCase) =
      PlaceBeaconPresenter(getBeaconColorUseCase)

  /**
   * Tagging reuses the same color use case instance as PlaceBeaconPresenter and adds attachment
   * creation over RestApi.
   */
  @Provides fun provideTagBeaconPresenter(
      getBeaconColorUseCase: GetBeaconColorUseCase,
      createAttachmentUseCase: CreateAttachmentUseCase) =
      TagBeaconPresenter(getBeaconColorUseCase, createAttachmentUseCase)

  @Provides fun provideCloudHelloScreenPresenter(
      transferAttachmentToTagsUseCase: TransferAttachmentsToTagsUseCase,
      getOwnedDevicesUseCase: GetOwnedDevicesUseCase) =
      CloudHelloScreenPresenter(transferAttachmentToTagsUseCase, getOwnedDevicesUseCase)

  /**
   * DeviceSearch is rebuilt per injection but always wraps the one DeviceCache.
   */
  @Provides fun provideSearchDevice(deviceCache: DeviceCache) =
      DeviceSearch(deviceCache)

  @Provides @Singleton
  fun provideRateAppDialogCache(): RateAppDialogCache {
    // Using the application context ties the preferences to the app's default preference file
    // rather than to any shorter-lived context.
    val preferences = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
    return RateAppDialogCache(preferences)
  }

  /**
   * The provider is expression-bodied, so its return type is inferred; it is unscoped and yields a
   * new DeviceFilter per injection.
   */
  @Provides fun provideDeviceFilter() = DeviceFilter()

  @Provides @Singleton
  fun provideRestApiFactory(): RestApi {
    val factory = RestApiFactory()
    // The returned client is cached by the singleton scope, so the factory object is created and
    // discarded once.
    return factory.createRestApiFactory()
  }

  @Provides @Singleton
  fun provideRateAppManager(rateAppDialogCache: RateAppDialogCache) =
      RateAppManager(rateAppDialogCache)

  @Provides @Singleton
  fun provideViewModelFactory(): ViewModelFactory {
    // The view-model factory keeps the module's Context; as a singleton, one instance serves every
    // screen.
    return ViewModelFactory(context)
  }

  // The adapter is handed on as returned by the system, without a null check.
  @Provides @Singleton
  fun provideBluetoothAdapter() =
      (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

  /**
   * This provider is unscoped, so every injection creates a new logger and connectivity factory.
   * All of those factories share the singleton BluetoothAdapter.
   */
  @Provides
  fun provideConnectivityFactory(bluetoothAdapter: android.bluetooth.BluetoothAdapter): ConnectivityFactory {
    // The log tag and DEBUG level are fixed here and cannot be changed through the graph.
    val logger = LogcatConnectivityLoggerFactory("CONNECTIVITY")
        .create(ConnectivityLogLevel.DEBUG)
    // The logger must be attached before buildFactory, because the builder produces the factory
    // from its state at that call.
    return ConnectivityBuilder(bluetoothAdapter, context)
        .withLogger(logger)
        .buildFactory()

  }

  /**
   * Unscoped, so the cookie auth is read again and a new client is built on every injection. The
   * platform SDK level goes in as a decimal string; with no stored cookie the auth is empty.
   */
  @Provides
  fun provideLteBeaconRestApi(): LteBeaconRestApi {
    // If the cookie lookup returns null, the elvis operator turns it into an empty string so the
    // client can still be built.
    val auth = getEstimoteUserCookieAuth(context) ?: ""
    // SdkInfo receives a fixed version string, the application package, and the platform SDK level
    // as text; for example, API level 28 becomes "28".
    val sdkInfo = SdkInfo("2.14.6",
        "com.estimote.apps.main", Build.VERSION.SDK_INT.toString())
    // The base URL is taken from the "cloud.url" system property when it is set, and from the
    // built-in default otherwise. General device info is collected anew on each call.
    return createRestApi(LteBeaconRestApi::class.java, System.getProperty("cloud.url", "https://cloud.estimote.com"), auth, sdkInfo,
        CommonDeviceInfoProvider().provideGeneralInfo(context))
  }

  @Provides
  fun provideLteBeaconCloud(api: LteBeaconRestApi, legacyEstimoteCloud: InternalEstimoteCloud): LteBeaconCloud {
    return EstimoteLteBeaconCloud(api, legacyEstimoteCloud)
  }

}
