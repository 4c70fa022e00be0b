/*
 * Supplies Android's ConnectivityManager from the module's no-argument provider method. get and
 * the static proxy method both rethrow a null result as NullPointerException, so consumers never
 * receive a missing manager.
 */
package com.estimote.apps.main.dagger;

import android.net.ConnectivityManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EstimoteApplicationModule_ProvideConnectivityManagerFactory implements Factory<ConnectivityManager> {
    private final EstimoteApplicationModule module;

    public EstimoteApplicationModule_ProvideConnectivityManagerFactory(EstimoteApplicationModule module) {
        this.module = module;
    }

    /**
     * Calls the module on each request; whether the same manager is returned each time is up to
     * the module.
     */
    @Override
    public ConnectivityManager get() {
        return Preconditions.checkNotNull(
                module.provideConnectivityManager(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static EstimoteApplicationModule_ProvideConnectivityManagerFactory create(EstimoteApplicationModule module) {
        return new EstimoteApplicationModule_ProvideConnectivityManagerFactory(module);
    }

    /**
     * Runs the same checked call on a module instance supplied directly.
     */
    public static ConnectivityManager proxyProvideConnectivityManager(EstimoteApplicationModule instance) {
        return Preconditions.checkNotNull(
                instance.provideConnectivityManager(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
