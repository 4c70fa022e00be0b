package com.estimote.scanning_plugin.dagger

import com.estimote.scanning_plugin.packet_provider.service.PacketProviderWrapperService
import com.estimote.scanning_plugin.packet_provider.service.PacketProviderWrapperServiceHelper

import dagger.Subcomponent

/**
 * Made per notification by the root component; serves the foreground service and its helper.
 */
@NotificationScope
@Subcomponent(modules = [NotificationModule::class])
interface NotificationComponent {

    val serviceWrapperHelper: PacketProviderWrapperServiceHelper

    fun inject(packetProviderWrapperService: PacketProviderWrapperService)
}
