/*
 * Supplies the MeshActionsTrigger by passing a TimerService into
 * MeshGatewayModule.provideActionTrigger. get() takes the timer service from the stored provider,
 * while the static proxy takes one directly. Both reject a null result.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.mgmtsdk.feature.mesh.gateway.internal.action_trigger.MeshActionsTrigger;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.time_service.TimerService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MeshGatewayModule_ProvideActionTriggerFactory implements Factory<MeshActionsTrigger> {
  private final MeshGatewayModule module;

  private final Provider<TimerService> timerServiceProvider;

  public MeshGatewayModule_ProvideActionTriggerFactory(
      MeshGatewayModule module, Provider<TimerService> timerServiceProvider) {  
    this.module = module;
    this.timerServiceProvider = timerServiceProvider;
  }

  @Override 
  public MeshActionsTrigger get() {  
    // Resolves the timer service on every call and caches nothing itself, so any reuse comes from
    // the wrapper around this factory (DoubleCheck in the component). A null from the module
    // throws a NullPointerException carrying the given message.
    return Preconditions.checkNotNull(
        module.provideActionTrigger(timerServiceProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static MeshGatewayModule_ProvideActionTriggerFactory create(
      MeshGatewayModule module, Provider<TimerService> timerServiceProvider) {  
    return new MeshGatewayModule_ProvideActionTriggerFactory(module, timerServiceProvider);
  }

  /** Proxies {@link MeshGatewayModule#provideActionTrigger(TimerService)}. */
  public static MeshActionsTrigger proxyProvideActionTrigger(
      MeshGatewayModule instance, TimerService timerService) {  
    // Same null check as get(), but the caller supplies the timer service and no provider is
    // consulted.
    return Preconditions.checkNotNull(
        instance.provideActionTrigger(timerService), 
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
