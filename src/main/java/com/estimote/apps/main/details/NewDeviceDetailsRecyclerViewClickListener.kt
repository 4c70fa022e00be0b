/*
 * Receives taps and long presses on a list row, with its adapter position.
 */
package com.estimote.apps.main.details

import android.view.View

interface NewDeviceDetailsRecyclerViewClickListener {
    fun onClick(view: View, position: Int)


    fun onLongClick(view: View, position: Int)
}
