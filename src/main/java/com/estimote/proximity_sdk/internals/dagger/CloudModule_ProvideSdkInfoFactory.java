/*
 * Supplies SdkInfo from CloudModule.provideSdkInfo, with a null check and no dependencies of its
 * own. The component memoizes this factory and passes that one provider to the secure cloud,
 * proximity cloud and analytics cloud factories, so all of them receive the same SdkInfo.
 */
package com.estimote.proximity_sdk.internals.dagger;

import com.estimote.cloud_plugin.api.SdkInfo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CloudModule_ProvideSdkInfoFactory implements Factory<SdkInfo> {
  private final CloudModule module;

  public CloudModule_ProvideSdkInfoFactory(CloudModule module) {
    this.module = module;
  }

  @Override
  public SdkInfo get() {
    return Preconditions.checkNotNull(
        module.provideSdkInfo(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CloudModule_ProvideSdkInfoFactory create(CloudModule module) {
    return new CloudModule_ProvideSdkInfoFactory(module);
  }

  public static SdkInfo proxyProvideSdkInfo(CloudModule instance) {
    return Preconditions.checkNotNull(
        instance.provideSdkInfo(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
