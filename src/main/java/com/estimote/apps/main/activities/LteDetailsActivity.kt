/*
 * Shows the LTE settings of one device passed in through the launching intent, first as loading
 * placeholders and then as values fetched from the view model. onCreate injects dependencies,
 * reads the device extra, builds the view model and the list, then either fetches settings or
 * marks every row DISCONNECTED when there is no active network. The fetch subscription sets every
 * row to READY, NOT_OWNER or FAILURE and is held in a CompositeDisposable that is cleared on
 * destroy. Row taps are routed by item type and state, either retrying the fetch or opening a
 * setting screen for a result.
 */
package com.estimote.apps.main.activities

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast

import com.estimote.apps.main.EstimoteAppLogger
import com.estimote.apps.main.EstimoteApplication
import com.estimote.apps.main.R
import com.estimote.apps.main.details.DetailsIndex
import com.estimote.apps.main.details.ItemState
import com.estimote.apps.main.details.LteDetailsAdapter
import com.estimote.apps.main.details.NewDeviceDetailsRecyclerViewClickListener
import com.estimote.apps.main.details.NewDeviceDetailsRecyclerViewTouchListener
import com.estimote.apps.main.details.model.DeviceDetailsModel
import com.estimote.apps.main.details.view.activity.CloudSyncActivity
import com.estimote.apps.main.details.view.activity.LastCarrierActivity
import com.estimote.apps.main.viewmodel.LteViewModel
import com.estimote.apps.main.viewmodel.ViewModelFactory
import com.estimote.coresdk.common.exception.EstimoteCloudException
import com.estimote.coresdk.recognition.packets.ConfigurableDevice

import io.reactivex.disposables.CompositeDisposable

import java.io.Serializable

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_lte_details.*

class LteDetailsActivity : LoginToolbarBaseActivity() {

    companion object {
        /**
         * Stores the device under the key "device", which onCreate reads back with the same key
         * and casts to ConfigurableDevice.
         */
        fun createIntent(context: Context, configurableDevice: ConfigurableDevice): Intent {
            return Intent(context, LteDetailsActivity::class.java).apply {
                putExtra("device", configurableDevice)
            }
        }
    }

    private lateinit var lteViewModel: LteViewModel
    private lateinit var lteDetailsAdapter: LteDetailsAdapter

    private lateinit var configurableDevice: ConfigurableDevice

    // Collects every fetch subscription so that onDestroy can dispose them all and no callback
    // reaches the list after the activity is gone.
    private val disposable: CompositeDisposable = CompositeDisposable()

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    // Only a RESULT_OK result carrying this request code triggers a refetch in onActivityResult.
    private val REQUEST_LOGIN = 123

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lte_details)
        title = getString(R.string.beacon_details)

        EstimoteApplication.getEstimoteApplicationComponent(this)
                .inject(this)

        // Throws if the intent has no extras, or if "device" is missing or is not a
        // ConfigurableDevice.
        configurableDevice = intent.extras!!["device"] as ConfigurableDevice

        lteViewModel = ViewModelProviders.of(
                this,
                viewModelFactory
        )[LteViewModel::class.java]

        // The adapter has to exist before setConnectionStatus runs, because that method writes
        // into the adapter's list, so the list is built before the network check.
        initLteDetailsList()
        if (isWifiEnabled())
            fetchLteSettings()
        else
            setConnectionStatus(ItemState.DISCONNECTED)
    }

    // Takes the view model's empty settings and marks each one LOADING in place; apply returns
    // that same list, not a copy.
    private fun initializeSettingsList() : List<DeviceDetailsModel> {
        return lteViewModel.getEmptySettings().apply {
            forEach{
                it.itemState = ItemState.LOADING
            }
        }
    }

    private fun updateSettingList(deviceDetailsModelList: List<DeviceDetailsModel>) {
        EstimoteAppLogger.i("lteDetailsAdapter updateDeviceDetailsModelList")
        lteDetailsAdapter.updateDeviceDetailsModelList(deviceDetailsModelList)
    }

    private fun initLteDetailsList() {
        details_recycler_view.layoutManager = LinearLayoutManager(this)
        details_recycler_view.layoutManager.setAutoMeasureEnabled(false)

        val deviceDetailsModelList = initializeSettingsList()

        lteDetailsAdapter =
                LteDetailsAdapter(this, configurableDevice, deviceDetailsModelList)
        details_recycler_view.adapter = lteDetailsAdapter
        details_recycler_view.setHasFixedSize(true)

        details_recycler_view.addOnItemTouchListener(
            NewDeviceDetailsRecyclerViewTouchListener(
                this,
                details_recycler_view,
                object : NewDeviceDetailsRecyclerViewClickListener {
                    override fun onClick(view: View, position: Int) {
                        // A position that getDetailModel rejects with IllegalArgumentException is
                        // swallowed, so the tap does nothing.
                        try {
                            val currentDetailModel = lteDetailsAdapter.getDetailModel(position)
                            handleOnClickEvent(currentDetailModel, position)
                        } catch (e: IllegalArgumentException) {
                        }
                    }

                    override fun onLongClick(view: View, position: Int) {
                    }

                }
            )
        )
    }

    // Overwrites the state of every row in the adapter's current list and redraws the whole list,
    // so after a 403 error every row shows NOT_OWNER.
    fun setConnectionStatus(state: ItemState) {
        lteDetailsAdapter.deviceDetailsModelList.forEach {
            it.itemState = state
        }
        lteDetailsAdapter.notifyDataSetChanged()
    }

    // True for any active network, not only Wi-Fi; a null activeNetworkInfo means there is no
    // connection.
    private fun isWifiEnabled(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo != null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_LOGIN)
            fetchLteSettings()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable.clear()
    }

    override fun onLoggedOut() {
        EstimoteAppLogger.v("LteDetailsActivity: onLoggedOut")
        // Reloads the settings, which first puts every row back into LOADING.
        fetchLteSettings()
    }

    private fun fetchLteSettings() {
        // Rows stay LOADING until the success or the error callback below replaces their state.
        setConnectionStatus(ItemState.LOADING)

        displayPrivateLteSettings()

    }

    private fun displayPrivateLteSettings() {
        disposable.add(lteViewModel
                .getPrivateLteSettings(configurableDevice)
                    .subscribe(
                        { deviceDetailsModelList ->
                            updateSettingList(deviceDetailsModelList)
                            // The list is updated before READY is applied, so the state lands on
                            // the adapter's list as it stands after the update.
                            setConnectionStatus(ItemState.READY)
                        },
                        { throwable ->
                            if (throwable is EstimoteCloudException && throwable.errorCode == 403)
                                // Only an EstimoteCloudException with error code 403 maps to
                                // NOT_OWNER; any other error, including network failures, becomes
                                // FAILURE.
                                setConnectionStatus(ItemState.NOT_OWNER)
                            else {
                                setConnectionStatus(ItemState.FAILURE)
                            }
                            EstimoteAppLogger.e("ERROR FETCHING LTE:")
                            throwable.printStackTrace()
                        }
                    )
        )
    }

    // A header row only shows a toast when offline, and separators are ignored. Identifier, text
    // and blank text rows go on only when a network is active and the row is editable, and every
    // other item type does nothing.
    private fun handleOnClickEvent(deviceDetailsModel: DeviceDetailsModel, position: Int) {
        val itemType = deviceDetailsModel.detailItemType

        if (itemType == LteDetailsAdapter.HEADER_VIEW) {
            if (!isWifiEnabled())
                Toast.makeText(
                    this,
                    "Network connection is missing. Turn on to connect the device.",
                    Toast.LENGTH_LONG
                ).show()
        } else if (itemType != LteDetailsAdapter.SEPARATOR_ITEM_VIEW) {
            if (itemType == LteDetailsAdapter.IDENTIFIER_ITEM_VIEW
                || itemType == LteDetailsAdapter.TEXT_ITEM_VIEW
                || itemType == LteDetailsAdapter.BLANK_TEXT_ITEM_VIEW) {
                if (isWifiEnabled()) {
                    if (deviceDetailsModel.isEditable) {
                        val itemState = deviceDetailsModel.itemState
                        onTextViewItemClicked(position, itemState)
                    }
                } else Toast.makeText(this,
                    "Network connection is missing. Turn on to connect the device.",
                    Toast.LENGTH_LONG).show()
            }
        }
    }

    // DISCONNECTED retries the fetch and FAILURE shows a message. READY opens a setting screen,
    // while LOADING and NOT_OWNER do nothing.
    private fun onTextViewItemClicked(position: Int, itemState: ItemState) {
        when {
            itemState == ItemState.DISCONNECTED -> fetchLteSettings()
            itemState == ItemState.FAILURE -> showSettingUnavailabilityMessage("Setting not supported.")
            itemState == ItemState.READY -> {
                // The row's itemHashCode is compared with the hash codes of DetailsIndex entries;
                // a READY row matching neither LAST_CARRIER nor SYNC_INTERVAL does nothing.
                when (lteDetailsAdapter.getDetailModel(position).itemHashCode) {
                    DetailsIndex.LAST_CARRIER.hashCode() -> {
                        launchSettingActivity(
                            LastCarrierActivity::class.java,
                            lteDetailsAdapter.getDetailModel(position).value,
                            position,
                            configurableDevice
                        )
                    }
                    DetailsIndex.SYNC_INTERVAL.hashCode() -> {
                        launchSettingActivity(
                            CloudSyncActivity::class.java,
                            lteDetailsAdapter.getDetailModel(position).value,
                            position,
                            configurableDevice
                        )
                    }
                }
            }
        }
    }

    fun showSettingUnavailabilityMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    // The row position is the request code, so tapping row 3 starts the screen with request code
    // 3. onActivityResult refetches only when the code equals REQUEST_LOGIN.
    fun launchSettingActivity(
        clazz: Class<*>,
        value: Any,
        requestCode: Int,
        configurableDevice: ConfigurableDevice
    ) {
        val intent = Intent(this, clazz)
        // The value must be Serializable, or the cast throws ClassCastException before the screen
        // is started.
        intent.putExtra("value", value as Serializable)
        // The setting screen receives the device under "configurable_device", a different key from
        // the "device" key that this activity reads.
        intent.putExtra("configurable_device", configurableDevice)
        startActivityForResult(intent, requestCode)
    }

}
