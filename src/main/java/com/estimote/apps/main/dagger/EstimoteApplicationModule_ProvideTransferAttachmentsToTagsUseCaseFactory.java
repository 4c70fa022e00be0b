/*
 * Supplies TransferAttachmentsToTagsUseCase by fetching a RestApi from its provider on every get
 * and passing it to the module's provideTransferAttachmentsToTagsUseCase. No instance is kept in
 * this class, so each get returns whatever the module gives for that call. The static proxy makes
 * the same call with a RestApi given by the caller.
 */
package com.estimote.apps.main.dagger;

import com.estimote.apps.main.cloud.RestApi;
import com.estimote.apps.main.domain.TransferAttachmentsToTagsUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EstimoteApplicationModule_ProvideTransferAttachmentsToTagsUseCaseFactory
    implements Factory<TransferAttachmentsToTagsUseCase> {
  private final EstimoteApplicationModule module;

  private final Provider<RestApi> restApiProvider;

  public EstimoteApplicationModule_ProvideTransferAttachmentsToTagsUseCaseFactory(
      EstimoteApplicationModule module, Provider<RestApi> restApiProvider) {
    this.module = module;
    this.restApiProvider = restApiProvider;
  }

  @Override
  public TransferAttachmentsToTagsUseCase get() {
    // A null use case is rejected here with NullPointerException, so injected fields never receive
    // null from this path.
    return Preconditions.checkNotNull(
        module.provideTransferAttachmentsToTagsUseCase(restApiProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EstimoteApplicationModule_ProvideTransferAttachmentsToTagsUseCaseFactory create(
      EstimoteApplicationModule module, Provider<RestApi> restApiProvider) {
    return new EstimoteApplicationModule_ProvideTransferAttachmentsToTagsUseCaseFactory(
        module, restApiProvider);
  }

  public static TransferAttachmentsToTagsUseCase proxyProvideTransferAttachmentsToTagsUseCase(
      EstimoteApplicationModule instance, RestApi restApi) {
    return Preconditions.checkNotNull(
        instance.provideTransferAttachmentsToTagsUseCase(restApi),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
