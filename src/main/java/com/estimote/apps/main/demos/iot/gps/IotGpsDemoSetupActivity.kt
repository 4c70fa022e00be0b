/*
 * Runs the setup flow for the IoT GPS demo by turning UI events from IotGpsDemoSetupViewModel into
 * screen states, dialogs and child screens. onCreate injects dependencies, styles the toolbar and
 * status bar, subscribes to the view model's event stream on the main thread, and only then calls
 * onDemoSetupStarted. Each event either swaps which views are visible, launches the login or
 * setup-finished screen, or shows a dialog whose buttons report back to the view model. The
 * outcome reaches the caller as a result code: 134414 is forwarded from the finished screen, and
 * 134413 is set when setup is canceled.
 */
package com.estimote.apps.main.demos.iot.gps

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import com.estimote.apps.main.EstimoteAppLogger
import com.estimote.apps.main.EstimoteApplication
import com.estimote.apps.main.R
import com.estimote.apps.main.activities.BaseActivity
import com.estimote.apps.main.activities.LoginActivity
import com.estimote.apps.main.viewmodel.ViewModelFactory
import com.estimote.mustard.rx_goodness.rx_activity_result.RxActivityResult

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_setup_iot_demo.*

import javax.inject.Inject

class IotGpsDemoSetupActivity : BaseActivity() {

    /**
     * Holds the event subscription so onDestroy can dispose it; it is null before onCreate assigns
     * it and after onDestroy clears it.
     */
    private var uiEventsDisposable: Disposable? = null

    /**
     * Set by the injection call in onCreate; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setup_iot_demo)

        // Must run before the ViewModelProviders lookup below, which reads the injected
        // viewModelFactory.
        EstimoteApplication.getEstimoteApplicationComponent(this).inject(this)

        initializeToolbar()
        initializeStatusBar()

        // ViewModelProviders scopes the view model to this activity, and the factory supplies its
        // constructor dependencies.
        val viewModel = ViewModelProviders.of(this, viewModelFactory).get(IotGpsDemoSetupViewModel::class.java)

        // Every handler touches views, so events are moved to the main thread before the when
        // dispatch runs, whatever thread emits them.
        uiEventsDisposable = viewModel
                .uiEvents
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { uiEvent ->
                    EstimoteAppLogger.d("Received UiEvent: " + uiEvent)
                    // The when is used as a statement, so any event type without a branch is
                    // logged and otherwise ignored; only DisplayActionSetupCompleted carries data,
                    // its demoId.
                    when (uiEvent) {
                        is IotGpsDemoSetupViewModel.UiEvent.DisplayActionLoader -> displayLoader()
                        is IotGpsDemoSetupViewModel.UiEvent.DisplayActionLogin -> displayLogin(viewModel)
                        is IotGpsDemoSetupViewModel.UiEvent.DisplayActionPressLteBeacon -> displayActionPressLteBeaconButton()
                        is IotGpsDemoSetupViewModel.UiEvent.DisplayActionConnectingToTheLteBeacon -> displayActionConnectingToTheLteBeacon()
                        is IotGpsDemoSetupViewModel.UiEvent.DisplayActionLoadingMicroAppToTheBeacon -> displayActionLoadingMicroAppToTheBeacon()
                        is IotGpsDemoSetupViewModel.UiEvent.DisplayActionSetupCompleted -> displayActionSetupComplete(uiEvent.demoId, viewModel)

                        is IotGpsDemoSetupViewModel.UiEvent.DisplayWarningOverrideCurrentMicroApp -> displayWarningOverrideCurrentMicroApp(viewModel)
                        is IotGpsDemoSetupViewModel.UiEvent.DisplayErrorLoginRequired -> displayErrorLoginRequired()
                        is IotGpsDemoSetupViewModel.UiEvent.DisplayErrorUnableToConnectToBeacon -> displayErrorUnableToConnectToBeacon(viewModel)
                        is IotGpsDemoSetupViewModel.UiEvent.DisplayErrorBluetoothScan -> displayErrorBluetoothScan(viewModel)
                        is IotGpsDemoSetupViewModel.UiEvent.DisplayErrorUnableToLoadTheMicroAppToTheBeacon -> displayErrorUnableToLoadMicroApp(viewModel)
                        is IotGpsDemoSetupViewModel.UiEvent.DisplayErrorBeaconDoesNotBelongToTheUser -> displayErrorBeaconDoesNotBelongToTheUser(viewModel)
                        is IotGpsDemoSetupViewModel.UiEvent.DisplayErrorNoLteBeaconsAround -> displayErrorNoLteBeaconsAround(viewModel)
                    }
                }

        // Called after the subscription exists, so the handler is already attached when setup
        // starts emitting events.
        viewModel.onDemoSetupStarted()
    }

    override fun onDestroy() {
        // Disposed before super.onDestroy so that no queued event runs a handler against this
        // activity's views once it is gone.
        uiEventsDisposable?.dispose()
        uiEventsDisposable = null
        super.onDestroy()
    }

    /**
     * Loading state: the loader is the only one of these nine views left visible.
     */
    private fun displayLoader() {
        iot_demo_beacon_icon.visibility = View.GONE
        iot_demo_cloud_icon.visibility = View.GONE
        iot_demo_mobile_icon.visibility = View.GONE
        iot_demo_dots_beacon.visibility = View.GONE
        iot_demo_dots_cloud.visibility = View.GONE
        iot_demo_setup_image.visibility = View.GONE
        iot_demo_start_buttomn.visibility = View.GONE
        iot_demo_setup_text.visibility = View.GONE
        iot_demo_loader.visibility = View.VISIBLE
    }

    private fun initializeToolbar() {
        val iotDemoToolbar = findViewById<Toolbar>(R.id.iot_demo_setup_toolbar)
        iotDemoToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.iot_demo_blue_background))
        // Toolbar elevation exists only from API 21; setting it to 0 removes the shadow under the
        // blue bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iotDemoToolbar.elevation = 0f
        }

        setSupportActionBar(iotDemoToolbar)

        toolbar_title.text = getString(R.string.iot_demo_title)
        // createFromAsset throws a RuntimeException if the font file is not present in assets.
        toolbar_title.typeface = Typeface.createFromAsset(assets, "fonts/BrandonText-Medium.otf")
        toolbar_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)

        val actionBar = supportActionBar
        if (actionBar != null) {
            // The stock title is hidden because the toolbar_title view shows the title with the
            // custom font and size.
            actionBar.setDisplayShowTitleEnabled(false)
            actionBar.setHomeButtonEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back)
        }
    }

    private fun initializeStatusBar() {
        // statusBarColor exists only from API 21, and it takes effect only while
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and the translucent status flag is cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            // finally change the color
            window.statusBarColor = ContextCompat.getColor(this, R.color.iot_demo_blue_background)
        }
    }

    /**
     * Returns true for every item, so the menu event is consumed even for ids other than home; for
     * home it runs the back handling and then finish.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                finish()
            }
        }
        return true
    }

    /**
     * Prompt state: the setup image and the instruction text are shown, and all icons, dots, the
     * loader and the start button are hidden.
     */
    fun displayActionPressLteBeaconButton() {
        iot_demo_beacon_icon.visibility = View.GONE
        iot_demo_cloud_icon.visibility = View.GONE
        iot_demo_mobile_icon.visibility = View.GONE
        iot_demo_start_buttomn.visibility = View.GONE
        iot_demo_dots_beacon.visibility = View.GONE
        iot_demo_dots_cloud.visibility = View.GONE
        iot_demo_setup_image.visibility = View.VISIBLE
        iot_demo_loader.visibility = View.GONE
        iot_demo_setup_text.visibility = View.VISIBLE
        iot_demo_setup_text.text = getString(R.string.iot_demo_setup_text_press_button)
    }

    /**
     * Opens LoginActivity with request code 123 through RxActivityResult; RESULT_OK calls
     * onLoginSuccesful, while any other code or an error in the stream calls onLoginFailed.
     */
    fun displayLogin(viewModel: IotGpsDemoSetupViewModel) {
        val rxAr: RxActivityResult = RxActivityResult(this)
        rxAr.startActivityForResult(LoginActivity.createIntent(this), 123)
                .subscribe({ result ->
                    if (result.resultCode == Activity.RESULT_OK) {
                        viewModel.onLoginSuccesful()
                    } else {
                        viewModel.onLoginFailed()
                    }
                }, {
                    viewModel.onLoginFailed()
                })
    }

    /**
     * Connecting state: the three icons and the beacon dots are shown while the cloud dots stay
     * hidden.
     */
    fun displayActionConnectingToTheLteBeacon() {
        iot_demo_beacon_icon.visibility = View.VISIBLE
        iot_demo_cloud_icon.visibility = View.VISIBLE
        iot_demo_mobile_icon.visibility = View.VISIBLE
        iot_demo_dots_beacon.visibility = View.VISIBLE
        iot_demo_dots_cloud.visibility = View.GONE
        iot_demo_setup_image.visibility = View.GONE
        iot_demo_loader.visibility = View.GONE
        iot_demo_start_buttomn.visibility = View.GONE
        iot_demo_setup_text.visibility = View.VISIBLE
        iot_demo_setup_text.text = getString(R.string.iot_demo_setup_text_connecting)
    }

    /**
     * Same as the connecting state except that the cloud dots are also shown, and the text changes
     * to the loading message.
     */
    fun displayActionLoadingMicroAppToTheBeacon() {
        iot_demo_beacon_icon.visibility = View.VISIBLE
        iot_demo_cloud_icon.visibility = View.VISIBLE
        iot_demo_mobile_icon.visibility = View.VISIBLE
        iot_demo_dots_beacon.visibility = View.VISIBLE
        iot_demo_dots_cloud.visibility = View.VISIBLE
        iot_demo_setup_image.visibility = View.GONE
        iot_demo_loader.visibility = View.GONE
        iot_demo_setup_text.visibility = View.VISIBLE
        iot_demo_start_buttomn.visibility = View.GONE
        iot_demo_setup_text.text = getString(R.string.iot_demo_setup_text_loading_micro_app)
    }


    /**
     * The demoId goes to the finished screen; request code 1112 is the one onActivityResult checks
     * before forwarding success.
     */
    fun displayActionSetupComplete(demoId: String, viewModel: IotGpsDemoSetupViewModel) {
        // 1112: request code of the setup finished screen
        startActivityForResult(IotGpsDemoSetupFinishedActivity.createIntent(this, demoId), 1112)
    }

    /**
     * Any result that reaches this method finishes this activity; only request 1112 with result
     * 134414 forwards success to the caller, and in every other case the result set earlier, if
     * any, is left as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 134414: result code of a successful demo setup
        if (requestCode == 1112 && resultCode == 134414) {
            setResult(134414)
        }

        finish()
    }

    /**
     * Accepting calls onOverrideCurrentMicroAppAccepted; both the negative button and dismissing
     * the dialog (back or outside tap) count as a denial.
     */
    fun displayWarningOverrideCurrentMicroApp(viewModel: IotGpsDemoSetupViewModel) {
        val alertDialogBuilder = AlertDialog.Builder(this)
                .setTitle(getString(R.string.iot_demo_setup_error_override_micrapp_title))
                .setMessage(getString(R.string.iot_demo_setup_error_override_micrapp_message))
                .setPositiveButton(getString(R.string.iot_demo_setup_error_override_micrapp_button_positive),
                        { dialog, which -> viewModel.onOverrideCurrentMicroAppAccepted() })
                .setNegativeButton(getString(R.string.iot_demo_setup_error_override_micrapp_button_negative),
                        { dialog, which -> viewModel.onOverrideCurrentMicroAppDenied() })
                .setOnCancelListener { _ -> viewModel.onOverrideCurrentMicroAppDenied() }

        alertDialogBuilder.create().show()
    }

    /**
     * The button and dismissing the dialog both go through cancelDemoSetup, so either way the
     * screen closes with result 134413.
     */
    fun displayErrorBluetoothScan(viewModel: IotGpsDemoSetupViewModel) {
        val alertDialogBuilder = AlertDialog.Builder(this)
                .setTitle(getString(R.string.iot_demo_setup_error_ble_dialog_title))
                .setMessage(getString(R.string.iot_demo_setup_error_ble_dialog_message))
                .setPositiveButton(getString(R.string.iot_demo_setup_error_ble_dialog_button_positive),
                        { dialog, which -> cancelDemoSetup(viewModel) })
                .setOnCancelListener { dialog -> cancelDemoSetup(viewModel) }

        alertDialogBuilder.create().show()
    }

    /**
     * Handled like the Bluetooth scan error: every way out of the dialog cancels setup and closes
     * the screen with 134413.
     */
    fun displayErrorUnableToConnectToBeacon(viewModel: IotGpsDemoSetupViewModel) {
        val alertDialogBuilder = AlertDialog.Builder(this)
                .setTitle(getString(R.string.iot_demo_setup_error_unable_to_connect_title))
                .setMessage(getString(R.string.iot_demo_setup_error_unable_to_connect_message))
                .setPositiveButton(getString(R.string.iot_demo_setup_error_unable_to_connect_button_positive),
                        { dialog, which -> cancelDemoSetup(viewModel) })
                .setOnCancelListener { dialog -> cancelDemoSetup(viewModel) }

        alertDialogBuilder.create().show()
    }

    /**
     * Finishes without calling setResult, so the caller gets whatever result was set before, if
     * any.
     */
    private fun displayErrorLoginRequired() {
        finish()
    }

    /**
     * The positive button reports the cancel and finishes without setting a result code, while
     * dismissing the dialog goes through cancelDemoSetup and also sets 134413.
     */
    fun displayErrorUnableToLoadMicroApp(viewModel: IotGpsDemoSetupViewModel) {
        val alertDialogBuilder = AlertDialog.Builder(this)
                .setTitle(getString(R.string.iot_demo_setup_error_unable_to_load_microapp_title))
                .setMessage(getString(R.string.iot_demo_setup_error_unable_to_load_microapp_message))
                .setPositiveButton(getString(R.string.iot_demo_setup_error_unable_to_load_microapp_button_positive),
                        { dialog, which ->
                            viewModel.onDemoSetupCanceled()
                            finish()
                        })
                .setOnCancelListener { dialog -> cancelDemoSetup(viewModel) }

        alertDialogBuilder.create().show()
    }

    /**
     * The positive button calls onLoginAttempt, which gives another account a chance, and leaves
     * this screen open; only dismissing the dialog cancels setup.
     */
    fun displayErrorBeaconDoesNotBelongToTheUser(viewModel: IotGpsDemoSetupViewModel) {
        val alertDialogBuilder = AlertDialog.Builder(this)
                .setTitle(getString(R.string.iot_demo_setup_error_not_owner_title))
                .setMessage(getString(R.string.iot_demo_setup_error_not_owner_message))
                .setPositiveButton(getString(R.string.iot_demo_setup_error_not_owner_button_positive),
                        { dialog, which ->
                            viewModel.onLoginAttempt()
                        })
                .setOnCancelListener { dialog -> cancelDemoSetup(viewModel) }

        alertDialogBuilder.create().show()
    }

    /**
     * Like the other error dialogs, the button and dismissing the dialog both end setup through
     * cancelDemoSetup.
     */
    fun displayErrorNoLteBeaconsAround(viewModel: IotGpsDemoSetupViewModel) {
        val alertDialogBuilder = AlertDialog.Builder(this)
                .setTitle(getString(R.string.iot_demo_setup_error_no_beacons_around_dialog_title))
                .setMessage(getString(R.string.iot_demo_setup_error_no_beacons_around_dialog_message))
                .setPositiveButton(getString(R.string.iot_demo_setup_error_no_beacons_around_dialog_button_positive),
                        { dialog, which -> cancelDemoSetup(viewModel) })
                .setOnCancelListener { dialog -> cancelDemoSetup(viewModel) }

        alertDialogBuilder.create().show()
    }

    companion object {
        /**
         * Builds an explicit intent for this activity; the caller starts it for a result to read
         * the 134414 or 134413 code.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, IotGpsDemoSetupActivity::class.java)
        }
    }

    /**
     * The view model is told about the cancel first, and setResult runs before finish so that the
     * 134413 code is delivered to the caller.
     */
    private fun cancelDemoSetup(viewModel: IotGpsDemoSetupViewModel) {
        viewModel.onDemoSetupCanceled()

        // 134413: result code of a canceled demo setup
        setResult(134413)
        finish()
    }
}
