/*
 * Holds the display data for one detail row: title, numeric item type, a value that is either a
 * String or a boolean, an item state, an editable flag and an identity key. Equality and hashing
 * use only the identity key. Rows therefore compare by which detail they stand for, not by their
 * current title, value or state.
 */
package com.estimote.apps.main.details.model;

import com.estimote.apps.main.details.ItemState;

public class DeviceDetailsModel {

    private String title;
    private int detailItemType;
    /**
     * Declared as Object so one field can carry either a String or a boolean, supplied by the
     * matching constructor or by setValue.
     */
    private Object value;
    /**
     * No constructor sets this, so it stays null until setItemState is called.
     */
    private ItemState itemState;
    private boolean editable;
    /**
     * This is the identity key for equals and hashCode. The four-argument constructors leave it at
     * 0, so every model built that way compares equal to every other.
     */
    private int itemHashCode;

    public DeviceDetailsModel() {
    }

    public DeviceDetailsModel(String title, String value, int detailItemType, boolean editable) {
        this.detailItemType = detailItemType;
        this.title = title;
        this.value = value;
        this.editable = editable;
    }

    public DeviceDetailsModel(String title, boolean value, int detailItemType, boolean editable) {
        this.detailItemType = detailItemType;
        this.title = title;
        this.value = value;
        this.editable = editable;
    }

    public DeviceDetailsModel(String title, String value, int detailItemType, boolean editable, int hashCode) {
        this.detailItemType = detailItemType;
        this.title = title;
        this.value = value;
        this.editable = editable;
        this.itemHashCode = hashCode;
    }

    public DeviceDetailsModel(String title, boolean value, int detailItemType, boolean editable, int hashCode) {
        this.detailItemType = detailItemType;
        this.title = title;
        this.value = value;
        this.editable = editable;
        this.itemHashCode = hashCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDetailItemType() {
        return detailItemType;
    }

    public void setDetailItemType(int detailItemType) {
        this.detailItemType = detailItemType;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public ItemState getItemState() {
        return itemState;
    }

    public void setItemState(ItemState itemState) {
        this.itemState = itemState;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public int getItemHashCode() {
        return itemHashCode;
    }

    public void setItemHashCode(int itemHashCode) {
        this.itemHashCode = itemHashCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeviceDetailsModel that = (DeviceDetailsModel) o;

        // Only itemHashCode is compared: two models with different titles or values but the same
        // key are equal, which matches hashCode below.
        if (itemHashCode != that.itemHashCode) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return itemHashCode;
    }
}
