/*
 * Launches an activity through RxResultActivity and returns an Observable of its result, using a
 * fresh subject from Dagger for each call.
 */
package com.estimote.mustard.rx_goodness.rx_activity_result

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.estimote.mustard.rx_goodness.rx_activity_result.dagger.Dagger
import io.reactivex.Observable

/**
 * Starts an activity through RxResultActivity and emits the result that comes back for it.
 */
class RxActivityResult(private val activity: Activity) {

    class Result(val requestCode: Int, val resultCode: Int, val data: Intent?)

    fun startActivityForResult(intent: Intent, requestCode: Int): Observable<Result> {
        /**
         * Created before the launch so that Dagger.injectInto can hand it to RxResultActivity; as
         * a BehaviorSubject, it replays a result that arrives before anyone subscribes.
         */
        val results = Dagger.newResultSubject()
        activity.startActivity(RxResultActivity.getIntent(activity, intent, requestCode, Bundle()))
        /**
         * Only a result with the matching request code passes, and take(1) completes the stream
         * after it.
         */
        return results.filter { it.requestCode == requestCode }.take(1)
    }
}
