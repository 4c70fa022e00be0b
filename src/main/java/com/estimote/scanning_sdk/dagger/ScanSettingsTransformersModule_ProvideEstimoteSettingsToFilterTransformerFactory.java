/*
 * Supplies a ScanSettingsVisitor whose result type is a list of Android ScanFilter objects. Each
 * get() delegates to ScanSettingsTransformersModule.provideEstimoteSettingsToFilterTransformer,
 * which takes no inputs. A null return becomes a NullPointerException with the given message.
 */
package com.estimote.scanning_sdk.dagger;

import android.bluetooth.le.ScanFilter;

import com.estimote.scanning_sdk.settings.ScanSettingsVisitor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

public final class ScanSettingsTransformersModule_ProvideEstimoteSettingsToFilterTransformerFactory implements Factory<ScanSettingsVisitor<? extends List<ScanFilter>>> {
  private final ScanSettingsTransformersModule module;

  public ScanSettingsTransformersModule_ProvideEstimoteSettingsToFilterTransformerFactory(
      ScanSettingsTransformersModule module) {
    this.module = module;
  }

  @Override
  public ScanSettingsVisitor<? extends List<ScanFilter>> get() {
    return Preconditions.checkNotNull(module.provideEstimoteSettingsToFilterTransformer(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ScanSettingsVisitor<? extends List<ScanFilter>>> create(
      ScanSettingsTransformersModule module) {
    return new ScanSettingsTransformersModule_ProvideEstimoteSettingsToFilterTransformerFactory(module);
  }
}
