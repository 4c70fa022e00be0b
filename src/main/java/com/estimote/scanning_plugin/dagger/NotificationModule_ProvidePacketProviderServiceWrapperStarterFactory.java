/*
 * Supplies a PacketProviderWrapperServiceHelper on each get by pulling a Context and a
 * Notification from the given providers and passing both to the NotificationModule. No instance is
 * kept here; caching comes from the DoubleCheck wrapper the component puts around this factory.
 */
package com.estimote.scanning_plugin.dagger;

import android.app.Notification;
import android.content.Context;

import com.estimote.scanning_plugin.packet_provider.service.PacketProviderWrapperServiceHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NotificationModule_ProvidePacketProviderServiceWrapperStarterFactory
    implements Factory<PacketProviderWrapperServiceHelper> {
  private final NotificationModule module;
  private final Provider<Context> contextProvider;
  private final Provider<Notification> notificationProvider;

  public NotificationModule_ProvidePacketProviderServiceWrapperStarterFactory(
      NotificationModule module,
      Provider<Context> contextProvider,
      Provider<Notification> notificationProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.notificationProvider = notificationProvider;
  }

  @Override
  public PacketProviderWrapperServiceHelper get() {
    // Both providers are called on every get. A null from the module is rejected with a
    // NullPointerException carrying the message below.
    return Preconditions.checkNotNull(
        module.providePacketProviderServiceWrapperStarter(
            contextProvider.get(), notificationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PacketProviderWrapperServiceHelper> create(
      NotificationModule module,
      Provider<Context> contextProvider,
      Provider<Notification> notificationProvider) {
    return new NotificationModule_ProvidePacketProviderServiceWrapperStarterFactory(
        module, contextProvider, notificationProvider);
  }
}
