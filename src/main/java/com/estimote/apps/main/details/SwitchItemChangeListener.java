package com.estimote.apps.main.details;

/**
 * Listener that used during work with Switch list item in Device Detail list
 */

public interface SwitchItemChangeListener {

    /**
     * isChecked is the new switch state and position is the item's index in the list.
     */
    void onItemSwitched(boolean isChecked, int position);
}
