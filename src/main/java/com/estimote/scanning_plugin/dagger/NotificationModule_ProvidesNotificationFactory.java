/*
 * Adapts NotificationModule.providesNotification to a Factory that calls the module on every get,
 * with no caching of its own.
 */
package com.estimote.scanning_plugin.dagger;

import android.app.Notification;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NotificationModule_ProvidesNotificationFactory
    implements Factory<Notification> {
  private final NotificationModule module;

  public NotificationModule_ProvidesNotificationFactory(NotificationModule module) {
    this.module = module;
  }

  @Override
  public Notification get() {
    // A null Notification from the module is turned into a NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.providesNotification(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Notification> create(NotificationModule module) {
    return new NotificationModule_ProvidesNotificationFactory(module);
  }
}
