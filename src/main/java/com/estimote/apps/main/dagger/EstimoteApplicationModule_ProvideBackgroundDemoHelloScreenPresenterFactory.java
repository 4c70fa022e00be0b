/*
 * Supplies BackgroundDemoHelloScreenPresenter to the dependency graph by delegating to the
 * module's provider method. get resolves a RateAppManager from its provider on every call and
 * passes it to the module. Whether callers share one presenter therefore depends on the module and
 * the provider, not on this class. create only wires references, and the static proxy method
 * performs the same null-checked call for callers that already hold a RateAppManager.
 */
package com.estimote.apps.main.dagger;

import com.estimote.apps.main.demos.proximityonboarding.backgrounddemo.BackgroundDemoHelloScreenPresenter;
import com.estimote.apps.main.utils.RateAppManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EstimoteApplicationModule_ProvideBackgroundDemoHelloScreenPresenterFactory implements Factory<BackgroundDemoHelloScreenPresenter> {
    private final EstimoteApplicationModule module;
    private final Provider<RateAppManager> rateAppManagerProvider;

    public EstimoteApplicationModule_ProvideBackgroundDemoHelloScreenPresenterFactory(EstimoteApplicationModule module, Provider<RateAppManager> rateAppManagerProvider) {
        this.module = module;
        this.rateAppManagerProvider = rateAppManagerProvider;
    }

    /**
     * A null returned by the module becomes a NullPointerException with the given message, instead
     * of a null injected further on.
     */
    @Override
    public BackgroundDemoHelloScreenPresenter get() {
        return Preconditions.checkNotNull(
                module.provideBackgroundDemoHelloScreenPresenter(rateAppManagerProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Stores the two references only; nothing is resolved until get runs.
     */
    public static EstimoteApplicationModule_ProvideBackgroundDemoHelloScreenPresenterFactory create(EstimoteApplicationModule module, Provider<RateAppManager> rateAppManagerProvider) {
        return new EstimoteApplicationModule_ProvideBackgroundDemoHelloScreenPresenterFactory(module, rateAppManagerProvider);
    }

    /**
     * Skips the provider lookup, but still rejects a null presenter the same way get does.
     */
    public static BackgroundDemoHelloScreenPresenter proxyProvideBackgroundDemoHelloScreenPresenter(
            EstimoteApplicationModule instance,
            RateAppManager rateAppManager) {
        return Preconditions.checkNotNull(
                instance.provideBackgroundDemoHelloScreenPresenter(rateAppManager),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
