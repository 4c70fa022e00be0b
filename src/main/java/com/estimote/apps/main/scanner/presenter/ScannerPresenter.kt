/*
 * Connects a scanner screen to a ScannerInteractor. The view must itself be a Context, because
 * init uses it to build the interactor and to run the Dagger injection of the use cases and
 * RateAppManager. Scan, search, filter and click requests from the view go to the interactor, and
 * callback methods such as onDeviceUpdated and onDeviceCached pass results back to the view. The
 * shake-to-connect and mesh-confirmation Rx streams share one CompositeDisposable, so clearing it
 * for either one stops both.
 */
package com.estimote.apps.main.scanner.presenter

import android.content.Context

import com.estimote.apps.main.EstimoteAppLogger
import com.estimote.apps.main.EstimoteApplication
import com.estimote.apps.main.domain.ScanConnectivityUseCase
import com.estimote.apps.main.domain.ScanShakingBeaconUseCase
import com.estimote.apps.main.domain.scanner.ConfirmDeviceSettingsVersionUseCase
import com.estimote.apps.main.domain.scanner.MergeMeshAndConnectivityUseCase
import com.estimote.apps.main.domain.scanner.ScanMeshUseCase
import com.estimote.apps.main.scanner.ScannerInteractor
import com.estimote.apps.main.scanner.ScannerMvp
import com.estimote.apps.main.scanner.model.ScannerDeviceModel
import com.estimote.apps.main.utils.RateAppManager
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud
import com.estimote.coresdk.recognition.packets.ConfigurableDevice

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class ScannerPresenter(private val scannerView: ScannerMvp.View) : ScannerMvp.Presenter {

  /**
   * The cast throws ClassCastException if the view implementation is not a Context.
   */
  private val context: Context = scannerView as Context
  /**
   * clear() disposes the current subscriptions but leaves the container usable, so the start
   * methods can add new streams after a stop.
   */
  private val subscriptions = CompositeDisposable()
  private val scannerInteractor: ScannerMvp.Interactor?
  @Inject
  lateinit var mergeMeshAndConnectivityUseCase: MergeMeshAndConnectivityUseCase
  @Inject
  lateinit var scanMeshUseCase: ScanMeshUseCase
  @Inject
  lateinit var scanConnectivityUseCase: ScanConnectivityUseCase
  @Inject
  lateinit var scanShakingBeaconUseCase: ScanShakingBeaconUseCase
  @Inject
  lateinit var confirmDeviceSettingsVersionUseCase: ConfirmDeviceSettingsVersionUseCase

  @Inject
  lateinit var rateAppManager: RateAppManager

  init {

    // The interactor receives this presenter, which gives it a path back to the callback methods
    // below.
    scannerInteractor = ScannerInteractor(this, this.context)
    // The lateinit fields are set only by this call, so touching any of them before init finishes
    // throws UninitializedPropertyAccessException.
    EstimoteApplication.getEstimoteApplicationComponent(context).inject(this)
  }

  override fun startScanning() {

    if (scannerInteractor != null) {

      EstimoteAppLogger.d("ScannerPresenter: triggering onScanStart()")
      scannerInteractor.onScanStart()
      scannerView.onScanStart()
    }
  }

  override fun stopScanning() {

    if (scannerInteractor != null) {

      EstimoteAppLogger.d("ScannerPresenter: triggering onScanStop()")
      scannerInteractor.onScanStop()
      scannerView.onScanStop()
    }
  }

  override fun startShakeToConnectScanning() {
    // The stream keeps running through events that do not report shakeToConnect, and through
    // shaken ids the interactor cannot resolve.
    subscriptions.add(
        scanShakingBeaconUseCase
            .findShakingBeacon()
            .subscribe({ estimoteConnectivity ->
              if (estimoteConnectivity.shakeToConnect) {
                // The id is lowercased before lookup. A null result leaves both scanning and this
                // stream running.
                val device = (scannerInteractor?.onDeviceClicked(
                    estimoteConnectivity.deviceId.toLowerCase())) as ConfigurableDevice?
                if (device != null) {
                  stopScanning()
                  scannerView.onStartConnecting(device)
                  // This disposes this subscription and any running mesh-confirmation stream, so
                  // one shake ends both.
                  subscriptions.clear()
                }
              }
            }, { error ->
              EstimoteAppLogger.d("ScannerPresenter: shake to connect scan error: " + error)
            }))
  }

  override fun stopShakeToConnectAndMeshScanning() {
    subscriptions.clear()
  }

  override fun onDestroy() {

    if (scannerInteractor != null) {
      scannerInteractor.clearScanner()
    }
  }

  override fun search(searchInput: String) {

    if (scannerInteractor != null) {

      scannerInteractor.filter(searchInput)
      EstimoteAppLogger.d("ScannerPresenter: triggering search()" + searchInput)
    }
  }

  override fun showCurrentDevices() {

    if (scannerInteractor != null) {

      scannerInteractor.showCurrentDevices()
    }
  }

  override fun setFilterFlag(filter: ScannerInteractor.Filter, filterFlag: Boolean) {

    if (scannerInteractor != null) {
      scannerInteractor.setFilterFlag(filter, filterFlag)
    }
  }

  override fun openPlayStore(context: Context) {
    rateAppManager.openPlayStore(context)
  }

  override fun showRateAppDialog() {

    // When the manager allows the dialog, the launch counter is reset to 0 and then raised by the
    // line after the if. The counter therefore reads 1 after the dialog is shown, while in other
    // cases it simply rises, for example from 4 to 5.
    if (rateAppManager.showRateAppDialog()) {
      scannerView.showRateAppDialog()
      val currentTime = System.currentTimeMillis()
      rateAppManager.setRateAppDialogTimestamp(currentTime)
      rateAppManager.appLaunches = 0
    }
    rateAppManager.appLaunches = rateAppManager.appLaunches + 1
  }

  override fun showRateAppDialogNeverAgain() {
    rateAppManager.showRateAppDialogNeverAgain()
  }

  override fun startMeshConfirmation() {
    // The two scans are merged, and distinct drops any item equal to one already seen. Each new
    // item triggers one settings-version confirmation, and its results are ignored. An error from
    // any stage ends the whole stream and is only logged.
    subscriptions.add(
        mergeMeshAndConnectivityUseCase.mergeMeshAndConnectivity(scanMeshUseCase.findMesh(),
            scanConnectivityUseCase.findAnyBeacon())
            .distinct()
            .flatMap {
              confirmDeviceSettingsVersionUseCase
                  .confirmDeviceSettingsVersion(it.identifier.toLowerCase(),
                      it.settingsVersion)
            }
            .subscribe(
                {},
                { error ->
                  EstimoteAppLogger.d("ScannerPresenter: mesh confirmation error: " + error)
                }))
  }

  override fun onDeviceClicked(identifier: String) {
    // Scanning stops even when the identifier resolves to no device.
    this.stopScanning()
    val device = (scannerInteractor?.onDeviceClicked(identifier)) as ConfigurableDevice?
    if (device != null) {
      scannerView.onStartConnecting(device)
    }
  }

  override fun notifyAboutDeviceCacheUpdate() {
    scannerView.updateBeaconColors()
  }

  override fun notifyAboutDeviceAccessModeCacheUpdate(
      accessModeByIdentifiers: HashMap<String, Boolean>) {
    scannerView.updateBeaconAccessMode(accessModeByIdentifiers)
  }

  override fun onDeviceUpdated(configurableDeviceList: List<ScannerDeviceModel>) {
    EstimoteAppLogger.d("ScannerPresenter: onDeviceUpdated(): " + configurableDeviceList.size)
    scannerView.showCurrentDevices(configurableDeviceList)
  }

  override fun cacheUserDevices() {

    // For users who are not logged in, nothing is cleared or fetched. For logged-in users, cloud
    // data is cleared before the refetch, so the fetch starts from an empty state.
    if (InternalEstimoteCloud.isLoggedIn(context)) {

      if (this.scannerInteractor != null) {

        this.scannerInteractor.clearCloudData()
      }

      if (this.scannerInteractor != null) {

        this.scannerInteractor.fetchUserDevicesFromCloud()
      }
    }
  }

  override fun onDeviceCached() {
    scannerView.updateDevicesWithCloudInfo()
  }

  override fun showScanningErrorDialog() {
    EstimoteAppLogger.d("SCANNING ERROR!")
    scannerView.showRestartBluetoothDialog()
  }
}
