/*
 * Shows a title-less screen with three buttons. Each button sets its own result code and finishes
 * the activity, and the companion supplies the launch intent and the codes.
 */
package com.estimote.apps.main.dialogs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Window
import android.widget.Button
import com.estimote.apps.main.R

class RateAppActivity : AppCompatActivity() {

  /**
   * Sets the result before finishing so that it reaches the launching activity.
   */
  private val finishWithResult: (Int, Intent) -> Unit = { result, intent ->
    setResult(result, intent)
    finish()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // This must run before setContentView, because window features can't be requested once content
    // has been added.
    supportRequestWindowFeature(Window.FEATURE_NO_TITLE)

    setContentView(R.layout.activity_rate_app)

    findViewById<Button>(R.id.rateNowButton).setOnClickListener {
      finishWithResult(RESULT_RATE_NOW, intent)
    }

    findViewById<Button>(R.id.remindLaterButton).setOnClickListener {
      finishWithResult(RESULT_REMIND_LATER, intent)
    }

    findViewById<Button>(R.id.dontAskAgainButton).setOnClickListener {
      finishWithResult(RESULT_DONT_REMIND_ME, intent)
    }
  }

  companion object {
    /**
     * Zero equals Activity.RESULT_CANCELED, so backing out without pressing a button reports the
     * same code as remind later.
     */
    val RESULT_REMIND_LATER = 0
    val RESULT_RATE_NOW = Activity.RESULT_OK
    val RESULT_DONT_REMIND_ME = 2

    val RATE_APP_DIALOG_RESULT_CODE = 1234

    fun createIntent(context: Context): Intent {
      return Intent(context, RateAppActivity::class.java)
    }
  }
}
