/*
 * Supplies a SaveTagsUseCase by handing the module an InternalEstimoteCloudRxWrapper fetched from
 * its provider. The wrapper is fetched inside get() rather than when the factory is built, so
 * building the factory does not request a wrapper. Each call repeats the fetch and the module
 * call, and a null use case becomes a NullPointerException.
 */
package com.estimote.apps.main.dagger;

import com.estimote.apps.main.cloud.InternalEstimoteCloudRxWrapper;
import com.estimote.apps.main.domain.SaveTagsUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EstimoteApplicationModule_ProvideSaveTagsUseCaseFactory implements Factory<SaveTagsUseCase> {
  private final EstimoteApplicationModule module;

  private final Provider<InternalEstimoteCloudRxWrapper> internalEstimoteCloudRxWrapperProvider;

  public EstimoteApplicationModule_ProvideSaveTagsUseCaseFactory(
      EstimoteApplicationModule module, Provider<InternalEstimoteCloudRxWrapper> internalEstimoteCloudRxWrapperProvider) {  
    this.module = module;
    this.internalEstimoteCloudRxWrapperProvider = internalEstimoteCloudRxWrapperProvider;
  }

  @Override
  public SaveTagsUseCase get() {  
    return Preconditions.checkNotNull(
        module.provideSaveTagsUseCase(internalEstimoteCloudRxWrapperProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static equivalent of the constructor, taking the same two references unchanged.
   */
  public static EstimoteApplicationModule_ProvideSaveTagsUseCaseFactory create(
      EstimoteApplicationModule module, Provider<InternalEstimoteCloudRxWrapper> internalEstimoteCloudRxWrapperProvider) {  
    return new EstimoteApplicationModule_ProvideSaveTagsUseCaseFactory(module, internalEstimoteCloudRxWrapperProvider);
  }

  /**
   * Lets a caller with an existing wrapper skip the provider.
   */
  public static SaveTagsUseCase proxyProvideSaveTagsUseCase(
      EstimoteApplicationModule instance, InternalEstimoteCloudRxWrapper internalEstimoteCloudRxWrapper) {
    return Preconditions.checkNotNull(
        instance.provideSaveTagsUseCase(internalEstimoteCloudRxWrapper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
