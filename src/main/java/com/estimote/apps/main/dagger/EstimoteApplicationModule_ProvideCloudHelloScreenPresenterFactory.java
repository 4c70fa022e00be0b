/*
 * Supplies CloudHelloScreenPresenter from two use cases: one that transfers attachments to tags
 * and one that fetches owned devices. get resolves the transfer use case first and the
 * owned-devices use case second, then passes them to the module in that order to match its
 * parameter list. Both providers are queried on every call, and a null presenter becomes a
 * NullPointerException. create only stores the three references. The static proxy method repeats
 * the module call for callers that already hold both use cases.
 */
package com.estimote.apps.main.dagger;

import com.estimote.apps.main.demos.proximityonboarding.cloud.CloudHelloScreenPresenter;
import com.estimote.apps.main.domain.GetOwnedDevicesUseCase;
import com.estimote.apps.main.domain.TransferAttachmentsToTagsUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EstimoteApplicationModule_ProvideCloudHelloScreenPresenterFactory implements Factory<CloudHelloScreenPresenter> {
    private final EstimoteApplicationModule module;
    /**
     * Holds the provider for the transfer use case, which becomes the first argument to the module
     * method.
     */
    private final Provider<TransferAttachmentsToTagsUseCase> transferAttachmentToTagsUseCaseProvider;
    /**
     * Holds the provider for the owned-devices use case, which becomes the second argument.
     */
    private final Provider<GetOwnedDevicesUseCase> getOwnedDevicesUseCaseProvider;

    public EstimoteApplicationModule_ProvideCloudHelloScreenPresenterFactory(EstimoteApplicationModule module, Provider<TransferAttachmentsToTagsUseCase> transferAttachmentToTagsUseCaseProvider, Provider<GetOwnedDevicesUseCase> getOwnedDevicesUseCaseProvider) {
        this.module = module;
        this.transferAttachmentToTagsUseCaseProvider = transferAttachmentToTagsUseCaseProvider;
        this.getOwnedDevicesUseCaseProvider = getOwnedDevicesUseCaseProvider;
    }

    /**
     * The two use case types differ, so swapping them would fail at compile time rather than
     * silently miswiring the presenter.
     */
    @Override
    public CloudHelloScreenPresenter get() {
        return Preconditions.checkNotNull(
                module.provideCloudHelloScreenPresenter(transferAttachmentToTagsUseCaseProvider.get(), getOwnedDevicesUseCaseProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static EstimoteApplicationModule_ProvideCloudHelloScreenPresenterFactory create(EstimoteApplicationModule module, Provider<TransferAttachmentsToTagsUseCase> transferAttachmentToTagsUseCaseProvider, Provider<GetOwnedDevicesUseCase> getOwnedDevicesUseCaseProvider) {
        return new EstimoteApplicationModule_ProvideCloudHelloScreenPresenterFactory(module, transferAttachmentToTagsUseCaseProvider, getOwnedDevicesUseCaseProvider);
    }

    /**
     * The arguments follow the module method's order: the transfer use case first, then the
     * owned-devices use case.
     */
    public static CloudHelloScreenPresenter proxyProvideCloudHelloScreenPresenter(
            EstimoteApplicationModule instance,
            TransferAttachmentsToTagsUseCase transferAttachmentsToTagsUseCase,
            GetOwnedDevicesUseCase getOwnedDevicesUseCase) {
        return Preconditions.checkNotNull(
                instance.provideCloudHelloScreenPresenter(transferAttachmentsToTagsUseCase, getOwnedDevicesUseCase),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
