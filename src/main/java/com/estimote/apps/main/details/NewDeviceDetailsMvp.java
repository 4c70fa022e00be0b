package com.estimote.apps.main.details;

import android.content.Intent;

import com.estimote.apps.main.details.model.DeviceDetailsModel;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;

import java.util.List;

/**
 * Contract of the device details screen. The presenter drives the view only through View, and the
 * view reports user actions only through Presenter.
 */
public interface NewDeviceDetailsMvp {

    /**
     * {@link View} is the representation of the visible (for a user) part of the application.
     * <br> {@link View} is the layer that depends on the {@link Presenter}.
     */
    interface View {
        /**
         * Should launch the login screen.
         */
        void launchLoginActivity();

        /**
         * Should dismiss current Device Details screen.
         */
        void finishDisconnecting();

        /**
         * Runs a setting activity for the given setting.
         *
         * @param settingsActivityClass one of activities related to the setting types.
         * @param extra                 extra data.
         * @param position              the position of the setting in the list.
         * @param configurableDevice    {@link ConfigurableDevice} object from SDK.
         */
        void launchSettingActivity(Class settingsActivityClass, Object extra, int position, ConfigurableDevice configurableDevice);

        /**
         * Launch setting activity.
         *
         * @param settingsActivityClass the activity type.
         * @param extra                 extra data.
         * @param position              the setting item position in the list.
         * @param configurableDevice    {@link ConfigurableDevice} object.
         * @param isBoolean             additional boolean flag passed to the setting activity.
         */
        void launchSettingActivity(Class settingsActivityClass, Object extra,
                                   int position, ConfigurableDevice configurableDevice,
                                   boolean isBoolean);

        /**
         * Updates setting of one item in the list.
         *
         * @param deviceDetailsModel data for the updated item.
         */
        void updateSetting(DeviceDetailsModel deviceDetailsModel);

        /**
         * Updates the list of settings.
         *
         * @param deviceDetails list of setting for the updating.
         */
        void updateSettingList(List<DeviceDetailsModel> deviceDetails);

        /**
         * Show message that calling setting is not available.
         * @param message the message that should be shown.
         */
        void showSettingUnavailabilityMessage(String message);

        /**
         * Should copy the device identifiers into the clipboard.
         */
        void copyIdentifierToClipboard();

        /**
         * Should show the claim device dialog.
         */
        void showClaimDeviceDialog();

        /**
         * Should logout the current logged user.
         */
        void logoutUser();

        /**
         * Should be triggered if was an error during setting the value.
         * @param deviceDetailsModel {@link DeviceDetailsModel} model of the setting that failed.
         * @param errorMessage type of error.
         */
        void onSettingErrorOccured(DeviceDetailsModel deviceDetailsModel, String errorMessage);
    }

    /**
     * {@link Presenter} is responsible for the connection between {@link View} and {@link DeviceDetailsModel}.
     */
    interface Presenter {
        /**
         * Called when a switch item changes. checked is the new switch state and position is the
         * item's index in the DeviceDetail list.
         */
        void onBooleanSettingChanged(boolean checked, int position);

        /**
         * Should provide presenter the information about a setting change.
         * @param position flag that provide information about {@link DeviceDetail} list position.
         * @param data {@link Intent} that contains information about cause and result of trigger action.
         */
        void onSettingChanged(int position, Intent data);

        /**
         * Should provide presenter the information about item that was clicked.
         * @param position flag that provide information about {@link DeviceDetail} list position.
         * @param itemState current item state {@link ItemState}.
         */
        void onTextViewItemClicked(int position, ItemState itemState);

        /**
         * Should provide presenter the information about item that was clicked.
         * @param position flag that provide information about {@link DeviceDetail} list position.
         * @param state current item state {@link ItemState}.
         */
        void onIdentifierItemClicked(int position, ItemState state);

        /**
         * Should provide presenter the information about header item that was clicked.
         * @param itemState current item state {@link ItemState}.
         */
        void onHeaderViewItemClicked(ItemState itemState);

        /**
         * Should trigger action of disconnecting with device.
         */
        void triggerDisconnectingWithDevice();

        /**
         * Should trigger action of disconnecting with GPIO.
         */
        void triggerDisconnectingWithGpio();

        /**
         * Should trigger action of connecting with device.
         */
        void triggerConnectingWithDevice();

        /**
         * Should trigger action of destroying the current presenter.
         */
        void onDestroy();

    }

}
