/*
 * Sets the observer field of an injector from a Provider, asking the Provider again on each
 * injectMembers call. create and the constructor build the same object, and the static
 * injectProximityObserver allows a direct assignment without an instance.
 */
package com.estimote.proximity_sdk.internals.proximity;

import com.estimote.proximity_sdk.api.ProximityObserver;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the proximityObserver field on an existing ProximityObserverInjector.
 */
public final class ProximityObserverInjector_MembersInjector implements MembersInjector<ProximityObserverInjector> {
  private final Provider<ProximityObserver> proximityObserverProvider;

  public ProximityObserverInjector_MembersInjector(Provider<ProximityObserver> proximityObserverProvider) {
    this.proximityObserverProvider = proximityObserverProvider;
  }

  public static MembersInjector<ProximityObserverInjector> create(Provider<ProximityObserver> proximityObserverProvider) {
    return new ProximityObserverInjector_MembersInjector(proximityObserverProvider);
  }

  @Override
  public void injectMembers(ProximityObserverInjector instance) {
    // get is called on every injection, so the Provider's scope decides whether repeated
    // injections receive the same observer.
    injectProximityObserver(instance, proximityObserverProvider.get());
  }

  public static void injectProximityObserver(ProximityObserverInjector instance, ProximityObserver proximityObserver) {
    // Kotlin exposes a lateinit property's backing field with the setter's visibility, so Java can
    // assign it directly.
    instance.proximityObserver = proximityObserver;
  }
}
