/*
 * Sets up app-wide services once per process in onCreate and hands them to the rest of the app
 * through static getters that take any Context. Each getter casts that context's application
 * context back to this class and reads one field, so a getter returns null if it is called before
 * onCreate has assigned that field. onTerminate clears and destroys the mirror manager and flushes
 * the tracker before calling through to the superclass.
 */
package com.estimote.apps.main;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.estimote.apps.main.dagger.DaggerEstimoteApplicationComponent;
import com.estimote.apps.main.dagger.EstimoteApplicationComponent;
import com.estimote.apps.main.dagger.EstimoteApplicationModule;
import com.estimote.apps.main.tracker.MixpanelTracker;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.User;
import com.estimote.coresdk.common.config.EstimoteSDK;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.sdk.mirror.context.MirrorContextManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.squareup.leakcanary.RefWatcher;

import io.fabric.sdk.android.Fabric;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class EstimoteApplication extends Application {
  private RefWatcher refWatcher;
  private MirrorContextManager mirrorContextManager;
  private EstimoteApplicationComponent estimoteApplicationComponent;
  private MixpanelTracker mixpanelTracker;

  @Override protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Installs multidex support as soon as the base context exists, before onCreate, so classes
    // held in secondary dex files can load when later initialization touches them.
    MultiDex.install(this);
  }

  @Override public void onCreate() {
    super.onCreate();
    // Turns this app's own logger off, so EstimoteAppLogger calls, including the one in
    // onTerminate, print nothing.
    EstimoteAppLogger.enableLogging(false);

    //Setup mirror
    mirrorContextManager = MirrorContextManager.createMirrorContextManager(getApplicationContext());

    EstimoteSDK.initialize(this, "", "");
    EstimoteSDK.enableDebugLogging(false);
    EstimoteSDK.setGoogleApiKey("");

    // Sets a default font for views wrapped by Calligraphy, taken from the fontPath attribute when
    // a view sets it and from the bundled asset otherwise.
    CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
        .setDefaultFontPath("fonts/SlatePro.otf")
        .setFontAttrId(R.attr.fontPath)
        .build());

    // Registers Crashlytics with Fabric before the SDK's crash logging is switched on and before a
    // user email is attached below.
    Fabric.with(this, new Crashlytics());
    L.enableCrashlyticsLogging(true);

    // Tags crash reports with the stored cloud user's email at startup; onUserLoggedIn covers
    // logins that happen later in the session.
    if (InternalEstimoteCloud.getInstance().isLoggedIn()) {
      Crashlytics.setUserEmail(InternalEstimoteCloud.getInstance().currentlyLoggedInUser().email);
    }

    GoogleAnalytics.getInstance(this).newTracker(R.xml.analytics);

    mixpanelTracker = new MixpanelTracker(this);

    // Builds the Dagger component last, after the SDK and trackers exist, and keeps it for
    // getEstimoteApplicationComponent.
    estimoteApplicationComponent = DaggerEstimoteApplicationComponent.builder()
        .estimoteApplicationModule(new EstimoteApplicationModule(this))
        .build();
  }

  @Override public void onTerminate() {
    EstimoteAppLogger.i("onTerminate");
    // Clears pending display requests before destroying the manager, then flushes queued tracker
    // events so they are sent before the process ends.
    mirrorContextManager.clearDisplayRequests();
    mirrorContextManager.destroy();
    mixpanelTracker.flush();
    super.onTerminate();
  }

  public void onUserLoggedIn(User user) {
    Crashlytics.setUserEmail(user.email);
  }

  /**
   * Like the other static getters, reads a field of the single application instance; the cast
   * throws ClassCastException if the manifest names a different Application class.
   */
  public static RefWatcher getRefWatcher(Context context) {
    EstimoteApplication application = (EstimoteApplication) context.getApplicationContext();
    return application.refWatcher;
  }

  public static MirrorContextManager getMirrorContextManagerInstance(Context context) {
    EstimoteApplication application = (EstimoteApplication) context.getApplicationContext();
    return application.mirrorContextManager;
  }

  public static MixpanelTracker getTracker(Context context) {
    EstimoteApplication application = (EstimoteApplication) context.getApplicationContext();
    return application.mixpanelTracker;
  }

  public static EstimoteApplicationComponent getEstimoteApplicationComponent(Context context) {
    EstimoteApplication application = (EstimoteApplication) context.getApplicationContext();
    return application.estimoteApplicationComponent;
  }
}
