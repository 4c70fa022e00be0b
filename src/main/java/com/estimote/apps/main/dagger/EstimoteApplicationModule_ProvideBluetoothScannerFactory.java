/*
 * Supplies the BluetoothScanner by handing an EstimoteBluetoothScannerFactory, taken from its
 * provider, to the module's provideBluetoothScanner method. The scanner factory is resolved at the
 * start of every get call, before the module runs, and the result is rejected if it is null.
 * create stores the module and provider, and the static proxy method performs the same
 * null-checked module call with a scanner factory the caller supplies.
 */
package com.estimote.apps.main.dagger;

import com.estimote.internal_plugins_api.scanning.BluetoothScanner;
import com.estimote.scanning_plugin.api.EstimoteBluetoothScannerFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EstimoteApplicationModule_ProvideBluetoothScannerFactory implements Factory<BluetoothScanner> {
    private final EstimoteApplicationModule module;
    private final Provider<EstimoteBluetoothScannerFactory> estimoteBluetoothScannerFactoryProvider;

    public EstimoteApplicationModule_ProvideBluetoothScannerFactory(EstimoteApplicationModule module, Provider<EstimoteBluetoothScannerFactory> estimoteBluetoothScannerFactoryProvider) {
        this.module = module;
        this.estimoteBluetoothScannerFactoryProvider = estimoteBluetoothScannerFactoryProvider;
    }

    /**
     * Throws NullPointerException with the message below if the module returns no scanner.
     */
    @Override
    public BluetoothScanner get() {
        return Preconditions.checkNotNull(
                module.provideBluetoothScanner(estimoteBluetoothScannerFactoryProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static EstimoteApplicationModule_ProvideBluetoothScannerFactory create(EstimoteApplicationModule module, Provider<EstimoteBluetoothScannerFactory> estimoteBluetoothScannerFactoryProvider) {
        return new EstimoteApplicationModule_ProvideBluetoothScannerFactory(module, estimoteBluetoothScannerFactoryProvider);
    }

    /**
     * Bypasses the provider, so the caller is responsible for supplying a usable scanner factory.
     */
    public static BluetoothScanner proxyProvideBluetoothScanner(
            EstimoteApplicationModule instance,
            EstimoteBluetoothScannerFactory estimoteBluetoothScannerFactory) {
        return Preconditions.checkNotNull(
                instance.provideBluetoothScanner(estimoteBluetoothScannerFactory),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
