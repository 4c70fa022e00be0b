/*
 * Shows a device's cloud heartbeat settings in a list. Rows start as placeholder models in a
 * loading state. If a network is available, the view model's heartbeat stream replaces them and
 * marks them ready, or marks them disconnected on error; with no network they are marked
 * disconnected at once. The adapter must exist before any status change, because
 * setConnectionStatus edits the adapter's own list. The subscription is held in a
 * CompositeDisposable that is cleared in onDestroy.
 */
package com.estimote.apps.main.details.view.activity

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.estimote.apps.main.EstimoteAppLogger
import com.estimote.apps.main.EstimoteApplication
import com.estimote.apps.main.R
import com.estimote.apps.main.activities.ToolbarBaseActivity
import com.estimote.apps.main.details.CloudHeartbeatAdapter
import com.estimote.apps.main.details.ItemState
import com.estimote.apps.main.details.model.DeviceDetailsModel
import com.estimote.apps.main.viewmodel.CloudSyncViewModel
import com.estimote.apps.main.viewmodel.ViewModelFactory
import com.estimote.coresdk.recognition.packets.ConfigurableDevice
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_cloud_sync.*
import javax.inject.Inject

class CloudSyncActivity : ToolbarBaseActivity() {
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var cloudSyncViewModel: CloudSyncViewModel
    private val disposable = CompositeDisposable()
    private lateinit var configurableDevice: ConfigurableDevice
    private lateinit var lteDetailsAdapter: CloudHeartbeatAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloud_sync)
        title = getString(R.string.title_activity_cloud_sync)
        // Injection must run before the ViewModelProviders call, which reads the lateinit
        // viewModelFactory.
        EstimoteApplication.getEstimoteApplicationComponent(this).inject(this)
        // This throws if the intent has no extras, or if the extra is absent or not a
        // ConfigurableDevice. It is read here because the adapter built next needs it.
        configurableDevice = intent.extras!!.get("configurable_device")
                as ConfigurableDevice
        cloudSyncViewModel = ViewModelProviders.of(this, viewModelFactory).get(CloudSyncViewModel::class.java)

        initHeartbeatDetailsList()
        if (isWifiEnabled()) {
            fetchHeartbeatSettings()
        } else {
            setConnectionStatus(ItemState.DISCONNECTED)
        }
    }

    private fun initializeSettingsList(): List<DeviceDetailsModel> {
        val deviceDetailsModelList = cloudSyncViewModel.getEmptySettings()
        deviceDetailsModelList.forEach { it.itemState = ItemState.LOADING }

        return deviceDetailsModelList

    }

    private fun updateSettingList(deviceDetailsModelList: List<DeviceDetailsModel>) {
        EstimoteAppLogger.i("lteDetailsAdapter updateDeviceDetailsModelList")
        lteDetailsAdapter.updateDeviceDetailsModelList(deviceDetailsModelList)
    }

    private fun initHeartbeatDetailsList() {
        details_recycler_view.layoutManager = LinearLayoutManager(this)
        details_recycler_view.layoutManager.isAutoMeasureEnabled = false

        val deviceDetailsModelList = initializeSettingsList()

        lteDetailsAdapter = CloudHeartbeatAdapter(this, configurableDevice, deviceDetailsModelList)
        details_recycler_view.adapter = lteDetailsAdapter
        // A fixed size tells RecyclerView that content changes do not alter its own size, so
        // updates skip a full relayout.
        details_recycler_view.setHasFixedSize(true)

    }

    fun setConnectionStatus(state: ItemState) {
        // Changes every model in the adapter's list in place, then redraws all rows, because no
        // item range is reported.
        lteDetailsAdapter.deviceDetailsModelList.forEach { it.itemState = state }
        lteDetailsAdapter.notifyDataSetChanged()
    }

    private fun isWifiEnabled(): Boolean {
        val cm = this.getSystemService(Context.CONNECTIVITY_SERVICE)
                as ConnectivityManager
        val info = cm.activeNetworkInfo
        // True whenever any network is active, Wi-Fi or not; a null info means no active
        // connection.
        return info != null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes a pending fetch, so its callbacks cannot touch the views of a
        // destroyed activity.
        disposable.clear()
    }

    private fun fetchHeartbeatSettings() {
        setConnectionStatus(ItemState.LOADING)
        val deviceId = configurableDevice.deviceId
        // On success the fetched settings replace the rows and are then marked READY. On any error
        // the current rows, still the placeholders, are marked DISCONNECTED.
        disposable.add(cloudSyncViewModel.getHeartbeatSettings(deviceId)
                .subscribe({ result ->
                    updateSettingList(result)
                    setConnectionStatus(ItemState.READY)
                }, { setConnectionStatus(ItemState.DISCONNECTED) })
        )

    }
}
