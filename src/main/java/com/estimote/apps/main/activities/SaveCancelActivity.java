/*
 * Gives done/cancel screens a shared toolbar: subclasses supply the layout, the toolbar text and
 * the done action, and onCreate inflates the layout, binds the toolbar views and wires the done
 * and cancel buttons to onDone and onCancel.
 */
package com.estimote.apps.main.activities;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.estimote.apps.main.R;

/**
 * Base activity for done/cancel screens.
 */
public abstract class SaveCancelActivity extends BaseActivity {

  @BindView(R.id.toolbar_title) TextView toolbarTitle;
  @BindView(R.id.toolbar_action_done) LinearLayout actionDoneButton;
  @BindView(R.id.toolbar_action_cancel) ImageView actionCancelButton;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The subclass layout must be set before binding, so that the toolbar ids are found in it.
    setContentView(getLayoutResId());
    ButterKnife.bind(this);

    if (toolbarTitle != null) {
      // The string from getDoneLabel becomes the toolbar title.
      toolbarTitle.setText(getDoneLabel());
    }
    if (actionDoneButton != null) {
      actionDoneButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          onDone();
        }
      });
      // Wired only inside the done-button check, so a layout that has the done button is expected
      // to have the cancel button too.
      actionCancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          onCancel();
        }
      });
    }
  }

  /**
   * By default cancelling just closes the screen; subclasses may override it to do more.
   */
  protected void onCancel() {
    finish();
  }

  @StringRes protected abstract int getDoneLabel();

  protected abstract void onDone();

  @LayoutRes protected abstract int getLayoutResId();
}
