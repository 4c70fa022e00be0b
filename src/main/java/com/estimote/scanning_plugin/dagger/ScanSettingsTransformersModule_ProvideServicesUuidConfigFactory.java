/*
 * Supplies the ServicesUuidConfig from ScanSettingsTransformersModule.provideServicesUuidConfig,
 * which takes no arguments, so the module is the only state this factory holds.
 */
package com.estimote.scanning_plugin.dagger;

import com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers.ServicesUuidConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ScanSettingsTransformersModule_ProvideServicesUuidConfigFactory implements Factory<ServicesUuidConfig> {
  private final ScanSettingsTransformersModule module;

  public ScanSettingsTransformersModule_ProvideServicesUuidConfigFactory(ScanSettingsTransformersModule module) {
    this.module = module;
  }

  /**
   * Every call goes back to the module. Any caching happens outside this class, and a null config
   * raises NullPointerException with the message below.
   */
  @Override
  public ServicesUuidConfig get() {
    return Preconditions.checkNotNull(
        module.provideServicesUuidConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ServicesUuidConfig> create(ScanSettingsTransformersModule module) {
    return new ScanSettingsTransformersModule_ProvideServicesUuidConfigFactory(module);
  }
}
