/*
 * Supplies the SDK's InternalEstimoteCloud client to Dagger through
 * EstimoteApplicationModule.provideEstimoteInternalCloud(). The factory takes no dependencies of
 * its own, so the module method alone decides how the client is built; both get() and the static
 * proxy reject a null result.
 */
package com.estimote.apps.main.dagger;

import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EstimoteApplicationModule_ProvideEstimoteInternalCloudFactory
        implements Factory<InternalEstimoteCloud> {
  private final EstimoteApplicationModule module;

  public EstimoteApplicationModule_ProvideEstimoteInternalCloudFactory(
          EstimoteApplicationModule module) {
    this.module = module;
  }

  @Override
  public InternalEstimoteCloud get() {
    // Each call re-enters the module; whether the same client comes back depends on the module,
    // not on this class.
    return Preconditions.checkNotNull(
        module.provideEstimoteInternalCloud(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EstimoteApplicationModule_ProvideEstimoteInternalCloudFactory create(
          EstimoteApplicationModule module) {
    return new EstimoteApplicationModule_ProvideEstimoteInternalCloudFactory(module);
  }

  /** Proxies {@link EstimoteApplicationModule#provideEstimoteInternalCloud()}. */
  public static InternalEstimoteCloud proxyProvideEstimoteInternalCloud(
          EstimoteApplicationModule instance) {
    // Lets a caller with a module in hand get the client without building a factory.
    return Preconditions.checkNotNull(
        instance.provideEstimoteInternalCloud(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
