/*
 * Presents the details of one configurable device and routes the user's actions to the device. The
 * constructor binds to the connection service through the provider. Once the service is bound, the
 * callback creates the device connection and an interactor. Clicks and setting edits from the view
 * go to that interactor. The interactor reports setting changes back through a listener, which
 * maps the items to models for the view. The interactor and connection stay null until the service
 * is bound. Many click branches depend on the cloud login state and on the state of the first
 * detail item. Disconnecting can first switch off a GPIO interrupt setting, depending on the
 * device's firmware version.
 */
package com.estimote.apps.main.details.presenter;

import android.content.Context;
import android.content.Intent;

import com.estimote.apps.main.details.ConnectionState;
import com.estimote.apps.main.details.DetailsIndex;
import com.estimote.apps.main.details.DeviceDetail;
import com.estimote.apps.main.details.ItemState;
import com.estimote.apps.main.details.NewDeviceDetailsInteractor;
import com.estimote.apps.main.details.NewDeviceDetailsMvp;
import com.estimote.apps.main.details.mapper.DeviceDetailsMapper;
import com.estimote.apps.main.details.model.DeviceDetailsModel;
import com.estimote.apps.main.utils.DeviceFirmwareVersion;
import com.estimote.apps.main.utils.FirmwareSettingChecker;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;

import java.util.List;

public class NewDeviceDetailsPresenter implements NewDeviceDetailsMvp.Presenter {

    private final NewDeviceDetailsMvp.View deviceDetailsView;
    /**
     * Its app version string decides whether disconnecting first writes the GPIO interrupt
     * setting.
     */
    private ConfigurableDevice configurableDevice;

    private final DeviceConnectionProvider deviceConnectionProvider;
    /**
     * Null until the service binds; triggerDisconnectingWithGpio checks it before use.
     */
    private DeviceConnection deviceConnection;


    /**
     * Created only in the service-bound callback, so it is null before that point.
     */
    private NewDeviceDetailsInteractor deviceDetailsInteractor;
    private NewDeviceDetailsInteractor.OnSettingsStateListener onSettingsStateListener;


    /**
     * The view is cast to Context for the provider and the interactor, so a view that is not a
     * Context throws ClassCastException.
     */
    public NewDeviceDetailsPresenter(NewDeviceDetailsMvp.View deviceDetailsView, ConfigurableDevice configurableDevice, final boolean wifiState) {
        this.deviceDetailsView = deviceDetailsView;
        this.deviceConnectionProvider = new DeviceConnectionProvider((Context) deviceDetailsView);
        this.configurableDevice = configurableDevice;

        // The listener is built before connecting, so it already exists when the service callback
        // passes it to the interactor.
        setupOnSettingsStateListener();
        setupDeviceConnection(configurableDevice, wifiState);
    }

    @Override
    public void onDestroy() {
        // Disconnects through the interactor (when the service has bound and made one) before the
        // provider that owns the connection is destroyed.
        triggerDisconnectingWithDevice();
        // Disconnecting comes first so the interactor can close its connection before the provider
        // that supplied it is destroyed.
        deviceConnectionProvider.destroy();
    }

    @Override
    public void onHeaderViewItemClicked(ItemState state) {
        // Without a cloud login, a first item in any state other than NOT_LOGGED_IN retries the
        // connection, and NOT_LOGGED_IN opens the login screen. With a login, the clicked state
        // picks the action: the claim dialog, logout, or a reconnect.
        if (!InternalEstimoteCloud.getInstance().isLoggedIn()) {
            if (deviceDetailsInteractor.getDeviceDetail(0).getItemState() != ItemState.NOT_LOGGED_IN) {
                deviceDetailsInteractor.triggerDeviceReconnecting();
            } else {
                // we are not logged in
                deviceDetailsView.launchLoginActivity();
            }

        } else {
            // we are logged in succesfully
            if (state == ItemState.NOT_OWNER) {
                deviceDetailsView.showClaimDeviceDialog();
            } else if (state == ItemState.NOT_LOGGED_IN) {
                deviceDetailsView.logoutUser();
            } else {
                deviceDetailsInteractor.triggerDeviceReconnecting();
            }

        }
    }

    @Override
    public void onIdentifierItemClicked(final int position, final ItemState state) {
        // The position is not used here. DISCONNECTED and any unlisted state ignore the click.
        switch (state) {
            case FAILURE:
                deviceDetailsView.showSettingUnavailabilityMessage("Setting not supported.");
                break;
            case READY:
            case NOT_LOGGED_IN:
            case NOT_OWNER:
                deviceDetailsView.copyIdentifierToClipboard();
                break;
            case DISCONNECTED:
            default:
                return;
        }
    }

    @Override
    public void onTextViewItemClicked(final int position, final ItemState state) {

        switch (state) {
            // This branch looks at the first item's state, not the clicked one. When logged in, a
            // first item in the NOT_OWNER state means the click does nothing.
            case DISCONNECTED: {
                if (InternalEstimoteCloud.getInstance().isLoggedIn()) {

                    if (deviceDetailsInteractor.getDeviceDetail(0).getItemState() != ItemState.NOT_OWNER) {
                        deviceDetailsInteractor.triggerDeviceReconnecting();
                    }

                } else if (deviceDetailsInteractor.getDeviceDetail(0).getItemState() != ItemState.NOT_LOGGED_IN) {
                    deviceDetailsInteractor.triggerDeviceReconnecting();
                } else {
                    deviceDetailsView.launchLoginActivity();
                }
                return;
            }
            case FAILURE: {
                deviceDetailsView.showSettingUnavailabilityMessage("Setting not supported.");
                return;
            }
            case READY: {
                // A READY item opens its editor only while the interactor reports CONNECTED;
                // otherwise the click is ignored.
                if (deviceDetailsInteractor.getConnectionState() == ConnectionState.CONNECTED) {
                    final DeviceDetail deviceDetail = deviceDetailsInteractor.getDeviceDetail(position);
                    // The firmware version and the two NFC entries pass their string form. Every
                    // other item passes its raw value.
                    deviceDetailsView.launchSettingActivity(deviceDetail.getActivityClass(),
                            deviceDetail.getName().equals(DetailsIndex.FIRMWARE_VERSION.title) ||
                                    deviceDetail.getName().equals(DetailsIndex.NFC_APPLICATION_RECORD.title) ||
                                    deviceDetail.getName().equals(DetailsIndex.NFC_URI.title) ?
                                    deviceDetail.getStringValue() : deviceDetail.getValue(),
                            position,
                            deviceDetailsInteractor.getConfigurableDevice()
                    );
                }
                break;
            }

            case NOT_LOGGED_IN:
            case NOT_OWNER:
                // For non-owners and logged-out users, only the ACCESS_MODE item opens an editor,
                // with an extra false argument. All other items ignore the click.
                final DeviceDetail deviceDetail = deviceDetailsInteractor.getDeviceDetail(position);
                switch (deviceDetail.getDetailsIndex()) {
                    case ACCESS_MODE: {
                        deviceDetailsView.launchSettingActivity(deviceDetail.getActivityClass(),
                                deviceDetail.getName().equals(DetailsIndex.FIRMWARE_VERSION.title) ||
                                        deviceDetail.getName().equals(DetailsIndex.NFC_APPLICATION_RECORD.title) ||
                                        deviceDetail.getName().equals(DetailsIndex.NFC_URI.title) ?
                                        deviceDetail.getStringValue() : deviceDetail.getValue(),
                                position,
                                deviceDetailsInteractor.getConfigurableDevice(),
                                false
                        );
                        return;
                    }
                    default:
                        return;
                }

            default:
                return;
        }
    }

    @Override
    public void onSettingChanged(final int position, final Intent data) {
        // An edit that arrives before the service binds is dropped.
        if (deviceDetailsInteractor != null) {
            deviceDetailsInteractor.writeSettingToDevice(position, data);
        }
    }

    @Override
    public void onBooleanSettingChanged(boolean isChecked, final int position) {

        // The location and monitoring switches are not written from isChecked. They store the
        // inverse of the item's current value under "value" and also pass the positions of the
        // related interval and shake-to-connect items. A null or non-Boolean value makes these
        // casts throw.
        final DeviceDetail deviceDetail = deviceDetailsInteractor.getDeviceDetail(position);
        switch (deviceDetail.getDetailsIndex()) {

            case ESTIMOTE_LOCATION_ENABLED: {

                final Intent intent = new Intent();
                intent.putExtra("value", !((Boolean) deviceDetail.getValue()));
                deviceDetailsInteractor.writeLocationPowerToDevice(position,
                        deviceDetailsInteractor.getDeviceDetailPosition(DetailsIndex.ESTIMOTE_MONITORING_ENABLED),
                        deviceDetailsInteractor.getDeviceDetailPosition(DetailsIndex.ESTIMOTE_MONITORING_INTERVAL),
                        deviceDetailsInteractor.getDeviceDetailPosition(DetailsIndex.ESTIMOTE_LOCATION_INTERVAL),
                        deviceDetailsInteractor.getDeviceDetailPosition(DetailsIndex.SHAKE_TO_CONNECT),
                        intent,
                        ((Boolean) deviceDetail.getValue()) ? -4 : 4);
                break;
            }
            case ESTIMOTE_MONITORING_ENABLED: {

                final Intent intent = new Intent();
                intent.putExtra("value", !((Boolean) deviceDetail.getValue()));
                deviceDetailsInteractor.writeEstimoteMonitoringEnabledToDevice(position,
                        deviceDetailsInteractor.getDeviceDetailPosition(DetailsIndex.ESTIMOTE_LOCATION_ENABLED),
                        deviceDetailsInteractor.getDeviceDetailPosition(DetailsIndex.ESTIMOTE_MONITORING_INTERVAL),
                        deviceDetailsInteractor.getDeviceDetailPosition(DetailsIndex.ESTIMOTE_LOCATION_INTERVAL),
                        deviceDetailsInteractor.getDeviceDetailPosition(DetailsIndex.SHAKE_TO_CONNECT),
                        intent);
                break;
            }
            default: {
                // Other toggles write the checked state as received.
                deviceDetailsInteractor.writeBooleanSetting(isChecked, position);
                break;
            }
        }
    }

    @Override
    public void triggerConnectingWithDevice() {
        if (deviceDetailsInteractor != null) {
            deviceDetailsInteractor.connectToDevice();
        }
    }

    @Override
    public void triggerDisconnectingWithDevice() {
        if (deviceDetailsInteractor != null) {
            deviceDetailsInteractor.disconnectFromDevice();
        }
    }


    private void setupOnSettingsStateListener() {
        this.onSettingsStateListener = new NewDeviceDetailsInteractor.OnSettingsStateListener() {
            @Override
            public void onSettingsListUpdated(List<DeviceDetail> items) {
                // A full list update replaces the view's list. The single-item callbacks below
                // change one row or report an error for it.
                List<DeviceDetailsModel> models = DeviceDetailsMapper.transformToModelList(items);
                deviceDetailsView.updateSettingList(models);
            }

            @Override
            public void onSettingUpdated(DeviceDetail item) {
                DeviceDetailsModel model = DeviceDetailsMapper.transformToModel(item);
                deviceDetailsView.updateSetting(model);
            }

            @Override
            public void onSettingOperationError(DeviceDetail item, String message) {
                DeviceDetailsModel model = DeviceDetailsMapper.transformToModel(item);
                deviceDetailsView.onSettingErrorOccured(model, message);
            }
        };
    }

    private void setupDeviceConnection(final ConfigurableDevice configurableDevice, final boolean wifiState) {
        this.deviceConnectionProvider.connectToService(new DeviceConnectionProvider.ConnectionProviderCallback() {
            @Override
            public void onConnectedToService() {
                // The connection is taken for the device only after binding, so the interactor
                // wraps a connection that exists.
                deviceConnection = deviceConnectionProvider.getConnection(configurableDevice);
                deviceDetailsInteractor = new NewDeviceDetailsInteractor(deviceConnection, configurableDevice, onSettingsStateListener, wifiState, (Context) deviceDetailsView);
            }
        });
    }

    @Override
    public void triggerDisconnectingWithGpio() {

        String appVersion = configurableDevice.appVersion;

        // Each path ends by disconnecting through the interactor and then telling the view to
        // finish. The only difference is whether the GPIO write comes first.
        if (deviceConnection != null && deviceConnection.isConnected()) {

            // Without a known app version the firmware check is skipped, and the device
            // disconnects at once.
            if (appVersion == null || appVersion.isEmpty()) {
                triggerDisconnectingWithDevice();
                deviceDetailsView.finishDisconnecting();
                return;
            }

            DeviceFirmwareVersion version = new DeviceFirmwareVersion(appVersion);
            FirmwareSettingChecker checker = new FirmwareSettingChecker(version);
            // Example: with appVersion "4.3.1" the interrupt is cleared first. With "4.6.0", which
            // the checker places above 4.5.0, the device disconnects immediately.
            if (checker.isVersionGreaterOrEqualThan(new DeviceFirmwareVersion(4, 2, 0)) &&
                    checker.isVersionLessOrEqualThan(new DeviceFirmwareVersion(4, 5, 0))) {

                // Both callbacks finish the disconnect, so a failed write still lets the screen
                // close.
                deviceConnection.settings.gpio.interrupt().set(false, new SettingCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean value) {
                        triggerDisconnectingWithDevice();
                        deviceDetailsView.finishDisconnecting();
                    }

                    @Override
                    public void onFailure(DeviceConnectionException e) {
                        triggerDisconnectingWithDevice();
                        deviceDetailsView.finishDisconnecting();
                    }
                });
            } else {
                triggerDisconnectingWithDevice();
                deviceDetailsView.finishDisconnecting();
            }
        } else {
            triggerDisconnectingWithDevice();
            deviceDetailsView.finishDisconnecting();
        }
    }

}
