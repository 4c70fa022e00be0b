package com.estimote.apps.main.customviews

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.estimote.apps.main.R

class TagView(
        ctx: Context
) : LinearLayout(ctx) {

    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * Inflated with no parent, so this view is not a child of the TagView itself; callers must add
     * view to a container.
     */
    private val tagBeaconView: View = inflater.inflate(R.layout.tag_view, null)
    private val nameTextView: TextView = tagBeaconView.findViewById(R.id.tag_name) as TextView
    private val nameContainer: LinearLayout = tagBeaconView.findViewById(R.id.tag_name_container) as LinearLayout

    val view: View
        get() = tagBeaconView

    fun setName(name: String) {
        nameTextView.text = name
    }

    fun getName() = nameTextView.text

}
