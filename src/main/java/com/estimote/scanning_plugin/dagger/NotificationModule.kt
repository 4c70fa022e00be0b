/*
 * Dagger module of the notification subcomponent. It binds the Notification passed to
 * initNotificationComponent and builds one PacketProviderWrapperServiceHelper per subcomponent
 * from that Notification and the parent graph's Context.
 */
package com.estimote.scanning_plugin.dagger

import android.app.Notification
import android.content.Context

import com.estimote.scanning_plugin.packet_provider.service.PacketProviderWrapperServiceHelper

import dagger.Module
import dagger.Provides

@Module
class NotificationModule(private val notification: Notification) {

    @Provides
    @NotificationScope
    fun providesNotification(): Notification = notification

    @Provides
    @NotificationScope
    fun providePacketProviderServiceWrapperStarter(context: Context, notification: Notification) =
            PacketProviderWrapperServiceHelper(context, notification)
}
