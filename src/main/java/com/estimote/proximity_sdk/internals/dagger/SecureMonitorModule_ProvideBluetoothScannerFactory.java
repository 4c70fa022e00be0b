/*
 * Exposes SecureMonitorModule.provideBluetoothScanner as a Dagger Factory of BluetoothScanner that
 * needs no other dependencies. Each get() re-invokes the module method and turns a null result
 * into a NullPointerException with the fixed message. create and the static proxy reach the same
 * call from static code.
 */
package com.estimote.proximity_sdk.internals.dagger;

import com.estimote.internal_plugins_api.scanning.BluetoothScanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SecureMonitorModule_ProvideBluetoothScannerFactory implements Factory<BluetoothScanner> {
  private final SecureMonitorModule module;

  public SecureMonitorModule_ProvideBluetoothScannerFactory(SecureMonitorModule module) {
    this.module = module;
  }

  /**
   * Called afresh each time; the module method alone decides whether repeated calls return one
   * scanner or several.
   */
  @Override
  public BluetoothScanner get() {
    return Preconditions.checkNotNull(
        module.provideBluetoothScanner(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SecureMonitorModule_ProvideBluetoothScannerFactory create(SecureMonitorModule module) {
    return new SecureMonitorModule_ProvideBluetoothScannerFactory(module);
  }

  /**
   * Proxies {@link SecureMonitorModule#provideBluetoothScanner()}.
   */
  public static BluetoothScanner proxyProvideBluetoothScanner(SecureMonitorModule instance) {
    return Preconditions.checkNotNull(
        instance.provideBluetoothScanner(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
