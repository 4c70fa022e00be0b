/*
 * Holds a nullable activity reference, set by onViewCreated and cleared by onViewDestroyed, so
 * subclasses must null-check view.
 */
package com.estimote.apps.main.demos.proximityonboarding

import com.estimote.apps.main.activities.BaseActivity

open class BasePresenter<ACTIVITY : BaseActivity> {

    var view: ACTIVITY? = null

    open fun onViewCreated(view: ACTIVITY) {
        this.view = view
    }

    open fun onViewDestroyed() {
        this.view = null
    }
}
