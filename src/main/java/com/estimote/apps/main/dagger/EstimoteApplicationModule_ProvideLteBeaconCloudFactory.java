/*
 * Supplies LteBeaconCloud to Dagger by combining an LteBeaconRestApi with the SDK's
 * InternalEstimoteCloud through EstimoteApplicationModule.provideLteBeaconCloud(). Both inputs
 * arrive as providers and are resolved in get() in that order, while the static proxy takes
 * resolved instances. A null from the module becomes a NullPointerException on either path.
 */
package com.estimote.apps.main.dagger;

import com.estimote.apps.main.cloud.iot.LteBeaconCloud;
import com.estimote.apps.main.cloud.iot.LteBeaconRestApi;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EstimoteApplicationModule_ProvideLteBeaconCloudFactory implements Factory<LteBeaconCloud> {
  private final EstimoteApplicationModule module;
  /**
   * Provider of the REST API passed as the module's first argument.
   */
  private final Provider<LteBeaconRestApi> apiProvider;
  /**
   * Provider of the InternalEstimoteCloud passed as the module's second argument.
   */
  private final Provider<InternalEstimoteCloud> legacyEstimoteCloudProvider;

  public EstimoteApplicationModule_ProvideLteBeaconCloudFactory(EstimoteApplicationModule module, Provider<LteBeaconRestApi> apiProvider, Provider<InternalEstimoteCloud> legacyEstimoteCloudProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.legacyEstimoteCloudProvider = legacyEstimoteCloudProvider;
  }

  @Override
  public LteBeaconCloud get() {
    // Resolves the REST API before the internal cloud, then calls the module; each get() repeats
    // both lookups.
    return Preconditions.checkNotNull(module.provideLteBeaconCloud(apiProvider.get(), legacyEstimoteCloudProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EstimoteApplicationModule_ProvideLteBeaconCloudFactory create(EstimoteApplicationModule module, Provider<LteBeaconRestApi> apiProvider, Provider<InternalEstimoteCloud> legacyEstimoteCloudProvider) {
    return new EstimoteApplicationModule_ProvideLteBeaconCloudFactory(module, apiProvider, legacyEstimoteCloudProvider);
  }

  /** Proxies {@link EstimoteApplicationModule#provideLteBeaconCloud(LteBeaconRestApi, InternalEstimoteCloud)}. */
  public static LteBeaconCloud proxyProvideLteBeaconCloud(EstimoteApplicationModule instance, LteBeaconRestApi api, InternalEstimoteCloud legacyEstimoteCloud) {
    // Same construction without providers, for callers already holding both dependencies.
    return Preconditions.checkNotNull(instance.provideLteBeaconCloud(api, legacyEstimoteCloud), "Cannot return null from a non-@Nullable @Provides method");
  }
}
