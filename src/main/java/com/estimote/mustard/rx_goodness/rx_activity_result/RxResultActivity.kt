/*
 * Launches a wrapped Intent for a result and publishes the outcome to an injected BehaviorSubject.
 * getIntent packs the target Intent, the request code and the options into extras. onCreate
 * unpacks them and starts the target once. onActivityResult pushes the request code, result code
 * and data to the subject and then closes this activity. Dagger.injectInto must run before any
 * result arrives, because subject is a lateinit field.
 */
package com.estimote.mustard.rx_goodness.rx_activity_result

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.estimote.mustard.rx_goodness.rx_activity_result.dagger.Dagger
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject

class RxResultActivity : Activity() {

    @Inject
    lateinit var subject: BehaviorSubject<RxActivityResult.Result>

    companion object {

        private val srcRequestCodeKey = "SRC_REQUEST_CODE"
        private val srcIntentKey = "SRC_INTENT"
        private val srcOptionsKey = "SRC_OPTIONS"

        fun getIntent(context: Context,
                      srcIntent: Intent,
                      requestCode: Int,
                      options: Bundle): Intent {
            // NEW_TASK lets callers start this activity from a Context that is not an Activity,
            // such as the application context.
            return Intent(context, RxResultActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(srcRequestCodeKey, requestCode)
                    .putExtra(srcIntentKey, srcIntent)
                    .putExtra(srcOptionsKey, options)
        }

        fun getSrcIntent(wrappedIntent: Intent): Intent? {
            return wrappedIntent.getParcelableExtra(srcIntentKey)
        }

        fun getSrcRequestCode(wrappedIntent: Intent): Int {
            // Returns -1 when the extra is missing.
            return wrappedIntent.getIntExtra(srcRequestCodeKey, -1)
        }

        fun getSrcOptions(wrappedIntent: Intent): Bundle? {
            return wrappedIntent.getBundleExtra(srcOptionsKey)
        }
    }

    /**
     * startActivityForResult with an options Bundle is available only from Jelly Bean onward.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Dagger.injectInto(this)

        val srcIntent = RxResultActivity.getSrcIntent(intent)
        val srcRequestCode = RxResultActivity.getSrcRequestCode(intent)

        // A non-null saved state means the activity was recreated, so the target was already
        // launched and is not started again.
        if (savedInstanceState == null) {
            startActivityForResult(
                    srcIntent,
                    srcRequestCode,
                    RxResultActivity.getSrcOptions(intent))
        }
    }

    override fun onActivityResult(requestCode: Int,
                                  resultCode: Int,
                                  data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        subject.onNext(RxActivityResult.Result(
                requestCode,
                resultCode,
                data))

        finish()
    }
}
