/*
 * Declares the contract between the mirror details screen and its presenter. The View side renders
 * setting lists, connection state and sync outcomes, and launches other activities. The Presenter
 * side receives connect, reconnect, click and destroy calls.
 */
package com.estimote.apps.main.details;

import android.content.Context;

import com.estimote.apps.main.details.model.DeviceDetailsModel;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.sdk.mirror.core.cloud.model.MetaData;

import java.util.List;

public interface MirrorDetailsMvp {

    interface View {
        Context getContext();

        void updateSettingList(List<DeviceDetailsModel> deviceSettings);

        void launchLoginActivity();

        void setConnectionStatus(ItemState state);

        void launchSettingActivity(Class settingActivity, Object object, int settingType, ConfigurableDevice device);

        void updateSettingListPosition(Object value, int settingType);

        void onSsidPasswordFailure();

        void onSyncCompleted();

        void updateSettingsList(MetaData metaData);

        void onSyncFailure();

        void onSyncFailureAndExit();

        DeviceDetailsModel getDeviceDetailsModel(int itemPosition);

        void showSettingUnavailabilityMessage(String message);

        void copyIdentifierToClipboard();
    }

    /**
     * Each click callback receives the clicked row's ItemState, and all but the header callback
     * also receive its setting type. onDestroy takes no arguments and is the presenter's teardown
     * entry.
     */
    interface Presenter {

        void connectToDevice();

        void reconnectToDevice();

        void onHeaderViewItemClicked(ItemState itemState);

        void onTextViewItemClicked(int settingType, ItemState itemState);

        void onSwitchViewItemClicked(int settingType, ItemState itemState);

        void onIdentifierItemClicked(int settingType, ItemState itemState);

        void onDestroy();
    }
}
