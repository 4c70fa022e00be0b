package com.estimote.apps.main.demos.iot.gps

import android.os.Bundle
import android.support.v7.widget.Toolbar

import com.estimote.apps.main.R
import com.estimote.apps.main.activities.BaseActivity

/**
 * A demo screen of a toolbar, an image, a primary and a secondary text and one button
 * (R.layout.demo_with_one_button, ids demo_with_one_button_*). Subclasses fill the views in their
 * onCreate, after this one has set the layout and the toolbar.
 */
open class DemoWithOneButtonActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.demo_with_one_button)
        initToolbar()
    }

    /**
     * Makes demo_with_one_button_toolbar the action bar. Subclasses restyle it and set its title.
     */
    open fun initToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.demo_with_one_button_toolbar))
    }
}
