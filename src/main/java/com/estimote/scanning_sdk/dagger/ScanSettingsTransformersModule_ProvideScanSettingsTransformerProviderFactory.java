/*
 * Supplies a ScanSettingsTransformerProvider by calling
 * ScanSettingsTransformersModule.provideScanSettingsTransformerProvider on each get(), with no
 * dependencies of its own. Nothing is cached here, so every get() reaches the module again. A null
 * from the module is rejected with a NullPointerException rather than passed on.
 */
package com.estimote.scanning_sdk.dagger;

import com.estimote.scanning_sdk.packet_provider.scanner.settings_transformers.ScanSettingsTransformerProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ScanSettingsTransformersModule_ProvideScanSettingsTransformerProviderFactory implements Factory<ScanSettingsTransformerProvider> {
  private final ScanSettingsTransformersModule module;

  public ScanSettingsTransformersModule_ProvideScanSettingsTransformerProviderFactory(ScanSettingsTransformersModule module) {
    this.module = module;
  }

  @Override
  public ScanSettingsTransformerProvider get() {
    return Preconditions.checkNotNull(module.provideScanSettingsTransformerProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ScanSettingsTransformerProvider> create(ScanSettingsTransformersModule module) {
    return new ScanSettingsTransformersModule_ProvideScanSettingsTransformerProviderFactory(module);
  }
}
