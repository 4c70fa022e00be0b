package com.estimote.scanning_plugin.packet_provider.service

import android.app.Notification
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.Build
import android.os.IBinder

import com.estimote.scanning_plugin.packet_provider.PacketProvider

import io.reactivex.Observable

/**
 * Starts [PacketProviderWrapperService] in the foreground with the given notification and hands
 * out the bound service as the [PacketProvider]. Disposing the stream unbinds, and the service
 * stops itself once unbound.
 */
class PacketProviderWrapperServiceHelper(private val context: Context, private val notification: Notification) {

    fun providePacketProvider(): Observable<PacketProvider> = Observable.create { emitter ->
        val intent = Intent(context, PacketProviderWrapperService::class.java)
                .putExtra(NOTIFICATION_EXTRA, notification)
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, binder: IBinder) {
                emitter.onNext((binder as LocalBinder).service)
            }

            override fun onServiceDisconnected(name: ComponentName) {}
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        emitter.setCancellable { context.unbindService(connection) }
    }

    /**
     * The notification put in the start intent, or null when the intent carries none.
     */
    fun extractNotification(intent: Intent?): Notification? = intent?.getParcelableExtra(NOTIFICATION_EXTRA)

    class LocalBinder(val service: PacketProviderWrapperService) : Binder()

    private companion object {
        const val NOTIFICATION_EXTRA = "com.estimote.scanning_plugin.NOTIFICATION"
    }
}
