package com.estimote.internal_plugins_api.scanning

import android.app.PendingIntent

/**
 * This interface defines the behavior for the Bluetooth scanning in the background.
 * Using a [PendingIntent], the user can receive a callback on scanning result
 * even when the application is no longer running.
 *
 */
interface BluetoothBackgroundTriggerConfigurator {

    /**
     * EstimoteConnectivity protocol will be used for scanning in the background.
     * See [EstimoteConnectivityTriggerScanLauncher]
     */
    fun onEstimoteConnectivityDetected(): EstimoteConnectivityTriggerScanLauncher

    /**
     * EstimoteLocation protocol will be used for scanning in the background.
     * See [EstimoteLocationTriggerScanLauncher]
     */
    fun onEstimoteLocationDetected(): EstimoteLocationTriggerScanLauncher

    /**
     * An interface for launching a trigger scan.
     * Use [TriggerScanLauncher.trigger] method to provide the [PendingIntent] which will be
     * triggered on each scan.
     */
    interface TriggerScanLauncher<PACKET_TYPE> : ScanConfigurator<PACKET_TYPE, TriggerScanLauncher<PACKET_TYPE>>,
            ScanLauncher {

        /**
         * An interface for launching a trigger scan.
         * Once start is called, the provided [PendingIntent] will be triggered for the packets.
         * You can register your receiver in AndroidManifest to wake up your app when new proximity
         * is detected. The layout should look like this:
         *
         * ```xml
         * <receiver android:name="YourReceiverClass"
         * android:exported="true"
         * android:permission="android.permission.BLUETOOTH">
         * <intent-filter>
         * <action android:name="com.your.action.for.scan.id" />
         * </intent-filter>
         * </receiver>
         * ```
         *
         * `YourReceiverClass` should be a concrete implementation of a [BroadcastReceiver].
         * It is important to mention that operations performed in [BroadcastReceiver.onReceive]
         * method need to finish in 10 seconds. A good practice is perform only essential, short tasks
         * in it and use the [android.app.job.JobScheduler] do delegate everything else.
         *
         *```java
         * public class YourReceiverClass extends BroadcastReceiver {
         * @Override
         * public void onReceive(Context context, Intent intent) {
         * // ...
         * }
         * }
         * ```
         *
         * @param intent which will be triggered for the detected packets. See [withOnlyOnFirstPacket]
         * for more information.
         *
         * @return [TriggerScanLauncher]
         */
        fun trigger(intent: PendingIntent): TriggerScanLauncher<PACKET_TYPE>

        /**
         * Causes the [PendingIntent] to be triggered only on the first detected packet.
         *
         * @return [TriggerScanLauncher]
         */
        fun withOnlyOnFirstPacket(): TriggerScanLauncher<PACKET_TYPE>
    }

    /**
     * This fixes PACKET_TYPE to EstimoteLocation. The power-mode calls, trigger and
     * withOnlyOnFirstPacket all return TriggerScanLauncher<EstimoteLocation>, not this
     * subinterface, so after the first call in a chain only the packet type is kept. start comes
     * from ScanLauncher, and stop on the returned ScanHandler does nothing unless the
     * implementation overrides it.
     */
    interface EstimoteLocationTriggerScanLauncher : TriggerScanLauncher<EstimoteLocation>

    /**
     * This does the same for EstimoteConnectivity packets. The chained calls return
     * TriggerScanLauncher<EstimoteConnectivity>, and the PendingIntent given to trigger fires for
     * each detected packet, or only the first one after withOnlyOnFirstPacket.
     */
    interface EstimoteConnectivityTriggerScanLauncher : TriggerScanLauncher<EstimoteConnectivity>
}
