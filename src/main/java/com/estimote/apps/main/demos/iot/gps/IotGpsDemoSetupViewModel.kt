/*
 * Runs the setup of a GPS demo on an LTE beacon and reports each stage to the view as UiEvent
 * values through one PublishSubject. The view calls onDemoSetupStarted, which either asks for a
 * login or starts a single RxJava chain. That chain scans for a button-pressed LTE beacon, checks
 * it with the cloud, asks the cloud to start the demo, connects over Bluetooth, writes the cloud's
 * rexio bytes, relays the beacon's first reply back, and then checks the demo status. The shared
 * state is demoDisposable: starting again, cancelling or clearing the view model disposes the
 * running chain, and errors are turned into UiEvent errors only in the final subscribe handler.
 */
package com.estimote.apps.main.demos.iot.gps

import android.arch.lifecycle.ViewModel
import android.content.Context

import com.estimote.android_ketchup.kotlin_goodness.decodeHexToByteArray
import com.estimote.android_ketchup.kotlin_goodness.toHumanFriendlyHexString
import com.estimote.apps.main.EstimoteAppLogger
import com.estimote.apps.main.EstimoteApplication
import com.estimote.apps.main.cloud.iot.LteBeaconCloud
import com.estimote.connectivity.api.ConnectivityFactory
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud
import com.estimote.coresdk.common.exception.EstimoteCloudException
import com.estimote.coresdk.recognition.utils.DeviceId
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.DeviceType
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import javax.inject.Inject

class IotGpsDemoSetupViewModel(private val context: Context) : ViewModel() {

    @Inject lateinit var bluetoothScanner: BluetoothScanner
    @Inject lateinit var connectivityFactory: ConnectivityFactory
    @Inject lateinit var lteBeaconCloud: LteBeaconCloud
    @Inject lateinit var internalEstimoteCloud: InternalEstimoteCloud

    /**
     * Injection fills the four lateinit fields above, and reading any of them before this runs
     * throws UninitializedPropertyAccessException.
     */
    init {
        EstimoteApplication.getEstimoteApplicationComponent(context).inject(this)
    }

    /**
     * A PublishSubject drops events sent while nobody is subscribed, and because the chain runs on
     * Schedulers.io(), its events reach observers on io threads unless they switch threads
     * themselves.
     */
    private val subject: PublishSubject<UiEvent> = PublishSubject.create()

    internal val uiEvents: Observable<UiEvent> = subject

    /**
     * Holds the running setup chain and stays null until the first start, so at most one chain is
     * kept here at a time.
     */
    private var demoDisposable: Disposable? = null

    /**
     * Only DisplayActionSetupCompleted carries data, the demo id, and it is the only data class,
     * so two instances of any other event are never equal.
     */
    sealed class UiEvent {
        class DisplayActionLoader: UiEvent()
        class DisplayActionLogin: UiEvent()
        class DisplayActionPressLteBeacon: UiEvent()
        class DisplayActionConnectingToTheLteBeacon: UiEvent()
        class DisplayActionLoadingMicroAppToTheBeacon: UiEvent()
        data class DisplayActionSetupCompleted(val demoId:String): UiEvent()
        class DisplayWarningOverrideCurrentMicroApp: UiEvent()
        class DisplayErrorLoginRequired: UiEvent()
        class DisplayErrorUnableToConnectToBeacon: UiEvent()
        class DisplayErrorBluetoothScan: UiEvent()
        class DisplayErrorUnableToLoadTheMicroAppToTheBeacon: UiEvent()
        class DisplayErrorBeaconDoesNotBelongToTheUser: UiEvent()
        class DisplayErrorNoLteBeaconsAround: UiEvent()
    }

    /**
     * These are raised inside the chain and mapped to UiEvent errors in the subscribe error
     * handler, where TimeoutWhileWaitingForNotificationFromBeacon has no branch of its own and
     * falls to else.
     */
    sealed class DemoException: Exception() {
        class TimeoutWhileScanning: DemoException()
        class UnableToAccessCloud: DemoException()
        class ScanningError: DemoException()
        class DemoNotRunning: DemoException()
        class UserUnauthorised: DemoException()
        class TimeoutWhileWaitingForNotificationFromBeacon: DemoException()
    }

    /**
     * Returns the same subject as uiEvents, seen as an Observable.
     */
    fun getUiEvents() = uiEvents

    fun onLoginAttempt() {
        subject.onNext(UiEvent.DisplayActionLogin())
    }

    fun onOverrideCurrentMicroApp() {

    }

    fun onOverrideCurrentMicroAppAccepted() {
        onDemoSetupStarted()
    }

    fun onOverrideCurrentMicroAppDenied() {
        onDemoSetupCanceled()
    }

    fun onLoginSuccesful() {
        // The LTE cloud client keeps the cookie it was made with, so it is made again for the new
        // login.
        EstimoteApplication.getEstimoteApplicationComponent(context).inject(this)
        onDemoSetupStarted()
    }

    /**
     * The error is shown first, then any running chain is disposed, and no further event follows.
     */
    fun onLoginFailed() {
        subject.onNext(UiEvent.DisplayErrorLoginRequired())
        onDemoSetupCanceled()
    }

    /**
     * Disposing stops the Bluetooth scan through setCancellable and finishes a connected device
     * through doOnDispose or doFinally.
     */
    override fun onCleared() {
        super.onCleared()
        demoDisposable?.dispose()
    }

    /**
     * The loader is always shown first, and when the user is not logged in nothing starts until
     * the view reports the login result.
     */
    fun onDemoSetupStarted() {
        subject.onNext(UiEvent.DisplayActionLoader())
        if (!internalEstimoteCloud.isLoggedIn) {
            subject.onNext(UiEvent.DisplayActionLogin())
        } else {
            subject.onNext(UiEvent.DisplayActionPressLteBeacon())
            startDemoSetupProcess()
        }
    }

    // Waits for a pressed LTE beacon, starts the GPS demo in the cloud, passes the rexio
    // messages between cloud and beacon and finally checks that the demo is running.
    private fun startDemoSetupProcess() {
        // A chain that is still running is disposed first, which also stops its scan, so two
        // setups never run at once.
        demoDisposable?.dispose()
        // Wraps the callback-based scanner so that each packet becomes an item and a scan error
        // becomes ScanningError.
        demoDisposable = Observable.create<EstimoteConnectivity> {
            val stop = bluetoothScanner.estimoteConnectivityScan()
                    .withLowLatencyPowerMode()
                    .withOnPacketFoundAction { packet -> it.onNext(packet) }
                    .withOnScanErrorAction { _ -> it.onError(DemoException.ScanningError()) }
                    .start()
            // Runs on any dispose, including when take(1) below ends the scan after the first
            // pressed packet.
            it.setCancellable { stop.stop() }
        }.observeOn(Schedulers.io())
                .filter {
                    // Only a pressed LTE beacon passes, and if none arrives within 20 seconds the
                    // timeout fallback raises TimeoutWhileScanning, which is shown as no LTE
                    // beacons around.
                    it.deviceType == DeviceType.LTE_BEACON && it.isButtonPressed
                }
                .take(1)
                .timeout(20, TimeUnit.SECONDS, Observable.error(DemoException.TimeoutWhileScanning()))
                .doOnNext {
                    EstimoteAppLogger.d("GOT PRESSED BUTTON PACKET.")
                    subject.onNext(UiEvent.DisplayActionConnectingToTheLteBeacon())
                }
                .flatMapSingle {
                    // The map below returns the scanned packet, not the details, so the next step
                    // gets the packet's deviceId and macAddress.
                    lteBeaconCloud.getLteBeaconDetails(DeviceId.fromString(it.deviceId))
                            .observeOn(Schedulers.io())
                            .onErrorResumeNext {
                                // This call goes through the legacy cloud, whose errors are
                                // EstimoteCloudException: its 403 (a device of another account)
                                // becomes UserUnauthorised, which is shown as the beacon not
                                // belonging to the user. Any other error becomes
                                // UnableToAccessCloud.
                                if (it is EstimoteCloudException && it.errorCode == 403) {
                                    Single.error(DemoException.UserUnauthorised())
                                } else {
                                    it.printStackTrace()
                                    EstimoteAppLogger.d("ERROR: ${Unit}")
                                    Single.error(DemoException.UnableToAccessCloud())
                                }
                            }
                            .doOnSuccess {
                                // The warning is only emitted, and this step still passes the
                                // packet on.
                                if (it.iotApp != null) {
                                    subject.onNext(UiEvent.DisplayWarningOverrideCurrentMicroApp())
                                }
                            }
                            .map { _ ->
                                it
                            }
                }.flatMapSingle {
                    // A 401 from the HTTP layer becomes UserUnauthorised, and any other failure
                    // becomes UnableToAccessCloud; the result is paired with the packet as
                    // (response, packet).
                    lteBeaconCloud.postStartGpsDemo(it.deviceId)
                            .onErrorResumeNext {
                                if (it is HttpException && it.code() == 401) {
                                    Single.error(DemoException.UserUnauthorised())
                                } else {
                                    it.printStackTrace()
                                    EstimoteAppLogger.d("ERROR: ${Unit}")
                                    Single.error(DemoException.UnableToAccessCloud())
                                }
                            }
                            .doOnSuccess {
                                EstimoteAppLogger.d("SENT POST START TO CLOUD. DEMOID: ${it.demoId} RESPONSE REXIO: ${it.rexio}")
                            }.map { startDemoResponse ->
                                startDemoResponse to it
                            }
                }.flatMapSingle {
                    EstimoteAppLogger.d("CONNECTING TO THE LTE BEACON.")
                    // Connects by the MAC address of the pressed packet and passes on (device,
                    // startDemoResponse), taken from the pair's first element.
                    connectivityFactory.getDevice(it.second.macAddress)
                            .doOnSuccess {
                                // Any later unexpected disconnect emits
                                // DisplayErrorUnableToConnectToBeacon through a subscription held
                                // outside demoDisposable.
                                it.onUnexpectedDisconnect()
                                        .subscribe({
                                            subject.onNext(UiEvent.DisplayErrorUnableToConnectToBeacon())
                                        }, {
                                            EstimoteAppLogger.d("UNEXPECTED DISCONNECT ERROR: ${it.message}")
                                        })
                            }
                            .map { device ->
                                device to it.first
                            }
                }
                .take(1)
                .doOnNext {
                    // The take(1) above completes the stream after the one connected device, so
                    // each step below runs once.
                    EstimoteAppLogger.d("GOT CONNECTIVITY DEVICE")
                    subject.onNext(UiEvent.DisplayActionLoadingMicroAppToTheBeacon())
                }
                .flatMapSingle { deviceAndStartDemoResponsePair ->
                    val (device, startDemoResponse) = deviceAndStartDemoResponsePair

                    EstimoteAppLogger.d("WRITING REXIO MESSAGE TO THE LTE BEACON.")
                    // The rexio hex string from the start response is decoded to bytes and
                    // written, and the device stays open on success for the notification step but
                    // is finished on error or dispose.
                    device.writeData(startDemoResponse.rexio.decodeHexToByteArray())
                            .doOnError { device.finish() }
                            .doOnDispose { device.finish() }
                            .andThen(Single.just(device to startDemoResponse))
                }
                .flatMapSingle {
                    val (device, startDemoResponse) = it
                    // Only the first notification is used, and if none arrives within 20 seconds
                    // the error ends in the else branch as a failure to load the micro app.
                    device.notificationStream().take(1)
                            .timeout(20, TimeUnit.SECONDS, Observable.error(DemoException.TimeoutWhileWaitingForNotificationFromBeacon()))
                            .doOnNext {
                                EstimoteAppLogger.d("Got notification from LTE beacon.")
                            }
                            .flatMapCompletable {
                                EstimoteAppLogger.d("POSTING BEACON REXIO RESPONSE: ${it.toHumanFriendlyHexString()}")

                            // The beacon's reply is posted back to the cloud, and the device is
                            // finished once this step ends, whichever way it ends.
                            lteBeaconCloud.postRexioMessage(it)
                            }
                            .doFinally { device.finish() }
                            .andThen(Single.just(startDemoResponse))
                }
                .flatMapSingle { cloudResponse ->
                    lteBeaconCloud.getDemoStatus(cloudResponse.demoId)
                            .doOnSuccess {
                                // Throwing inside doOnSuccess turns the success into an error, and
                                // retry(3) then subscribes to getDemoStatus up to three more
                                // times, four tries in all; a status other than RUNNING in any
                                // case on every try ends as DemoNotRunning.
                                if (!it.status.equals("RUNNING", ignoreCase = true)) {
                                    throw DemoException.DemoNotRunning()
                                }
                            }
                            .retry(3)
                }
                .subscribeOn(Schedulers.io())
                .subscribe({
                               EstimoteAppLogger.d("FINISHED DEMO SETUP!")
                               // The demo id comes from the start response passed through from the
                               // relay step.
                               subject.onNext(UiEvent.DisplayActionSetupCompleted(it.demoId))
                           },
                           {
                               it.printStackTrace()
                               EstimoteAppLogger.d("ERROR: $Unit")
                               // UnableToAccessCloud, DemoNotRunning and every other error, such
                               // as the notification timeout, all show the same micro app load
                               // error.
                               when (it) {
                                   is DemoException.TimeoutWhileScanning -> subject.onNext(UiEvent.DisplayErrorNoLteBeaconsAround())
                                   is DemoException.DemoNotRunning -> subject.onNext(UiEvent.DisplayErrorUnableToLoadTheMicroAppToTheBeacon())
                                   is DemoException.UnableToAccessCloud -> subject.onNext(UiEvent.DisplayErrorUnableToLoadTheMicroAppToTheBeacon())
                                   is DemoException.ScanningError -> subject.onNext(UiEvent.DisplayErrorBluetoothScan())
                                   is DemoException.UserUnauthorised -> subject.onNext(UiEvent.DisplayErrorBeaconDoesNotBelongToTheUser())
                                   else -> subject.onNext(UiEvent.DisplayErrorUnableToLoadTheMicroAppToTheBeacon())
                               }
                           })
    }

    /**
     * Disposing sends no event, so the view has to update itself after a cancel.
     */
    fun onDemoSetupCanceled() {
        demoDisposable?.dispose()
    }
}
