/*
 * Wraps the SecureCloud client into an EstimoteLocationSecurePacketResolver through
 * CloudModule.provideSecurePacketResolver. It fetches the cloud from its provider on each get and
 * rejects a null result. In the component, the resulting resolver is one of three inputs to the
 * estimote monitor factory, together with the Bluetooth scanner and the monitoring use case
 * factory.
 */
package com.estimote.proximity_sdk.internals.dagger;

import com.estimote.proximity_sdk.internals.proximity.cloud.SecureCloud;
import com.estimote.proximity_sdk.internals.proximity.cloud.model.ResolvedEstimoteLocation;
import com.estimote.proximity_sdk.internals.proximity.cloud.resolver.EstimoteLocationSecurePacketResolver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CloudModule_ProvideSecurePacketResolverFactory
    implements Factory<EstimoteLocationSecurePacketResolver> {
  private final CloudModule module;

  /**
   * Parameterized on ResolvedEstimoteLocation to match exactly the type the secure cloud factory
   * produces; a SecureCloud of another element type would not fit here.
   */
  private final Provider<SecureCloud<ResolvedEstimoteLocation>> secureCloudProvider;

  public CloudModule_ProvideSecurePacketResolverFactory(
      CloudModule module, Provider<SecureCloud<ResolvedEstimoteLocation>> secureCloudProvider) {
    this.module = module;
    this.secureCloudProvider = secureCloudProvider;
  }

  @Override
  public EstimoteLocationSecurePacketResolver get() {
    return Preconditions.checkNotNull(
        module.provideSecurePacketResolver(secureCloudProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CloudModule_ProvideSecurePacketResolverFactory create(
      CloudModule module, Provider<SecureCloud<ResolvedEstimoteLocation>> secureCloudProvider) {
    return new CloudModule_ProvideSecurePacketResolverFactory(module, secureCloudProvider);
  }

  public static EstimoteLocationSecurePacketResolver proxyProvideSecurePacketResolver(
      CloudModule instance, SecureCloud<ResolvedEstimoteLocation> secureCloud) {
    return Preconditions.checkNotNull(
        instance.provideSecurePacketResolver(secureCloud),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
