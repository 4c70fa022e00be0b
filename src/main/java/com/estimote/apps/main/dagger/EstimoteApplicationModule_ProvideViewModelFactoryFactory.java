/*
 * Hands Dagger the ViewModelFactory built by the module's provideViewModelFactory. That method
 * takes no arguments, so this factory needs only the module itself.
 */
package com.estimote.apps.main.dagger;

import com.estimote.apps.main.viewmodel.ViewModelFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EstimoteApplicationModule_ProvideViewModelFactoryFactory
    implements Factory<ViewModelFactory> {
  private final EstimoteApplicationModule module;

  public EstimoteApplicationModule_ProvideViewModelFactoryFactory(
      EstimoteApplicationModule module) {
    this.module = module;
  }

  @Override
  public ViewModelFactory get() {
    // Each get calls the module again, and a null return throws NullPointerException with the
    // fixed message rather than being injected.
    return Preconditions.checkNotNull(
        module.provideViewModelFactory(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EstimoteApplicationModule_ProvideViewModelFactoryFactory create(
      EstimoteApplicationModule module) {
    return new EstimoteApplicationModule_ProvideViewModelFactoryFactory(module);
  }

  /**
   * Static route to the same call, for code that holds a module instance but no factory.
   */
  public static ViewModelFactory proxyProvideViewModelFactory(
      EstimoteApplicationModule instance) {
    return Preconditions.checkNotNull(
        instance.provideViewModelFactory(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
