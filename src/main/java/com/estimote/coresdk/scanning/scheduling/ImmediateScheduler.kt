/*
 * Schedules scan changes by wrapping each request in a ScanCommand and passing it to the command
 * buffer's delayExecution instead of calling the adapter at once. Starting and changing periods
 * both queue a stop followed by a start with the new params; stop queues only a stop. Alarm ticks
 * are ignored, and the delay setting is forwarded to the buffer.
 */
package com.estimote.coresdk.scanning.scheduling

import com.estimote.coresdk.scanning.bluetooth.adapters.BluetoothScannerAdapter
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams

internal class ImmediateScheduler(private val bluetoothScannerAdapter: BluetoothScannerAdapter,
                                  private val commandBuffer: ScanCommandBuffer
): BluetoothScanScheduler {

    override fun changeCurrentScanPeriods(scanParams: EstimoteScanParams) {

        val command = object : ScanCommand {
            override fun execute() {
                // Stops first so a scan already running restarts with the new parameters.
                bluetoothScannerAdapter.stop()
                bluetoothScannerAdapter.start(scanParams)
            }
        }
        commandBuffer.delayExecution(command)
    }

    override fun startOrRestart(scanParams: EstimoteScanParams): Boolean {

        val command = object : ScanCommand {
            override fun execute() {
                bluetoothScannerAdapter.stop()
                bluetoothScannerAdapter.start(scanParams)
            }
        }
        commandBuffer.delayExecution(command)

        // Returns true whenever called, although the command has only been queued at this point.
        return true
    }

    override fun onAlarmTick(alarmType: BluetoothScanScheduler.AlarmType?) {
        // noop.
    }

    override fun stop() {
        val command = object : ScanCommand {
            override fun execute() {
                bluetoothScannerAdapter.stop()
            }
        }
        commandBuffer.delayExecution(command)
    }

    override fun destroy() {
        // Bypasses the buffer, so the adapter is destroyed right away even if commands are still
        // queued.
        bluetoothScannerAdapter.destroy()
    }

    override fun setScanRequestDelay(delayMillis: Long) {
        commandBuffer.setScanRequestDelay(delayMillis)
    }
}
