/*
 * Supplies CreateAttachmentUseCase by passing a RestApi from its provider into the module's
 * provider method. The RestApi is resolved on every get call, and a null use case is rejected with
 * a NullPointerException. create wires the factory, and the static proxy method runs the checked
 * call with a RestApi given directly.
 */
package com.estimote.apps.main.dagger;

import com.estimote.apps.main.cloud.RestApi;
import com.estimote.apps.main.domain.CreateAttachmentUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EstimoteApplicationModule_ProvideCreateAttachmentUseCaseFactory implements Factory<CreateAttachmentUseCase> {
    private final EstimoteApplicationModule module;
    private final Provider<RestApi> restApiProvider;

    public EstimoteApplicationModule_ProvideCreateAttachmentUseCaseFactory(EstimoteApplicationModule module, Provider<RestApi> restApiProvider) {
        this.module = module;
        this.restApiProvider = restApiProvider;
    }

    /**
     * Building happens only here, so constructing the factory never touches the RestApi.
     */
    @Override
    public CreateAttachmentUseCase get() {
        return Preconditions.checkNotNull(
                module.provideCreateAttachmentUseCase(restApiProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static EstimoteApplicationModule_ProvideCreateAttachmentUseCaseFactory create(EstimoteApplicationModule module, Provider<RestApi> restApiProvider) {
        return new EstimoteApplicationModule_ProvideCreateAttachmentUseCaseFactory(module, restApiProvider);
    }

    /**
     * Takes the RestApi directly and applies the same null check as get.
     */
    public static CreateAttachmentUseCase proxyProvideCreateAttachmentUseCase(EstimoteApplicationModule instance, RestApi restApi) {
        return Preconditions.checkNotNull(
                instance.provideCreateAttachmentUseCase(restApi),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
