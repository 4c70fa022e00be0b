/*
 * Fills the serviceHelper and packetProvider fields of an existing PacketProviderWrapperService
 * from two Providers. Build it with create or the constructor, then call injectMembers on each
 * service instance. The fields are assigned directly, so they must be reachable from this package.
 */
package com.estimote.scanning_sdk.packet_provider.service;

import com.estimote.scanning_sdk.packet_provider.PacketProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PacketProviderWrapperService_MembersInjector implements MembersInjector<PacketProviderWrapperService> {
  private final Provider<PacketProviderWrapperServiceHelper> serviceHelperProvider;

  private final Provider<PacketProvider> packetProvider;

  public PacketProviderWrapperService_MembersInjector(
      Provider<PacketProviderWrapperServiceHelper> serviceHelperProvider,
      Provider<PacketProvider> packetProvider) {
    this.serviceHelperProvider = serviceHelperProvider;
    this.packetProvider = packetProvider;
  }

  public static MembersInjector<PacketProviderWrapperService> create(
      Provider<PacketProviderWrapperServiceHelper> serviceHelperProvider,
      Provider<PacketProvider> packetProvider) {
    return new PacketProviderWrapperService_MembersInjector(serviceHelperProvider, packetProvider);
  }

  @Override
  public void injectMembers(PacketProviderWrapperService instance) {
    // A null instance is refused before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The helper is set before the packet provider. Each call takes new values from the providers
    // and overwrites whatever the fields already held.
    instance.serviceHelper = serviceHelperProvider.get();
    instance.packetProvider = packetProvider.get();
  }
}
