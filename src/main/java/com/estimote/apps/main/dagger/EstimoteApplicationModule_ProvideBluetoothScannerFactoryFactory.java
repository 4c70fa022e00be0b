/*
 * Supplies the EstimoteBluetoothScannerFactory itself from the module's no-argument provider
 * method, rejecting a null result. It is the kind of object that the scanner factory class above
 * consumes through its own provider.
 */
package com.estimote.apps.main.dagger;

import com.estimote.scanning_plugin.api.EstimoteBluetoothScannerFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EstimoteApplicationModule_ProvideBluetoothScannerFactoryFactory implements Factory<EstimoteBluetoothScannerFactory> {
    private final EstimoteApplicationModule module;

    public EstimoteApplicationModule_ProvideBluetoothScannerFactoryFactory(EstimoteApplicationModule module) {
        this.module = module;
    }

    /**
     * Each call re-invokes the module, so any reuse of one scanner factory must come from the
     * module or from graph scoping.
     */
    @Override
    public EstimoteBluetoothScannerFactory get() {
        return Preconditions.checkNotNull(
                module.provideBluetoothScannerFactory(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static EstimoteApplicationModule_ProvideBluetoothScannerFactoryFactory create(EstimoteApplicationModule module) {
        return new EstimoteApplicationModule_ProvideBluetoothScannerFactoryFactory(module);
    }

    /**
     * Runs the same null-checked call directly on a given module instance.
     */
    public static EstimoteBluetoothScannerFactory proxyProvideBluetoothScannerFactory(EstimoteApplicationModule instance) {
        return Preconditions.checkNotNull(
                instance.provideBluetoothScannerFactory(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
