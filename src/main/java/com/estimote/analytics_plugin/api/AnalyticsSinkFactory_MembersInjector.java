/*
 * Fills the analyticsSink field of an AnalyticsSinkFactory from the Provider given to create, and
 * DaggerAnalyticsSinkComponent calls injectMembers from its inject method.
 */
package com.estimote.analytics_plugin.api;

import com.estimote.internal_plugins_api.analytics.AnalyticsSink;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AnalyticsSinkFactory_MembersInjector implements MembersInjector<AnalyticsSinkFactory> {
  private final Provider<AnalyticsSink> analyticsSinkProvider;

  public AnalyticsSinkFactory_MembersInjector(Provider<AnalyticsSink> analyticsSinkProvider) {
    this.analyticsSinkProvider = analyticsSinkProvider;
  }

  public static MembersInjector<AnalyticsSinkFactory> create(Provider<AnalyticsSink> analyticsSinkProvider) {
    return new AnalyticsSinkFactory_MembersInjector(analyticsSinkProvider);
  }

  @Override
  public void injectMembers(AnalyticsSinkFactory instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The field is written directly, so it must stay reachable from this package, and each
    // injection calls get() again rather than reusing an earlier value.
    instance.analyticsSink = analyticsSinkProvider.get();
  }
}
