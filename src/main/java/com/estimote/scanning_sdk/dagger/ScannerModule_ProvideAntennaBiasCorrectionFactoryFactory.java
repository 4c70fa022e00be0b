/*
 * Supplies an AntennaBiasCorrection through ScannerModule.provideAntennaBiasCorrectionFactory,
 * calling it afresh on every get() and throwing a NullPointerException if the module returns null.
 */
package com.estimote.scanning_sdk.dagger;

import com.estimote.scanning_sdk.packet_provider.antenna_bias.AntennaBiasCorrection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ScannerModule_ProvideAntennaBiasCorrectionFactoryFactory implements Factory<AntennaBiasCorrection> {
  private final ScannerModule module;

  /**
   * Keeps only the module reference; no work happens until get() is called.
   */
  public ScannerModule_ProvideAntennaBiasCorrectionFactoryFactory(ScannerModule module) {
    this.module = module;
  }

  @Override
  public AntennaBiasCorrection get() {
    return Preconditions.checkNotNull(module.provideAntennaBiasCorrectionFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AntennaBiasCorrection> create(ScannerModule module) {
    return new ScannerModule_ProvideAntennaBiasCorrectionFactoryFactory(module);
  }
}
