/*
 * Runs as an Android Service that hands bound clients streams of scanned beacon packets and can
 * also run in the foreground. Clients reach it through a LocalBinder built from this instance, and
 * each provide method passes its scan settings to an injected PacketProvider and returns that
 * provider's Observable as is. Injection happens in onCreate, so the injected fields are usable
 * only from then on. A start command that carries a notification moves the service to the
 * foreground, and unbinding removes that notification on API 24 and later and stops the service.
 */
package com.estimote.scanning_plugin.packet_provider.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Build

import com.estimote.internal_plugins_api.scanning.Beacon
import com.estimote.internal_plugins_api.scanning.EddystoneUid
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.internal_plugins_api.scanning.EstimoteMesh
import com.estimote.internal_plugins_api.scanning.EstimoteMirror
import com.estimote.internal_plugins_api.scanning.EstimoteNearable
import com.estimote.internal_plugins_api.scanning.EstimoteRemoteLocation
import com.estimote.internal_plugins_api.scanning.EstimoteRescue
import com.estimote.internal_plugins_api.scanning.EstimoteSecure
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFrameA
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFrameB
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFull
import com.estimote.internal_plugins_api.scanning.EstimoteUwb
import com.estimote.scanning_plugin.dagger.Dagger
import com.estimote.scanning_plugin.packet_provider.PacketProvider
import com.estimote.scanning_plugin.settings.ConnectivityScanSettings
import com.estimote.scanning_plugin.settings.EddystoneScanSettings
import com.estimote.scanning_plugin.settings.EstimoteLocationScanSettings
import com.estimote.scanning_plugin.settings.EstimoteMeshScanSettings
import com.estimote.scanning_plugin.settings.EstimoteRescueScanSettings
import com.estimote.scanning_plugin.settings.EstimoteSecureScanSettings
import com.estimote.scanning_plugin.settings.EstimoteTelemetryScanSettings
import com.estimote.scanning_plugin.settings.IBeaconScanSettings
import com.estimote.scanning_plugin.settings.MirrorScanSettings
import com.estimote.scanning_plugin.settings.NearableScanSettings
import com.estimote.scanning_plugin.settings.RemoteLocationScanSettings
import com.estimote.scanning_plugin.settings.UwbScanSettings
import com.wafel.skald.api.createLogger

import io.reactivex.Observable

import javax.inject.Inject

class PacketProviderWrapperService : Service(), PacketProvider {

    private val logger = createLogger(javaClass)

    /**
     * Built once with a reference to this service, so every bind gets the same binder object.
     */
    private val binder = PacketProviderWrapperServiceHelper.LocalBinder(this)

    /**
     * Assigned by Dagger.injectInTo in onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var serviceHelper: PacketProviderWrapperServiceHelper
    /**
     * Delegate for all packet streams: the service implements PacketProvider itself only to
     * forward to this instance.
     */
    @Inject
    lateinit var packetProvider: PacketProvider

    /**
     * The intent is ignored, so every client gets the same binder whatever it asked for.
     */
    override fun onBind(intent: Intent): Binder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        // Creation is called before injection. Android runs onCreate before onBind or
        // onStartCommand, so the lateinit fields are set by the time those callbacks use them.
        Dagger.create(applicationContext)
        Dagger.injectInTo(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        showNotification(intent)
        // If the process is killed, the system does not recreate the service until a new start
        // request arrives.
        return START_NOT_STICKY
    }

    /**
     * Called once the last client unbinds. Returning true asks Android to call onRebind instead of
     * onBind if clients bind again while the service instance is still alive.
     */
    override fun onUnbind(intent: Intent?): Boolean {
        clearNotification()
        stopSelf()
        return true
    }

    /**
     * Settings are neither checked nor changed here. Subscription, threading and errors all come
     * from the delegate's Observable.
     */
    override fun provideIBeacon(scanSettings: IBeaconScanSettings): Observable<out Beacon> =
        packetProvider.provideIBeacon(scanSettings)

    override fun provideEddystoneUid(scanSettings: EddystoneScanSettings): Observable<out EddystoneUid> =
        packetProvider.provideEddystoneUid(scanSettings)

    override fun provideEstimoteLocation(scanSettings: EstimoteLocationScanSettings): Observable<out EstimoteLocation> =
        packetProvider.provideEstimoteLocation(scanSettings)

    override fun provideEstimoteMesh(scanSettings: EstimoteMeshScanSettings): Observable<out EstimoteMesh> =
        packetProvider.provideEstimoteMesh(scanSettings)

    override fun provideConnectivity(scanSettings: ConnectivityScanSettings): Observable<out EstimoteConnectivity> =
        packetProvider.provideConnectivity(scanSettings)

    override fun provideNearable(scanSettings: NearableScanSettings): Observable<out EstimoteNearable> =
        packetProvider.provideNearable(scanSettings)

    override fun provideEstimoteUwb(scanSettings: UwbScanSettings): Observable<out EstimoteUwb> =
        packetProvider.provideEstimoteUwb(scanSettings)

    override fun provideEstimoteMirror(scanSettings: MirrorScanSettings): Observable<out EstimoteMirror> =
        packetProvider.provideEstimoteMirror(scanSettings)

    override fun provideEstimoteTelemetryFrameA(scanSettings: EstimoteTelemetryScanSettings): Observable<out EstimoteTelemetryFrameA> =
        packetProvider.provideEstimoteTelemetryFrameA(scanSettings)

    override fun provideEstimoteTelemetryFrameB(scanSettings: EstimoteTelemetryScanSettings): Observable<out EstimoteTelemetryFrameB> =
        packetProvider.provideEstimoteTelemetryFrameB(scanSettings)

    override fun provideEstimoteTelemetryFull(scanSettings: EstimoteTelemetryScanSettings): Observable<out EstimoteTelemetryFull> =
        packetProvider.provideEstimoteTelemetryFull(scanSettings)

    override fun provideEstimoteSecure(scanSettings: EstimoteSecureScanSettings): Observable<out EstimoteSecure> =
        packetProvider.provideEstimoteSecure(scanSettings)

    override fun provideEstimoteRescue(scanSettings: EstimoteRescueScanSettings): Observable<out EstimoteRescue> =
        packetProvider.provideEstimoteRescue(scanSettings)

    override fun provideEstimoteRemoteLocation(scanSettings: RemoteLocationScanSettings): Observable<out EstimoteRemoteLocation> =
        packetProvider.provideEstimoteRemoteLocation(scanSettings)

    private fun showNotification(intent: Intent?) {
        // A null result, such as from a null intent, leaves the service in its current state
        // rather than failing.
        val notification = serviceHelper.extractNotification(intent)

        if (notification != null) {
            logger.debug("Starting foreground service.")
            // The fixed ID means a later start command with a notification reuses the same slot
            // rather than adding a second notification.
            startForeground(NOTIFICATION_ID, notification)
        } else {
            logger.debug("Received intent with null notification. No effect applied.")
        }
    }

    private fun clearNotification() {
        // stopForeground(Int) exists only from API 24. On older versions this branch does nothing,
        // and the stopSelf call that follows is what ends the service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        }
    }

    private companion object {
        /**
         * Shared by every startForeground call in this class.
         */
        const val NOTIFICATION_ID = 1
    }
}
