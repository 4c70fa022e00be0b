/*
 * Supplies the BluetoothScanner through the module's no-argument provideBluetoothScanner. The
 * method is called either by get() on the stored module or by the static proxy on a module the
 * caller passes in.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.internal_plugins_api.scanning.BluetoothScanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MeshGatewayModule_ProvideBluetoothScannerFactory implements Factory<BluetoothScanner> {
  private final MeshGatewayModule module;

  public MeshGatewayModule_ProvideBluetoothScannerFactory(MeshGatewayModule module) {  
    this.module = module;
  }

  @Override 
  public BluetoothScanner get() {  
    // Calls the module on every get(). A null return throws a NullPointerException instead of
    // passing a missing scanner on to the use cases built from it.
    return Preconditions.checkNotNull(
        module.provideBluetoothScanner(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static MeshGatewayModule_ProvideBluetoothScannerFactory create(MeshGatewayModule module) {  
    return new MeshGatewayModule_ProvideBluetoothScannerFactory(module);
  }

  /** Proxies {@link MeshGatewayModule#provideBluetoothScanner()}. */
  public static BluetoothScanner proxyProvideBluetoothScanner(MeshGatewayModule instance) {  
    return Preconditions.checkNotNull(
        instance.provideBluetoothScanner(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
