/*
 * Adapts EstimoteScanningSdkModule's helper-producing method to Dagger's Factory interface. The
 * component wraps it in DoubleCheck, which caches the result.
 */
package com.estimote.scanning_sdk.dagger;

import com.estimote.scanning_sdk.packet_provider.service.PacketProviderWrapperServiceHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EstimoteScanningSdkModule_ProvidePacketProviderServiceWrapperStarterFactory
    implements Factory<PacketProviderWrapperServiceHelper> {
  private final EstimoteScanningSdkModule module;

  public EstimoteScanningSdkModule_ProvidePacketProviderServiceWrapperStarterFactory(
      EstimoteScanningSdkModule module) {
    this.module = module;
  }

  /**
   * Calls the module method on every get() and caches nothing itself. A null result throws
   * NullPointerException with the given message instead of being returned.
   */
  @Override
  public PacketProviderWrapperServiceHelper get() {
    return Preconditions.checkNotNull(
        module.providePacketProviderServiceWrapperStarter(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that the component uses in initialize() to obtain this factory for a given
   * module.
   */
  public static Factory<PacketProviderWrapperServiceHelper>
      create(EstimoteScanningSdkModule module) {
    return new EstimoteScanningSdkModule_ProvidePacketProviderServiceWrapperStarterFactory(module);
  }
}
