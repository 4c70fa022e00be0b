/*
 * Produces a TagBeaconPresenter for Dagger from two use cases. On each get it asks the
 * GetBeaconColorUseCase provider first and the CreateAttachmentUseCase provider second. It then
 * hands both to the module's provideTagBeaconPresenter in that argument order. The static proxy
 * takes use cases that are already built, for callers that resolve dependencies themselves. A null
 * presenter becomes a NullPointerException with the fixed message.
 */
package com.estimote.apps.main.dagger;

import com.estimote.apps.main.demos.proximityonboarding.setup.TagBeaconPresenter;
import com.estimote.apps.main.domain.CreateAttachmentUseCase;
import com.estimote.apps.main.domain.GetBeaconColorUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EstimoteApplicationModule_ProvideTagBeaconPresenterFactory
    implements Factory<TagBeaconPresenter> {
  private final EstimoteApplicationModule module;

  /**
   * Resolved lazily: nothing is fetched from either provider until get is called.
   */
  private final Provider<GetBeaconColorUseCase> getBeaconColorUseCaseProvider;

  private final Provider<CreateAttachmentUseCase> createAttachmentUseCaseProvider;

  public EstimoteApplicationModule_ProvideTagBeaconPresenterFactory(
      EstimoteApplicationModule module,
      Provider<GetBeaconColorUseCase> getBeaconColorUseCaseProvider,
      Provider<CreateAttachmentUseCase> createAttachmentUseCaseProvider) {
    this.module = module;
    this.getBeaconColorUseCaseProvider = getBeaconColorUseCaseProvider;
    this.createAttachmentUseCaseProvider = createAttachmentUseCaseProvider;
  }

  @Override
  public TagBeaconPresenter get() {
    // Java evaluates arguments left to right, so if the color use case provider throws, the
    // attachment use case is never requested.
    return Preconditions.checkNotNull(
        module.provideTagBeaconPresenter(
            getBeaconColorUseCaseProvider.get(), createAttachmentUseCaseProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EstimoteApplicationModule_ProvideTagBeaconPresenterFactory create(
      EstimoteApplicationModule module,
      Provider<GetBeaconColorUseCase> getBeaconColorUseCaseProvider,
      Provider<CreateAttachmentUseCase> createAttachmentUseCaseProvider) {
    return new EstimoteApplicationModule_ProvideTagBeaconPresenterFactory(
        module, getBeaconColorUseCaseProvider, createAttachmentUseCaseProvider);
  }

  /**
   * Applies the same null check as get, but the caller supplies both use cases, so no provider is
   * consulted.
   */
  public static TagBeaconPresenter proxyProvideTagBeaconPresenter(
      EstimoteApplicationModule instance,
      GetBeaconColorUseCase getBeaconColorUseCase,
      CreateAttachmentUseCase createAttachmentUseCase) {
    return Preconditions.checkNotNull(
        instance.provideTagBeaconPresenter(getBeaconColorUseCase, createAttachmentUseCase),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
