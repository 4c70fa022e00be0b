/*
 * Supplies ConfirmDeviceSettingsVersionUseCase by passing a RestApi from its provider into the
 * module's provider method. get resolves the RestApi on each call and throws NullPointerException
 * if the module returns null. create wires the module and provider without resolving anything, and
 * the static proxy method makes the same checked call with a RestApi given directly.
 */
package com.estimote.apps.main.dagger;

import com.estimote.apps.main.cloud.RestApi;
import com.estimote.apps.main.domain.scanner.ConfirmDeviceSettingsVersionUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EstimoteApplicationModule_ProvideConfirmDeviceSettingsVersionUseCaseFactory implements Factory<ConfirmDeviceSettingsVersionUseCase> {
    private final EstimoteApplicationModule module;
    private final Provider<RestApi> restApiProvider;

    public EstimoteApplicationModule_ProvideConfirmDeviceSettingsVersionUseCaseFactory(EstimoteApplicationModule module, Provider<RestApi> restApiProvider) {
        this.module = module;
        this.restApiProvider = restApiProvider;
    }

    /**
     * Resolves RestApi lazily, so the API client is obtained only when this use case is requested.
     */
    @Override
    public ConfirmDeviceSettingsVersionUseCase get() {
        return Preconditions.checkNotNull(
                module.provideConfirmDeviceSettingsVersionUseCase(restApiProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static EstimoteApplicationModule_ProvideConfirmDeviceSettingsVersionUseCaseFactory create(EstimoteApplicationModule module, Provider<RestApi> restApiProvider) {
        return new EstimoteApplicationModule_ProvideConfirmDeviceSettingsVersionUseCaseFactory(module, restApiProvider);
    }

    /**
     * Identical null check, with the caller supplying the RestApi.
     */
    public static ConfirmDeviceSettingsVersionUseCase proxyProvideConfirmDeviceSettingsVersionUseCase(
            EstimoteApplicationModule instance,
            RestApi restApi) {
        return Preconditions.checkNotNull(
                instance.provideConfirmDeviceSettingsVersionUseCase(restApi),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
