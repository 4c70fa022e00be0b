/*
 * Fills the two injectable fields of a PacketProviderWrapperService from Dagger providers. The
 * constructor or create only stores the providers. injectMembers later pulls one value from each
 * provider and assigns it to an object that already exists, so the service cannot rely on these
 * fields inside its own constructor.
 */
package com.estimote.scanning_plugin.packet_provider.service;

import com.estimote.scanning_plugin.packet_provider.PacketProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PacketProviderWrapperService_MembersInjector implements MembersInjector<PacketProviderWrapperService> {
  private final Provider<PacketProviderWrapperServiceHelper> serviceHelperProvider;

  private final Provider<PacketProvider> packetProvider;

  public PacketProviderWrapperService_MembersInjector(
      Provider<PacketProviderWrapperServiceHelper> serviceHelperProvider, Provider<PacketProvider> packetProvider) {
    this.serviceHelperProvider = serviceHelperProvider;
    this.packetProvider = packetProvider;
  }

  public static MembersInjector<PacketProviderWrapperService> create(
      Provider<PacketProviderWrapperServiceHelper> serviceHelperProvider, Provider<PacketProvider> packetProvider) {
    return new PacketProviderWrapperService_MembersInjector(serviceHelperProvider, packetProvider);
  }

  @Override
  public void injectMembers(PacketProviderWrapperService instance) {
    // A null target fails fast with NullPointerException before either provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.serviceHelper = serviceHelperProvider.get();
    instance.packetProvider = packetProvider.get();
  }
}
