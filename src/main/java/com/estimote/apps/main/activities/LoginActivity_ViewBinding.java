/*
 * Connects LoginActivity's fields and handlers to the views of its layout. The constructor looks
 * up each view by resource id under a root view, casts it into the matching activity field and
 * attaches listeners that forward clicks, touches and editor actions to the activity's onClick,
 * onTouch and onEditorAction. Every view that gets a listener is also kept in a private field so
 * unbind can detach those listeners later. unbind nulls the activity's view fields and the
 * listeners, and may run only once per binding.
 */
package com.estimote.apps.main.activities;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.estimote.apps.main.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View view2131296629;

  private View view2131296631;

  private View view2131296627;

  private View view2131296632;

  private View view2131296633;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the search root, so the activity must already have its
    // content view set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description only appears in the exception thrown when the id is missing from the
    // layout; a missing required view stops binding entirely.
    view = Utils.findRequiredView(source, R.id.login_button_login, "field 'buttonLogIn' and method 'onClick'");
    target.buttonLogIn = Utils.castView(view, R.id.login_button_login, "field 'buttonLogIn'", Button.class);
    view2131296629 = view;
    // A second tap that arrives before the main thread has processed the first is dropped by the
    // debouncing listener, so a double tap on log in reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_button_signup, "field 'buttonSignUp' and method 'onClick'");
    target.buttonSignUp = Utils.castView(view, R.id.login_button_signup, "field 'buttonSignUp'", Button.class);
    view2131296631 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.buttonForgotPassWrapper = Utils.findRequiredViewAsType(source, R.id.login_button_forgot_pass_wrapper, "field 'buttonForgotPassWrapper'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.login_edit_email, "field 'editEmailAddress' and method 'onTouch'");
    target.editEmailAddress = Utils.castView(view, R.id.login_edit_email, "field 'editEmailAddress'", EditText.class);
    view2131296632 = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // The boolean from the activity's onTouch is returned as is; true consumes the event, so
        // the field itself would not see that touch.
        return target.onTouch();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_edit_password, "field 'editPassword', method 'onEditorAction', and method 'onTouch'");
    target.editPassword = Utils.castView(view, R.id.login_edit_password, "field 'editPassword'", EditText.class);
    view2131296633 = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only actionId is passed on; the text view and key event are dropped, and a true result
        // marks the editor action as handled.
        return target.onEditorAction(actionId);
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch();
      }
    });
    target.loginProgressBar = Utils.findRequiredViewAsType(source, R.id.login_progress_bar, "field 'loginProgressBar'", ProgressBar.class);
    target.forgotPassProgressBar = Utils.findRequiredViewAsType(source, R.id.forgot_pass_progress_bar, "field 'forgotPassProgressBar'", ProgressBar.class);
    // This button has no activity field; its view is kept only so unbind can clear the click
    // listener.
    view = Utils.findRequiredView(source, R.id.login_button_forgot_pass, "method 'onClick'");
    view2131296627 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind finds target already null and throws rather than running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonLogIn = null;
    target.buttonSignUp = null;
    target.buttonForgotPassWrapper = null;
    target.editEmailAddress = null;
    target.editPassword = null;
    target.loginProgressBar = null;
    target.forgotPassProgressBar = null;

    view2131296629.setOnClickListener(null);
    view2131296629 = null;
    view2131296631.setOnClickListener(null);
    view2131296631 = null;
    view2131296632.setOnTouchListener(null);
    view2131296632 = null;
    ((TextView) view2131296633).setOnEditorActionListener(null);
    view2131296633.setOnTouchListener(null);
    view2131296633 = null;
    view2131296627.setOnClickListener(null);
    view2131296627 = null;
  }
}
