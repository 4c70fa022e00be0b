/*
 * Turns DeviceDetail entries into DeviceDetailsModel display objects, either one at a time or as a
 * whole list kept in input order. Each model copies the name, the numeric item type and a value.
 * It also gets an editable flag and an identity key from the details index hash. Its item state is
 * chosen from the detail's source.
 */
package com.estimote.apps.main.details.mapper;

import com.estimote.apps.main.details.DetailItemType;
import com.estimote.apps.main.details.DetailSource;
import com.estimote.apps.main.details.DeviceDetail;
import com.estimote.apps.main.details.ItemState;
import com.estimote.apps.main.details.model.DeviceDetailsModel;

import java.util.ArrayList;
import java.util.List;

public class DeviceDetailsMapper {

    public static DeviceDetailsModel transformToModel(DeviceDetail deviceDetail) {
        DeviceDetailsModel deviceDetailsModel = new DeviceDetailsModel();
        deviceDetailsModel.setTitle(deviceDetail.getName());
        deviceDetailsModel.setDetailItemType(deviceDetail.getDetailItemType().getItemTypeNumber());
        // Switch rows keep the raw value, so the model holds the switch's own object; every other
        // item type stores the string form.
        Object deviceDetailValue = deviceDetail.getDetailItemType() == DetailItemType.SWITCH ? deviceDetail.getValue() : deviceDetail.getStringValue();
        deviceDetailsModel.setValue(deviceDetailValue);
        // A row is editable when an activity class is attached or when it is a switch; all other
        // rows are read-only.
        deviceDetailsModel.setEditable(deviceDetail.getActivityClass() != null || deviceDetail.getDetailItemType() == DetailItemType.SWITCH);
        // DeviceDetailsModel bases equals and hashCode only on this value, so two details with
        // equal index hashes count as the same item.
        deviceDetailsModel.setItemHashCode(deviceDetail.getDetailsIndex().hashCode());

        // A source other than DEVICE, CLOUD or NONE matches no branch, so the model's item state
        // stays null.
        if (deviceDetail.getDetailSource().equals(DetailSource.DEVICE)) {
            deviceDetailsModel.setItemState(deviceDetail.getItemState());
        } else if (deviceDetail.getDetailSource().equals(DetailSource.CLOUD)) {
            // Cloud values are already known, so pending states are shown as ready
            if (deviceDetail.getItemState().equals(ItemState.LOADING) || deviceDetail.getItemState().equals(ItemState.READING)) {
                deviceDetailsModel.setItemState(ItemState.READY);
            } else {
                deviceDetailsModel.setItemState(deviceDetail.getItemState());
            }
        } else if (deviceDetail.getDetailSource().equals(DetailSource.NONE)) {
            deviceDetailsModel.setItemState(deviceDetail.getItemState());
        }

        return deviceDetailsModel;

    }

    public static List<DeviceDetailsModel> transformToModelList(List<DeviceDetail> deviceDetails) {
        List<DeviceDetailsModel> deviceDetailsModels = new ArrayList<>();
        for (DeviceDetail item : deviceDetails) {
            deviceDetailsModels.add(transformToModel(item));
        }
        return deviceDetailsModels;
    }
}
