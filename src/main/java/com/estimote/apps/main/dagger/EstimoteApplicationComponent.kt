/*
 * Declares the Dagger component that fills the injected fields and methods of screens, view models
 * and scanner classes, using bindings from EstimoteApplicationModule. Each inject overload
 * receives an already-built object and sets its members in place, so those members stay unset
 * until the caller has invoked inject on it. Bindings scoped with Singleton are shared only among
 * objects injected through the same component instance.
 */
package com.estimote.apps.main.dagger

import com.estimote.apps.main.activities.LteDetailsActivity
import com.estimote.apps.main.demos.iot.gps.IotGpsDemoMapActivity
import com.estimote.apps.main.demos.iot.gps.IotGpsDemoMapViewModel
import com.estimote.apps.main.demos.iot.gps.IotGpsDemoSetupActivity
import com.estimote.apps.main.demos.iot.gps.IotGpsDemoSetupViewModel
import com.estimote.apps.main.demos.proximityonboarding.backgrounddemo.BackgroundDemoActivity
import com.estimote.apps.main.demos.proximityonboarding.backgrounddemo.BackgroundDemoHelloScreenActivity
import com.estimote.apps.main.demos.proximityonboarding.cloud.CloudHelloScreenActivity
import com.estimote.apps.main.demos.proximityonboarding.cloud.LoginAsOwnerActivity
import com.estimote.apps.main.demos.proximityonboarding.foregrounddemo.ForegroundDemoActivity
import com.estimote.apps.main.demos.proximityonboarding.setup.LookingForBeaconsActivity
import com.estimote.apps.main.demos.proximityonboarding.setup.PickBeaconActivity
import com.estimote.apps.main.demos.proximityonboarding.setup.PlaceBeaconActivity
import com.estimote.apps.main.demos.proximityonboarding.setup.TagBeaconActivity
import com.estimote.apps.main.details.view.activity.CloudSyncActivity
import com.estimote.apps.main.details.view.activity.LastCarrierActivity
import com.estimote.apps.main.scanner.ScannerInteractor
import com.estimote.apps.main.scanner.presenter.ScannerPresenter
import com.estimote.apps.main.scanner.scanner.DeviceScanner
import com.estimote.apps.main.viewmodel.LastCarrierViewModel

import dagger.Component

import javax.inject.Singleton

/**
 * The Singleton scope lets Singleton-scoped bindings in the module be built once per component
 * instance; a second component instance would create its own copies.
 */
@Singleton
@Component(modules = [EstimoteApplicationModule::class])
interface EstimoteApplicationComponent {

    /**
     * Dagger picks the overload by the argument's static type, so an object passed as a supertype
     * gets only that supertype's members; each new injectable class needs its own overload here.
     */
    fun inject(lteDetailsActivity: LteDetailsActivity)
    fun inject(activity: IotGpsDemoMapActivity)
    fun inject(viewModel: IotGpsDemoMapViewModel)
    fun inject(iotGpsDemoViewSetupActivity: IotGpsDemoSetupActivity)
    fun inject(setupIotGpsDemoViewModel: IotGpsDemoSetupViewModel)
    fun inject(backgroundDemoActivity: BackgroundDemoActivity)
    fun inject(backgroundDemoHelloScreenActivity: BackgroundDemoHelloScreenActivity)
    fun inject(cloudHelloScreenActivity: CloudHelloScreenActivity)
    fun inject(loginAsOwnerActivity: LoginAsOwnerActivity)
    fun inject(foregroundDemoActivity: ForegroundDemoActivity)
    fun inject(lookingForBeaconsActivity: LookingForBeaconsActivity)
    fun inject(pickBeaconActivity: PickBeaconActivity)
    fun inject(placeBeaconActivity: PlaceBeaconActivity)
    fun inject(tagBeaconActivity: TagBeaconActivity)
    fun inject(cloudSyncActivity: CloudSyncActivity)
    fun inject(lastCarrierActivity: LastCarrierActivity)
    /**
     * These non-activity objects also use member injection, so any injected field they read before
     * inject runs is still unset.
     */
    fun inject(scannerInteractor: ScannerInteractor)
    fun inject(scannerPresenter: ScannerPresenter)
    fun inject(deviceScanner: DeviceScanner)
    fun inject(lastCarrierViewModel: LastCarrierViewModel)

}
