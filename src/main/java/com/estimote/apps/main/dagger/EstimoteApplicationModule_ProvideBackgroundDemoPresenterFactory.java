/*
 * Supplies BackgroundDemoPresenter by passing a ScanMonitoringUseCase from its provider into the
 * module's provider method. The provider is queried on every get call, so the presenter shares its
 * use case only if that provider returns the same one each time. A null presenter is turned into a
 * NullPointerException. create wires the factory, and the static proxy method runs the module call
 * directly with a use case the caller supplies.
 */
package com.estimote.apps.main.dagger;

import com.estimote.apps.main.demos.proximityonboarding.backgrounddemo.BackgroundDemoPresenter;
import com.estimote.apps.main.domain.ScanMonitoringUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EstimoteApplicationModule_ProvideBackgroundDemoPresenterFactory implements Factory<BackgroundDemoPresenter> {
    private final EstimoteApplicationModule module;
    private final Provider<ScanMonitoringUseCase> scanMonitoringUseCaseProvider;

    public EstimoteApplicationModule_ProvideBackgroundDemoPresenterFactory(EstimoteApplicationModule module, Provider<ScanMonitoringUseCase> scanMonitoringUseCaseProvider) {
        this.module = module;
        this.scanMonitoringUseCaseProvider = scanMonitoringUseCaseProvider;
    }

    /**
     * Resolving the dependency here, rather than in the constructor, means the use case is built
     * only when a presenter is actually requested.
     */
    @Override
    public BackgroundDemoPresenter get() {
        return Preconditions.checkNotNull(
                module.provideBackgroundDemoPresenter(scanMonitoringUseCaseProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static EstimoteApplicationModule_ProvideBackgroundDemoPresenterFactory create(EstimoteApplicationModule module, Provider<ScanMonitoringUseCase> scanMonitoringUseCaseProvider) {
        return new EstimoteApplicationModule_ProvideBackgroundDemoPresenterFactory(module, scanMonitoringUseCaseProvider);
    }

    /**
     * Same null check as get, with no provider involved.
     */
    public static BackgroundDemoPresenter proxyProvideBackgroundDemoPresenter(
            EstimoteApplicationModule instance,
            ScanMonitoringUseCase scanMonitoringUseCase) {
        return Preconditions.checkNotNull(
                instance.provideBackgroundDemoPresenter(scanMonitoringUseCase),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
