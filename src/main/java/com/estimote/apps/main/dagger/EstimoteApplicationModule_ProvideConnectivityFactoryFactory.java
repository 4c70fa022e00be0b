/*
 * Supplies ConnectivityFactory by passing a BluetoothAdapter from its provider into the module's
 * provider method. get resolves the adapter on every call and throws NullPointerException if the
 * module returns null. create only stores the references. The static proxy method performs the
 * same checked call with an adapter the caller already holds.
 */
package com.estimote.apps.main.dagger;

import android.bluetooth.BluetoothAdapter;

import com.estimote.connectivity.api.ConnectivityFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EstimoteApplicationModule_ProvideConnectivityFactoryFactory implements Factory<ConnectivityFactory> {
    private final EstimoteApplicationModule module;
    private final Provider<BluetoothAdapter> bluetoothAdapterProvider;

    public EstimoteApplicationModule_ProvideConnectivityFactoryFactory(EstimoteApplicationModule module, Provider<BluetoothAdapter> bluetoothAdapterProvider) {
        this.module = module;
        this.bluetoothAdapterProvider = bluetoothAdapterProvider;
    }

    /**
     * If the adapter provider itself throws, for instance through its own null check, no factory
     * is built.
     */
    @Override
    public ConnectivityFactory get() {
        return Preconditions.checkNotNull(
                module.provideConnectivityFactory(bluetoothAdapterProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static EstimoteApplicationModule_ProvideConnectivityFactoryFactory create(EstimoteApplicationModule module, Provider<BluetoothAdapter> bluetoothAdapterProvider) {
        return new EstimoteApplicationModule_ProvideConnectivityFactoryFactory(module, bluetoothAdapterProvider);
    }

    /**
     * Skips the provider; the caller's adapter goes straight to the module.
     */
    public static ConnectivityFactory proxyProvideConnectivityFactory(
            EstimoteApplicationModule instance,
            BluetoothAdapter bluetoothAdapter) {
        return Preconditions.checkNotNull(
                instance.provideConnectivityFactory(bluetoothAdapter),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
