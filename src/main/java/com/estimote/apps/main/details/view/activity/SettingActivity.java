/*
 * Base for screens that edit a single Serializable value. onCreate takes the starting value from
 * the "value" extra, when one exists. Subclasses update changedValue, and onDone returns it in a
 * "value" extra with RESULT_OK and then closes the screen.
 */
package com.estimote.apps.main.details.view.activity;

import android.content.Intent;
import android.os.Bundle;

import com.estimote.apps.main.activities.SaveCancelActivity;

import java.io.Serializable;

public abstract class SettingActivity<T extends Serializable> extends SaveCancelActivity {

  /**
   * Result intent, created in onCreate and filled in by onDone.
   */
  Intent changedValueData;
  /**
   * Value being edited; it stays null when the launching intent had no "value" extra.
   */
  T changedValue;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    changedValueData = new Intent();

    // Both checks are needed: the intent may carry no extras at all, or extras without a "value"
    // entry.
    if (getIntent().getExtras() != null && getIntent().getExtras().getSerializable("value") != null) {
      changedValue = (T) getIntent().getSerializableExtra("value");
    }
  }

  /**
   * Subclasses turn the done button on or off, for example while the edited value is not
   * acceptable.
   */
  protected abstract void setDoneButtonEnabled(boolean enabled);

  @Override
  protected void onDone() {
    // The result uses the same "value" key as the input, so callers read back the edited value the
    // same way they passed it in.
    changedValueData.putExtra("value", changedValue);
    // The caller treats RESULT_OK as a saved change.
    setResult(RESULT_OK, changedValueData);
    finish();
  }

  @Override
  protected int getDoneLabel() {
    return 0;
  }

  @Override
  protected int getLayoutResId() {
    return 0;
  }
}
