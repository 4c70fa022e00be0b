/*
 * Fills four fields of an IotGpsDemoSetupViewModel, the internal cloud client, LTE beacon cloud,
 * connectivity factory and Bluetooth scanner, each from its own Dagger Provider. The constructor
 * and create only store the providers. injectMembers pulls one value from each provider and hands
 * it to the matching static inject method, which writes the field. The static methods also let a
 * caller set one field without any provider.
 */
package com.estimote.apps.main.demos.iot.gps;

import com.estimote.apps.main.cloud.iot.LteBeaconCloud;
import com.estimote.connectivity.api.ConnectivityFactory;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.internal_plugins_api.scanning.BluetoothScanner;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IotGpsDemoSetupViewModel_MembersInjector
    implements MembersInjector<IotGpsDemoSetupViewModel> {
  /**
   * Providers are held instead of values, so each injectMembers call asks again, and each
   * provider's scope decides whether the instance is shared.
   */
  private final Provider<InternalEstimoteCloud> internalEstimoteCloudProvider;

  private final Provider<LteBeaconCloud> lteBeaconCloudProvider;

  private final Provider<ConnectivityFactory> connectivityFactoryProvider;

  private final Provider<BluetoothScanner> bluetoothScannerProvider;

  public IotGpsDemoSetupViewModel_MembersInjector(
      Provider<InternalEstimoteCloud> internalEstimoteCloudProvider,
      Provider<LteBeaconCloud> lteBeaconCloudProvider,
      Provider<ConnectivityFactory> connectivityFactoryProvider,
      Provider<BluetoothScanner> bluetoothScannerProvider) {
    this.internalEstimoteCloudProvider = internalEstimoteCloudProvider;
    this.lteBeaconCloudProvider = lteBeaconCloudProvider;
    this.connectivityFactoryProvider = connectivityFactoryProvider;
    this.bluetoothScannerProvider = bluetoothScannerProvider;
  }

  public static MembersInjector<IotGpsDemoSetupViewModel> create(
      Provider<InternalEstimoteCloud> internalEstimoteCloudProvider,
      Provider<LteBeaconCloud> lteBeaconCloudProvider,
      Provider<ConnectivityFactory> connectivityFactoryProvider,
      Provider<BluetoothScanner> bluetoothScannerProvider) {
    return new IotGpsDemoSetupViewModel_MembersInjector(
        internalEstimoteCloudProvider,
        lteBeaconCloudProvider,
        connectivityFactoryProvider,
        bluetoothScannerProvider);
  }

  @Override
  public void injectMembers(IotGpsDemoSetupViewModel instance) {
    // Fields are set in this fixed order; if a get call throws, the fields before it are already
    // written and those after it stay unset.
    injectInternalEstimoteCloud(instance, internalEstimoteCloudProvider.get());
    injectLteBeaconCloud(instance, lteBeaconCloudProvider.get());
    injectConnectivityFactory(instance, connectivityFactoryProvider.get());
    injectBluetoothScanner(instance, bluetoothScannerProvider.get());
  }

  /**
   * Writes the field as given, with no check, so a null argument leaves the field null.
   */
  public static void injectInternalEstimoteCloud(IotGpsDemoSetupViewModel instance,
      InternalEstimoteCloud internalEstimoteCloud) {
    instance.internalEstimoteCloud = internalEstimoteCloud;
  }

  public static void injectLteBeaconCloud(IotGpsDemoSetupViewModel instance,
      LteBeaconCloud lteBeaconCloud) {
    instance.lteBeaconCloud = lteBeaconCloud;
  }

  public static void injectConnectivityFactory(IotGpsDemoSetupViewModel instance,
      ConnectivityFactory connectivityFactory) {
    instance.connectivityFactory = connectivityFactory;
  }

  public static void injectBluetoothScanner(IotGpsDemoSetupViewModel instance,
      BluetoothScanner bluetoothScanner) {
    instance.bluetoothScanner = bluetoothScanner;
  }
}
