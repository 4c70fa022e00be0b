/*
 * Provides one PacketProviderWrapperServiceHelper per component; the inferred return type is the
 * binding key, so consumers must request that concrete class.
 */
package com.estimote.scanning_sdk.dagger

import android.annotation.TargetApi
import android.os.Build

import com.estimote.scanning_sdk.packet_provider.service.PacketProviderWrapperServiceHelper

import dagger.Module
import dagger.Provides

@Module
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EstimoteScanningSdkModule {

    @EstimoteScanningSdkScope
    @Provides
    fun providePacketProviderServiceWrapperStarter() = PacketProviderWrapperServiceHelper()
}
