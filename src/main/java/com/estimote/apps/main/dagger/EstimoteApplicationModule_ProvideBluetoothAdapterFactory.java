/*
 * Supplies the BluetoothAdapter from the module's provider method, which takes no dependencies.
 * get and the static proxy method both fail with a NullPointerException if the module returns
 * null, so no consumer ever receives a null adapter.
 */
package com.estimote.apps.main.dagger;

import android.bluetooth.BluetoothAdapter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EstimoteApplicationModule_ProvideBluetoothAdapterFactory implements Factory<BluetoothAdapter> {
    private final EstimoteApplicationModule module;

    public EstimoteApplicationModule_ProvideBluetoothAdapterFactory(EstimoteApplicationModule module) {
        this.module = module;
    }

    /**
     * Each call asks the module again; any reuse of a single adapter is up to the module.
     */
    @Override
    public BluetoothAdapter get() {
        return Preconditions.checkNotNull(
                module.provideBluetoothAdapter(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Needs only the module, because the adapter has no upstream dependencies.
     */
    public static EstimoteApplicationModule_ProvideBluetoothAdapterFactory create(EstimoteApplicationModule module) {
        return new EstimoteApplicationModule_ProvideBluetoothAdapterFactory(module);
    }

    public static BluetoothAdapter proxyProvideBluetoothAdapter(EstimoteApplicationModule instance) {
        return Preconditions.checkNotNull(
                instance.provideBluetoothAdapter(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
