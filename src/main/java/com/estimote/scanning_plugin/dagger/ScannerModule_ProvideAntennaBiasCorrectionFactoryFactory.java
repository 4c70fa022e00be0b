/*
 * Supplies the AntennaBiasCorrection from ScannerModule.provideAntennaBiasCorrectionFactory, a
 * module method with no arguments, so the module is this factory's only state.
 */
package com.estimote.scanning_plugin.dagger;

import com.estimote.scanning_plugin.packet_provider.antenna_bias.AntennaBiasCorrection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ScannerModule_ProvideAntennaBiasCorrectionFactoryFactory implements Factory<AntennaBiasCorrection> {
  private final ScannerModule module;

  public ScannerModule_ProvideAntennaBiasCorrectionFactoryFactory(ScannerModule module) {
    this.module = module;
  }

  /**
   * Calls the module on every request; a null result raises NullPointerException rather than being
   * returned.
   */
  @Override
  public AntennaBiasCorrection get() {
    return Preconditions.checkNotNull(
        module.provideAntennaBiasCorrectionFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AntennaBiasCorrection> create(ScannerModule module) {
    return new ScannerModule_ProvideAntennaBiasCorrectionFactoryFactory(module);
  }
}
