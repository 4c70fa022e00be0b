/*
 * Models one row of a device-details list: a header, a separator, a setting read from or written
 * to a connected device, or a value supplied up front from the cloud. A value is turned into text
 * by its converter, and `itemState` tracks the row's loading status, often driven by
 * `adjustItemState` from the connection state. `readValue` and `writeValue` talk to the device
 * asynchronously and only forward results to a `StateListener`, so the caller must store a read
 * value with `setValue` itself. Equality and hashing use only the `DetailsIndex`, so two rows for
 * the same index count as one in sets and maps, whatever their values.
 */
package com.estimote.apps.main.details;

import com.estimote.apps.main.utils.Function;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.feature.settings.DeviceSetting;
import com.estimote.mgmtsdk.feature.settings.ReadableDeviceSetting;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;

public class DeviceDetail<T> {

    private final DetailsIndex detailsIndex;
    private final String name;
    /**
     * Not final, so `setSetting` can swap in a new setting after construction. It stays null for
     * headers, separators and cloud rows.
     */
    private ReadableDeviceSetting setting;
    private final DetailItemType detailItemType;
    private final Function<T, String> valueConverter;
    /**
     * Chosen by the constructor used: `NONE` for headers and separators, `DEVICE` when built from
     * a setting or with an item state, and `CLOUD` for value-only rows. It can be changed later
     * with `setDetailSource`.
     */
    private DetailSource detailSource;

    // Null for a static item.
    private T value;

    // Null unless set explicitly or adjusted to the connection state.
    private ItemState itemState;

    // Used only for settings with clickable UI items for starting activities with more complex logic.
    private final Class activityClass;

    /**
     * Header row: the index is `HEADER` and the name is null, so `getName` returns null rather
     * than "HEADER VIEW".
     */
    public DeviceDetail() {
        detailsIndex = DetailsIndex.HEADER;
        this.name = null;
        setting = null;
        this.detailItemType = DetailItemType.HEADER;
        valueConverter = null;
        activityClass = null;
        this.detailSource = DetailSource.NONE;
    }

    /**
     * Separator row: the item type is `SEPARATOR` whatever index is passed, while the name still
     * comes from that index's title.
     */
    public DeviceDetail(DetailsIndex detailsIndex) {
        this.detailsIndex = detailsIndex;
        this.name = detailsIndex.title;
        setting = null;
        this.detailItemType = DetailItemType.SEPARATOR;
        valueConverter = null;
        activityClass = null;
        this.detailSource = DetailSource.NONE;
    }

    /**
     * Device-backed row. `value` starts null, so `getStringValue` returns "" until a read result
     * is stored with `setValue`.
     */
    public DeviceDetail(DetailsIndex detailsIndex, ReadableDeviceSetting setting, DetailItemType detailItemType, Function<T, String> valueConverter) {
        this.detailsIndex = detailsIndex;
        this.name = detailsIndex.title;
        this.setting = setting;
        this.detailItemType = detailItemType;
        this.valueConverter = valueConverter;
        this.detailSource = DetailSource.DEVICE;
        this.activityClass = null;
    }

    /**
     * Device-sourced row with a preset value and state but no setting. `readValue` and
     * `writeValue` need a non-null setting, so they cannot be used on this row unless `setSetting`
     * is called first.
     */
    public DeviceDetail(DetailsIndex detailsIndex, T value, DetailItemType detailItemType, Function<T, String> valueConverter,
                        ItemState itemState) {
        this.detailsIndex = detailsIndex;
        this.name = detailsIndex.title;
        this.value = value;
        this.detailItemType = detailItemType;
        this.valueConverter = valueConverter;
        this.detailSource = DetailSource.DEVICE;
        this.activityClass = null;
        this.itemState = itemState;
    }

    /**
     * Settings with clickable UI items.
     */
    public DeviceDetail(DetailsIndex detailsIndex, ReadableDeviceSetting setting, DetailItemType detailItemType,
                        Function<T, String> valueConverter, Class activityClass) {
        this.detailsIndex = detailsIndex;
        this.name = detailsIndex.title;
        this.setting = setting;
        this.detailItemType = detailItemType;
        this.valueConverter = valueConverter;
        this.detailSource = DetailSource.DEVICE;
        this.activityClass = activityClass;
    }

    /**
     * Cloud row: the value is given directly and there is no setting, so it is shown but not read
     * from the device.
     */
    public DeviceDetail(DetailsIndex detailsIndex, T value, DetailItemType detailItemType, Function<T, String> valueConverter) {
        this.detailsIndex = detailsIndex;
        this.name = detailsIndex.title;
        this.setting = null;
        this.value = value;
        this.detailItemType = detailItemType;
        this.valueConverter = valueConverter;
        this.activityClass = null;
        this.detailSource = DetailSource.CLOUD;
    }

    /**
     * Cloud row whose UI item opens `activityClass` when clicked.
     */
    public DeviceDetail(DetailsIndex detailsIndex, T value, DetailItemType detailItemType, Function<T, String> valueConverter, Class activityClass) {
        this.detailsIndex = detailsIndex;
        this.name = detailsIndex.title;
        this.setting = null;
        this.value = value;
        this.detailItemType = detailItemType;
        this.valueConverter = valueConverter;
        this.activityClass = activityClass;
        this.detailSource = DetailSource.CLOUD;
    }

    /**
     * Asks the device for the setting's current value. The result only reaches the listener and is
     * not stored in `value`, and a failure passes just the exception's message.
     */
    public void readValue(final StateListener stateListener) {
        setting.get(new SettingCallback() {
            @Override
            public void onSuccess(Object o) {
                stateListener.onSettingRead(o);
            }

            @Override
            public void onFailure(DeviceConnectionException e) {
                stateListener.onSettingFailure(e.getMessage());
            }
        });
    }

    /**
     * The cast needs the setting to be a writable `DeviceSetting`, or it throws
     * `ClassCastException`. The `value` parameter shadows the field, so the stored value is left
     * as it was after a successful write.
     */
    public void writeValue(T value, final StateListener stateListener) {
        ((DeviceSetting) this.setting).set(value, new SettingCallback() {
            @Override
            public void onSuccess(Object o) {
                stateListener.onSettingWritten(o);
            }

            @Override
            public void onFailure(DeviceConnectionException e) {
                stateListener.onSettingFailure(e.getMessage());
            }
        });
    }

    public Class getActivityClass() {
        return activityClass;
    }

    public DetailSource getDetailSource() {
        return detailSource;
    }

    public void setDetailSource(DetailSource detailSource) {
        this.detailSource = detailSource;
    }

    public String getName() {
        return name;
    }

    public ReadableDeviceSetting getSetting() {
        return setting;
    }

    public DetailItemType getDetailItemType() {
        return detailItemType;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public ItemState getItemState() {
        return itemState;
    }

    public void setItemState(ItemState itemState) {
        this.itemState = itemState;
    }

    public Function<T, String> getValueConverter() {
        return valueConverter;
    }

    public void setSetting(ReadableDeviceSetting setting) {
        this.setting = setting;
    }

    public DetailsIndex getDetailsIndex() {
        return detailsIndex;
    }

    public interface StateListener {
         void onSettingRead(Object value);
         void onSettingWritten(Object value);
         /**
          * Receives the `DeviceConnectionException` message string from `readValue` or
          * `writeValue`, not the exception itself.
          */
         void onSettingFailure(Object value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Both objects must have the same runtime class, so a subclass instance never equals a
        // plain `DeviceDetail`.
        if (o == null || getClass() != o.getClass()) return false;
        DeviceDetail that = (DeviceDetail) o;
        // Only the index is compared. A `MAJOR` row with value 1 equals a `MAJOR` row with value
        // 2.
        if (detailsIndex != that.detailsIndex) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field `equals` compares, keeping the two consistent. A null index
        // hashes to 0.
        return detailsIndex != null ? detailsIndex.hashCode() : 0;
    }

    /**
     * Returns "" when either the converter or the value is null. For example, a device row not yet
     * read gives "" even though it has a converter.
     */
    public String getStringValue() {
        if (valueConverter != null && value != null) {
            return valueConverter.apply(value);
        } else {
            return "";
        }
    }

    @Override
    public String toString() {
        return "DeviceDetail{" +
                "name='" + name + '\'' +
                ", detailItemType=" + detailItemType +
                ", itemState=" + itemState +
                '}';
    }

    /**
     * Maps connection states to row states: `DISCONNECTED` becomes `DISCONNECTED`, `CONNECTING`
     * becomes `LOADING`, and `CONNECTED` becomes `READING`. Any other constant leaves `itemState`
     * unchanged. `WRITING`, `READY` and the other item states are never set here.
     */
    public void adjustItemState(ConnectionState connectionState) {
        switch (connectionState) {
            case DISCONNECTED:
                this.itemState = ItemState.DISCONNECTED;
                break;
            case CONNECTING:
                this.itemState = ItemState.LOADING;
                break;
            case CONNECTED:
                this.itemState = ItemState.READING;
                break;
        }
    }
}
