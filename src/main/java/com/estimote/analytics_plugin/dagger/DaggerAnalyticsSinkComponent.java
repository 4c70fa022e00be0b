/*
 * Assembles the analytics object graph and injects it into AnalyticsSinkFactory and, through child
 * components, into ProximityAnalyticsReporterFactory. The constructor wires a chain of cached
 * providers in dependency order: SQLite interactor, event buffer, proximity sink, then the
 * AnalyticsSink dispatcher. Each plus call creates a child that reuses the parent's dispatcher
 * provider and adds its own timer, event factory, heartbeat generator and reporter providers. No
 * provided object is built until an inject call asks for one.
 */
package com.estimote.analytics_plugin.dagger;

import com.estimote.analytics_plugin.api.AnalyticsEventsBuffer;
import com.estimote.analytics_plugin.api.AnalyticsSinkFactory;
import com.estimote.analytics_plugin.api.AnalyticsSinkFactory_MembersInjector;
import com.estimote.analytics_plugin.api.ProximityAnalyticsReporterFactory;
import com.estimote.analytics_plugin.api.ProximityAnalyticsReporterFactory_MembersInjector;
import com.estimote.analytics_plugin.proximity.ProximityAnalyticsHeartbeatGenerator;
import com.estimote.analytics_plugin.proximity.ProximityAnalyticsSink;
import com.estimote.analytics_plugin.proximity.ProximitySQLiteInteractor;
import com.estimote.internal_plugins_api.analytics.AnalyticsEventFactory;
import com.estimote.internal_plugins_api.analytics.AnalyticsSink;
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsEvent;
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsReporter;
import com.estimote.internal_plugins_api.common.Timer;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAnalyticsSinkComponent implements AnalyticsSinkComponent {
  private Provider<ProximitySQLiteInteractor> provideProximityAnalyticsSQLiteInteractorProvider;

  private Provider<AnalyticsEventsBuffer<ProximityAnalyticsEvent>> provideProximityAnalyticsBufferProvider;

  private Provider<ProximityAnalyticsSink> provideProximityAnalyticsSinkProvider;

  /**
   * The child components read this field too, so AnalyticsSinkFactory and all reporters of this
   * component get the same dispatcher instance.
   */
  private Provider<AnalyticsSink> provideAnalyticsSinkDispatcherProvider;

  private MembersInjector<AnalyticsSinkFactory> analyticsSinkFactoryMembersInjector;
  
  private DaggerAnalyticsSinkComponent(Builder builder) {  
    initialize(builder);
  }
  
  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Order matters because each create call captures the provider field set on the line before.
   * Moving a line up would store a null provider and fail with NullPointerException at the first
   * get. DoubleCheck.provider makes the first get build the object, and every later get returns
   * that same instance.
   */
  private void initialize(final Builder builder) {  
    this.provideProximityAnalyticsSQLiteInteractorProvider = DoubleCheck.provider(ProximityAnalyticsSinkModule_ProvideProximityAnalyticsSQLiteInteractorFactory.create(builder.proximityAnalyticsSinkModule));
    this.provideProximityAnalyticsBufferProvider = DoubleCheck.provider(ProximityAnalyticsSinkModule_ProvideProximityAnalyticsBufferFactory.create(builder.proximityAnalyticsSinkModule, provideProximityAnalyticsSQLiteInteractorProvider));
    this.provideProximityAnalyticsSinkProvider = DoubleCheck.provider(ProximityAnalyticsSinkModule_ProvideProximityAnalyticsSinkFactory.create(builder.proximityAnalyticsSinkModule, provideProximityAnalyticsBufferProvider));
    this.provideAnalyticsSinkDispatcherProvider = DoubleCheck.provider(AnalyticsSinkModule_ProvideAnalyticsSinkDispatcherFactory.create(builder.analyticsSinkModule, provideProximityAnalyticsSinkProvider));
    this.analyticsSinkFactoryMembersInjector = AnalyticsSinkFactory_MembersInjector.create(provideAnalyticsSinkDispatcherProvider);
  }

  /**
   * The first call builds the whole chain, from the dispatcher down to the SQLite interactor, and
   * later calls, even for another factory, receive the cached dispatcher.
   */
  @Override
  public void inject(AnalyticsSinkFactory AnalyticsSinkFactory) {  
    analyticsSinkFactoryMembersInjector.injectMembers(AnalyticsSinkFactory);
  }

  /**
   * Each call returns a new child with its own cached timer, event factory, heartbeat generator
   * and reporter, so two calls give two reporters that share one dispatcher.
   */
  @Override
  public ProximityAnalyticsReporterComponent plus(ProximityAnalyticsReporterModule module) {  
    return new ProximityAnalyticsReporterComponentImpl(module);
  }
  
  public static final class Builder {
    private AnalyticsSinkModule analyticsSinkModule;
  
    private ProximityAnalyticsSinkModule proximityAnalyticsSinkModule;
  
    private Builder() {  
    }
    
    /**
     * The proximity sink module has no default, so build throws IllegalStateException without it,
     * while a missing AnalyticsSinkModule is replaced by a new one. A second build makes another
     * component with its own cached objects.
     */
    public AnalyticsSinkComponent build() {  
      if (proximityAnalyticsSinkModule == null) {
        throw new IllegalStateException(ProximityAnalyticsSinkModule.class.getCanonicalName() + " must be set");
      }
      if (analyticsSinkModule == null) {
        this.analyticsSinkModule = new AnalyticsSinkModule();
      }
      return new DaggerAnalyticsSinkComponent(this);
    }
  
    /**
     * A null argument throws at once through checkNotNull rather than failing later in build.
     */
    public Builder analyticsSinkModule(AnalyticsSinkModule analyticsSinkModule) {  
      this.analyticsSinkModule = Preconditions.checkNotNull(analyticsSinkModule);
      return this;
    }
  
    public Builder proximityAnalyticsSinkModule(ProximityAnalyticsSinkModule proximityAnalyticsSinkModule) {  
      this.proximityAnalyticsSinkModule = Preconditions.checkNotNull(proximityAnalyticsSinkModule);
      return this;
    }
  }
  
  /**
   * The class is inner and non-static, so its initialize can read the enclosing component's
   * dispatcher provider.
   */
  private final class ProximityAnalyticsReporterComponentImpl implements ProximityAnalyticsReporterComponent {
    private Provider<Timer> provideTimerProvider;
  
    private Provider<AnalyticsEventFactory> provideAnalyticsEventFactoryProvider;
  
    private Provider<ProximityAnalyticsHeartbeatGenerator> provideAnalyticsHeartBeatGeneratorProvider;
  
    private Provider<ProximityAnalyticsReporter> provideProximityAnalyticsReporterProvider;
  
    private MembersInjector<ProximityAnalyticsReporterFactory> proximityAnalyticsReporterFactoryMembersInjector;
    private final ProximityAnalyticsReporterModule proximityAnalyticsReporterModule;
    
    private ProximityAnalyticsReporterComponentImpl(ProximityAnalyticsReporterModule module) {  
      this.proximityAnalyticsReporterModule = Preconditions.checkNotNull(module);
      initialize();
    }
    
    /**
     * The same ordering rule applies as in the outer initialize: the timer comes before the event
     * factory, and the reporter comes last because it takes the dispatcher, event factory and
     * heartbeat providers.
     */
    @SuppressWarnings("unchecked")
    private void initialize() {  
      this.provideTimerProvider = DoubleCheck.provider(ProximityAnalyticsReporterModule_ProvideTimerFactory.create(proximityAnalyticsReporterModule));
      this.provideAnalyticsEventFactoryProvider = DoubleCheck.provider(ProximityAnalyticsReporterModule_ProvideAnalyticsEventFactoryFactory.create(proximityAnalyticsReporterModule, provideTimerProvider));
      this.provideAnalyticsHeartBeatGeneratorProvider = DoubleCheck.provider(ProximityAnalyticsReporterModule_ProvideAnalyticsHeartBeatGeneratorFactory.create(proximityAnalyticsReporterModule));
      this.provideProximityAnalyticsReporterProvider = DoubleCheck.provider(ProximityAnalyticsReporterModule_ProvideProximityAnalyticsReporterFactory.create(proximityAnalyticsReporterModule, provideAnalyticsSinkDispatcherProvider, provideAnalyticsEventFactoryProvider, provideAnalyticsHeartBeatGeneratorProvider));
      this.proximityAnalyticsReporterFactoryMembersInjector = ProximityAnalyticsReporterFactory_MembersInjector.create(provideProximityAnalyticsReporterProvider);
    }
  
    @Override
    public void inject(ProximityAnalyticsReporterFactory proximityAnalyticsReporterFactory) {  
      proximityAnalyticsReporterFactoryMembersInjector.injectMembers(proximityAnalyticsReporterFactory);
    }
  }
}
