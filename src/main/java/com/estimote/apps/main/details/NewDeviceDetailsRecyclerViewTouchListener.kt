/*
 * Turns raw touches on a RecyclerView into row callbacks. A GestureDetector is fed the events
 * passed to onInterceptTouchEvent: a completed tap leads to onClick there, and the detector's
 * long-press hook calls onLongClick. Both find the row under the touch point and pass its adapter
 * position.
 */
package com.estimote.apps.main.details

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.GestureDetector
import android.view.MotionEvent

class NewDeviceDetailsRecyclerViewTouchListener(var context: Context, var recycleView: RecyclerView, clickListener: NewDeviceDetailsRecyclerViewClickListener) : RecyclerView.OnItemTouchListener {
    var clickListener: NewDeviceDetailsRecyclerViewClickListener = clickListener
    private var gestureDetector: GestureDetector? = null

    init {
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onLongPress(e: MotionEvent) {
                val child = this@NewDeviceDetailsRecyclerViewTouchListener.recycleView.findChildViewUnder(e.x, e.y)
                if (child != null) {
                    // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) while rows
                    // are being updated.
                    this@NewDeviceDetailsRecyclerViewTouchListener.clickListener.onLongClick(child, this@NewDeviceDetailsRecyclerViewTouchListener.recycleView.getChildAdapterPosition(child))
                }
            }

            // Returning true makes the detector's onTouchEvent return true on the finger-up of a
            // tap, and that result triggers onClick below.
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                return true
            }
        })
    }
    override fun onTouchEvent(rv: RecyclerView?, e: MotionEvent?) {
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val child = rv.findChildViewUnder(e.x, e.y)
        // Because && short-circuits, the detector only sees events that land on a row.
        if (child != null && gestureDetector != null && gestureDetector!!.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child))

        }
        // Never intercepting keeps the rows' own touch handling working, and it means this
        // listener's onTouchEvent is never called.
        return false
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }
}
