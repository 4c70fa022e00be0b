/*
 * Android service that exposes scanning packet streams by forwarding each provide call to an
 * injected PacketProvider, so it can be bound and also used as a PacketProvider itself. onCreate
 * builds the dependency graph and fills the two lateinit fields, and the provide methods and
 * onStartCommand rely on them. onStartCommand turns the service into a foreground service with a
 * notification built from the start intent. onUnbind removes that notification and stops the
 * service.
 */
package com.estimote.scanning_sdk.packet_provider.service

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
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFrameA
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFrameB
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFull
import com.estimote.internal_plugins_api.scanning.EstimoteUwb
import com.estimote.scanning_sdk.dagger.Dagger
import com.estimote.scanning_sdk.packet_provider.PacketProvider
import com.estimote.scanning_sdk.settings.ConnectivityScanSettings
import com.estimote.scanning_sdk.settings.EddystoneScanSettings
import com.estimote.scanning_sdk.settings.EstimoteLocationScanSettings
import com.estimote.scanning_sdk.settings.EstimoteMeshScanSettings
import com.estimote.scanning_sdk.settings.EstimoteTelemetryScanSettings
import com.estimote.scanning_sdk.settings.IBeaconScanSettings
import com.estimote.scanning_sdk.settings.MirrorScanSettings
import com.estimote.scanning_sdk.settings.NearableScanSettings
import com.estimote.scanning_sdk.settings.UwbScanSettings
import io.reactivex.Observable
import javax.inject.Inject

internal class PacketProviderWrapperService : Service(), PacketProvider {
    /**
     * Lateinit, set only by Dagger.injectInTo in onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var packetProvider: PacketProvider

    @Inject
    lateinit var serviceHelper: PacketProviderWrapperServiceHelper

    /**
     * Created at construction and returned to every client from onBind, holding a reference to
     * this service.
     */
    private val binder = PacketProviderWrapperServiceHelper.LocalBinder(this)

    override fun onBind(intent: Intent): Binder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        // The graph is created with the application context before injectInTo, so both injected
        // fields are set before any start command or binding uses them.
        Dagger.create(applicationContext)
        Dagger.injectInTo(this)
    }

    /**
     * Intent may be null because START_STICKY lets the system restart the service without
     * redelivering an intent; the null is passed on to the helper.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        showNotification(intent)
        return START_STICKY
    }

    override fun onUnbind(intent: Intent?): Boolean {
        // Unbinding tears down the foreground state and stops the service even if it was also
        // started; returning true asks Android to call onRebind if clients bind again.
        clearNotification()
        stopSelf()
        return true
    }

    /**
     * Each provide method returns the delegate's Observable as is, so scanning starts and stops
     * with that Observable's subscription, not with this service's lifecycle.
     */
    override fun provideIBeacon(scanSettings: IBeaconScanSettings): Observable<out Beacon> {
        return packetProvider.provideIBeacon(scanSettings)
    }

    override fun provideEddystoneUid(scanSettings: EddystoneScanSettings)
            : Observable<out EddystoneUid> {
        return packetProvider.provideEddystoneUid(scanSettings)
    }

    override fun provideEstimoteLocation(scanSettings: EstimoteLocationScanSettings)
            : Observable<out EstimoteLocation> {
        return packetProvider.provideEstimoteLocation(scanSettings)
    }

    override fun provideEstimoteMesh(scanSettings: EstimoteMeshScanSettings)
            : Observable<out EstimoteMesh> {
        return packetProvider.provideEstimoteMesh(scanSettings)
    }

    override fun provideConnectivity(scanSettings: ConnectivityScanSettings)
            : Observable<out EstimoteConnectivity> {
        return packetProvider.provideConnectivity(scanSettings)
    }

    override fun provideNearable(scanSettings: NearableScanSettings)
            : Observable<out EstimoteNearable> {
        return packetProvider.provideNearable(scanSettings)
    }

    override fun provideEstimoteUwb(scanSettings: UwbScanSettings): Observable<out EstimoteUwb> {
        return packetProvider.provideEstimoteUwb(scanSettings)
    }

    override fun provideEstimoteMirror(scanSettings: MirrorScanSettings)
            : Observable<out EstimoteMirror> {
        return packetProvider.provideEstimoteMirror(scanSettings)
    }

    override fun provideEstimoteTelemetryFrameA(scanSettings: EstimoteTelemetryScanSettings)
    : Observable<out EstimoteTelemetryFrameA> {
        return packetProvider.provideEstimoteTelemetryFrameA(scanSettings)
    }

    override fun provideEstimoteTelemetryFrameB(scanSettings: EstimoteTelemetryScanSettings)
    : Observable<out EstimoteTelemetryFrameB> {
        return packetProvider.provideEstimoteTelemetryFrameB(scanSettings)
    }

    private fun showNotification(intent: Intent?) {
        // Builds the notification through the helper from the possibly null intent;
        // startForeground needs a nonzero id, and the same id 1 is used on every start, so
        // repeated starts reuse one notification slot.
        startForeground(1, serviceHelper.extractNotification(intent))
    }

    /**
     * Forwards full telemetry requests with the same telemetry settings type used for frames A and
     * B.
     */
    override fun provideEstimoteTelemetryFull(scanSettings: EstimoteTelemetryScanSettings)
            : Observable<out EstimoteTelemetryFull> {
        return packetProvider.provideEstimoteTelemetryFull(scanSettings)
    }


    private fun clearNotification() {
        // The flag form of stopForeground exists only from API 24, so below that this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        }
    }
}
