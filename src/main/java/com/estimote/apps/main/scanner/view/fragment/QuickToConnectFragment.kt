/*
 * Fragment for connecting quickly. When it is visible to the user and the first device in an
 * update is very close, or its button is pressed while it is within a wider range, it passes that
 * device to the hosting ScannerActivity's click listener. This is the same path a tap on the
 * device takes. The other ScannerMvp.View callbacks do nothing here.
 */
package com.estimote.apps.main.scanner.view.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.estimote.apps.main.R
import com.estimote.apps.main.scanner.ScannerMvp
import com.estimote.apps.main.scanner.model.ScannerDeviceModel
import com.estimote.apps.main.scanner.view.activity.ScannerActivity
import com.estimote.coresdk.recognition.packets.ConfigurableDevice
import com.estimote.coresdk.recognition.packets.EstimoteLocation

class QuickToConnectFragment : Fragment(), ScannerMvp.View {

    /**
     * Updated only by setUserVisibleHint. Device lists are ignored while it is false.
     */
    private var isVisibleToUser: Boolean = false
    /**
     * Both limits are compared against beaconDistance of the first model in the list.
     */
    private val MAX_DISTANCE = 0.009
    private val MAX_BUTTON_DISTANCE = 1.0

    companion object {
        fun newInstance(): QuickToConnectFragment {
            val bundle = Bundle()
            val fragment = QuickToConnectFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the view itself.
        return inflater?.inflate(R.layout.fragment_quick_to_connect, container, false)
    }

    /**
     * Only index 0 is checked. The host activity must be a ScannerActivity, or the cast throws
     * ClassCastException.
     */
    override fun showCurrentDevices(deviceModelList: List<ScannerDeviceModel>?) {
        // && binds tighter than ||. A device at distance 0.5 triggers only with its button
        // pressed, while one at 0.005 triggers either way.
        if (isVisibleToUser && deviceModelList != null && !deviceModelList.isEmpty() &&
                (deviceModelList[0].beaconDistance < MAX_DISTANCE || deviceModelList[0].isButtonPressed && deviceModelList[0].beaconDistance < MAX_BUTTON_DISTANCE)) {
            (activity as ScannerActivity).onDeviceClickedListener.onDeviceClicked(deviceModelList[0])
        }
    }

    override fun onStartConnecting(configurableDevice: ConfigurableDevice?) {
        // do nothing
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Stored after the super call so that showCurrentDevices only acts while the page is
        // shown.
        this.isVisibleToUser = isVisibleToUser
    }

    override fun updateBeaconAccessMode(accessModeByIdentifiers: HashMap<String, Boolean>?) {
        // do nothing
    }

    override fun updateBeaconColors() {
        // do nothing
    }

    override fun onStartDemo(estimoteLocation: EstimoteLocation?) {
        // do nothing
    }

    override fun onScanStart() {
        // do nothing
    }

    override fun showRestartBluetoothDialog() {
        // do nothing
    }

    override fun onScanStop() {
        // do nothing
    }

    override fun showRateAppDialog() {
        // do nothing
    }

    override fun updateDevicesWithCloudInfo() {
    }

}
