/*
 * Shows carrier detail rows for one device passed in through the launching intent, and lets the
 * user trigger a rescan. onCreate injects dependencies, reads the device, builds the view model
 * and a list whose rows all start as LOADING. It then either fetches carriers, when an active
 * network exists, or marks every row DISCONNECTED. The toolbar button opens a rescan dialog whose
 * positive click runs the view model's rescan. All subscriptions share one CompositeDisposable
 * that is cleared in onDestroy.
 */
package com.estimote.apps.main.details.view.activity

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.estimote.apps.main.EstimoteAppLogger
import com.estimote.apps.main.EstimoteApplication
import com.estimote.apps.main.R
import com.estimote.apps.main.activities.ToolbarBaseActivity
import com.estimote.apps.main.details.CarriersAdapter
import com.estimote.apps.main.details.ItemState
import com.estimote.apps.main.details.model.DeviceDetailsModel
import com.estimote.apps.main.dialogs.LteRescanDialog
import com.estimote.apps.main.viewmodel.LastCarrierViewModel
import com.estimote.apps.main.viewmodel.ViewModelFactory
import com.estimote.connectivity.api.ConnectivityFactory
import com.estimote.coresdk.recognition.packets.ConfigurableDevice

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_carriers.*

class LastCarrierActivity : ToolbarBaseActivity(), LteRescanDialog.DialogActionListener {

    // Dismissing the rescan dialog negatively does nothing.
    override fun onDialogNegativeClick(dialogFragment: DialogFragment) {

    }

    override fun onDialogPositiveClick(dialogFragment: DialogFragment) {
        // The rescan runs on the IO scheduler and reports back on the main thread; its outcome is
        // only logged and the list is not refetched.
        disposable.add(
                lastCarrierViewModel.triggerRescan(connectivityFactory, configurableDevice)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { EstimoteAppLogger.d("TRIGGER RESCAN BLE SUCCESS!") },
                                { e ->
                                    EstimoteAppLogger.d("TRIGGER RESCAN FAILED: ${e.message}")
                                    e.printStackTrace()
                                }
                        )

        )
    }

    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    private lateinit var lastCarrierViewModel: LastCarrierViewModel
    @Inject
    lateinit var connectivityFactory: ConnectivityFactory

    // Read in onCreate from the "configurable_device" intent extra; used for rescans, for fetching
    // carriers by its deviceId, and by the adapter.
    private lateinit var configurableDevice: ConfigurableDevice

    private lateinit var lteDetailsAdapter: CarriersAdapter

    // Collects every subscription this activity starts so onDestroy can drop them together.
    private val disposable = CompositeDisposable()

    // Request code matched in onActivityResult; a RESULT_OK with this code refetches the carriers.
    private val REQUEST_LOGIN = 123

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_carriers)
        title = getString(R.string.title_activity_carriers)
        // Injection has to happen before the view model lookup below, which reads the lateinit
        // viewModelFactory.
        EstimoteApplication.getEstimoteApplicationComponent(this).inject(this)
        configurableDevice = intent.extras.get("configurable_device") as ConfigurableDevice

        lastCarrierViewModel = ViewModelProviders.of(this, viewModelFactory).get(LastCarrierViewModel::class.java)

        // Must run before the network check, because setConnectionStatus and fetchLteSettings both
        // use lteDetailsAdapter, which this creates.
        initLteDetailsList()

        when {
            isWifiEnabled() -> fetchLteSettings()
            else -> setConnectionStatus(ItemState.DISCONNECTED)
        }

        enableRightButton("Rescan", View.OnClickListener {
            LteRescanDialog().show(supportFragmentManager, "LteRescanDialog")
        })
    }

    // Takes placeholder rows from the view model and marks each one LOADING, so the list shows a
    // loading state before any data arrives.
    private fun initializeSettingsList(): List<DeviceDetailsModel> {
        val deviceDetailsModelList = lastCarrierViewModel.loadingDataViewModel()
        deviceDetailsModelList.forEach {
            it.itemState = ItemState.LOADING
        }

        return deviceDetailsModelList
    }

    // Hands the fetched rows to the adapter in place of its current list.
    private fun updateSettingList(deviceDetailsModelList: List<DeviceDetailsModel>) {
        EstimoteAppLogger.i("lteDetailsAdapter updateDeviceDetailsModelList")
        lteDetailsAdapter.updateDeviceDetailsModelList(deviceDetailsModelList)
    }

    private fun initLteDetailsList() {

        val context: Context = this
        details_recycler_view.layoutManager = LinearLayoutManager(context)
        details_recycler_view.layoutManager.isAutoMeasureEnabled = false
        val deviceDetailsModelList = initializeSettingsList()
        lteDetailsAdapter = CarriersAdapter(context, configurableDevice, deviceDetailsModelList)
        details_recycler_view.adapter = lteDetailsAdapter
        details_recycler_view.setHasFixedSize(true)
    }

    // Gives every row the adapter currently holds the same state, then redraws the whole list;
    // with no rows it only redraws.
    fun setConnectionStatus(state: ItemState) {
        lteDetailsAdapter.deviceDetailsModelList.forEach {
            it.itemState = state
        }
        lteDetailsAdapter.notifyDataSetChanged()
    }

    // Returns true whenever any active network exists, because it only checks that
    // activeNetworkInfo is non-null.
    private fun isWifiEnabled(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo != null
    }

    // Results with any other code, or without RESULT_OK, are ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_LOGIN) {
                fetchLteSettings()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Disposes all pending subscriptions so their callbacks cannot touch the adapter after the
        // activity is gone.
        disposable.clear()
    }

    // Marks all rows LOADING, then subscribes to the carriers for the device's id. No schedulers
    // are set here, so callbacks run on whatever thread the view model's stream uses.
    private fun fetchLteSettings() {
        setConnectionStatus(ItemState.LOADING)
        val deviceId = configurableDevice.deviceId

        disposable.add(
                lastCarrierViewModel.getAvailableCarriers(deviceId)
                        .subscribe(

                                {
                                    updateSettingList(it)
                                    // Comes after updateSettingList so that READY is applied to
                                    // the newly fetched rows rather than to the replaced ones.
                                    setConnectionStatus(ItemState.READY)
                                },

                                {
                                    // Any error leaves the current rows in place and marks all of
                                    // them DISCONNECTED.
                                    setConnectionStatus(ItemState.DISCONNECTED)
                                }

                        )
        )
    }
}
