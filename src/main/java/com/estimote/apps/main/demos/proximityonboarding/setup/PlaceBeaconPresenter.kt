/*
 * Looks up a beacon's colour by device id and hands it to the attached view, if one is set when
 * the result arrives.
 */
package com.estimote.apps.main.demos.proximityonboarding.setup

import com.estimote.apps.main.demos.proximityonboarding.BasePresenter
import com.estimote.apps.main.domain.GetBeaconColorUseCase

class PlaceBeaconPresenter(private val getBeaconColorUseCase: GetBeaconColorUseCase) : BasePresenter<PlaceBeaconActivity>() {

    fun showBeaconColor(deviceId: String){
        getBeaconColorUseCase.getBeaconColor(deviceId)
                .subscribe({ view?.showBeaconColor(it) }, { /* lookup failed, no colour is shown */ })
    }
}
