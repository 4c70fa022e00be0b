package com.estimote.apps.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * What the system does on bindService for one of the app's own services, in the app's own
 * EstimoteApplication (registered in robolectric.properties): creates the service and hands its
 * binder to the caller. Robolectric's own shadow hands over a null binder unless a test registered
 * one beforehand, which can't be done for bindings made in Application.onCreate. Tests of the SDK
 * in a plain Application register their services themselves.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class SystemServices extends ShadowContextImpl {
  private static final Set<ComponentName> created = new HashSet<>();
  private static Application createdFor;

  @Implementation
  @Override
  protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
    ComponentName name = intent.getComponent();
    Application app = RuntimeEnvironment.getApplication();
    if (app != createdFor) {
      created.clear();
      createdFor = app;
    }
    if (app instanceof EstimoteApplication && name != null && name.getPackageName().equals(app.getPackageName())
        && created.add(name)) {
      try {
        Service service = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class)).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
      } catch (ClassNotFoundException e) {
        throw new IllegalArgumentException(e);
      }
    }
    return super.bindService(intent, connection, flags);
  }
}
