/*
 * Runtime-retained Dagger scope for bindings of the notification subcomponent.
 */
package com.estimote.scanning_plugin.dagger

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class NotificationScope
