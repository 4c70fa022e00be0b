/*
 * Supplies a RestApi from the module's provideRestApiFactory, which takes no arguments. Each get()
 * calls the module again and rejects a null result with a NullPointerException. This factory holds
 * only the module reference.
 */
package com.estimote.apps.main.dagger;

import com.estimote.apps.main.cloud.RestApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EstimoteApplicationModule_ProvideRestApiFactoryFactory implements Factory<RestApi> {
  private final EstimoteApplicationModule module;

  public EstimoteApplicationModule_ProvideRestApiFactoryFactory(EstimoteApplicationModule module) {  
    this.module = module;
  }

  @Override
  public RestApi get() {  
    return Preconditions.checkNotNull(
        module.provideRestApiFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EstimoteApplicationModule_ProvideRestApiFactoryFactory create(EstimoteApplicationModule module) {  
    return new EstimoteApplicationModule_ProvideRestApiFactoryFactory(module);
  }

  /**
   * Static counterpart of get() that takes the module instance as a parameter.
   */
  public static RestApi proxyProvideRestApiFactory(EstimoteApplicationModule instance) {
    return Preconditions.checkNotNull(
        instance.provideRestApiFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
