package com.estimote.apps.main.activities;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of the app's screens: an AppCompat activity whose views take the fonts set up with
 * Calligraphy in EstimoteApplication (the default font, or a view's fontPath).
 */
public abstract class BaseActivity extends AppCompatActivity {

  @Override protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
  }
}
