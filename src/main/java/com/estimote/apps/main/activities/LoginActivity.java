/*
 * Login screen whose LoginPresenter does the work and reports back through setState and the
 * forgot-password methods. Button taps, the keyboard's Go action and touches on the input fields
 * either pass input to the presenter or reset the error look. setState switches between normal,
 * loading, error and success, and success closes the screen with RESULT_OK. Button clickability
 * doubles as the loading flag that onTouch reads.
 */
package com.estimote.apps.main.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTouch;

import com.estimote.apps.main.R;
import com.estimote.apps.main.activities.presenters.LoginPresenter;

public class LoginActivity extends ToolbarBaseActivity {

  @BindView(R.id.login_edit_email)
  EditText editEmailAddress;

  @BindView(R.id.login_edit_password)
  EditText editPassword;

  @BindView(R.id.login_button_login)
  Button buttonLogIn;

  @BindView(R.id.login_button_signup)
  Button buttonSignUp;

  @BindView(R.id.login_button_forgot_pass_wrapper) FrameLayout buttonForgotPassWrapper;

  @BindView(R.id.login_progress_bar)
  ProgressBar loginProgressBar;

  @BindView(R.id.forgot_pass_progress_bar)
  ProgressBar forgotPassProgressBar;

  private LoginPresenter presenter;

  public static Intent createIntent(Context context) {
    return new Intent(context, LoginActivity.class);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);
    setTitle(R.string.title_activity_login);

    // The presenter gets this activity so it can call setState and the forgot-password methods.
    presenter = new LoginPresenter(this);
  }

  /**
   * NORMAL and ERROR re-enable the buttons and paint both fields grey or red; LOADING only
   * disables the buttons and leaves the field colours as they were; SUCCESS ends the screen.
   */
  public void setState(LoginPresenter.State state) {
    switch (state) {
      case NORMAL:
        enableButtons(true);
        editEmailAddress.setBackgroundResource(R.drawable.edit_text_gray);
        editPassword.setBackgroundResource(R.drawable.edit_text_gray);
        break;
      case LOADING:
        enableButtons(false);
        break;
      case ERROR:
        enableButtons(true);
        editEmailAddress.setBackgroundResource(R.drawable.edit_text_red);
        editPassword.setBackgroundResource(R.drawable.edit_text_red);
        break;
      case SUCCESS:
        setResult(Activity.RESULT_OK);
        finish();
        break;
    }
  }

  @OnClick({R.id.login_button_login, R.id.login_button_signup, R.id.login_button_forgot_pass})
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.login_button_login:
        // Field text is passed as typed, whether empty or not.
        presenter.logInUser(editEmailAddress.getText().toString(), editPassword.getText().toString());
        // Hides the keyboard once the request is started.
        hideSoftInputKeyboard();
        break;

      case R.id.login_button_signup:
        presenter.openSignUpPage();
        break;

      case R.id.login_button_forgot_pass:
        // Only the email field is sent for a password reminder.
        presenter.remindPassword(editEmailAddress.getText().toString());
        break;
    }
  }

  private void hideSoftInputKeyboard() {
    // Both fields share the application window, so hiding through the password field's token
    // closes the keyboard whichever field had focus.
    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(editPassword.getApplicationWindowToken(), 0);
  }

  /**
   * Showing or hiding the wrapper also turns its spinner off, so the button never reappears with a
   * spinner left running.
   */
  public void showForgotPassButton() {
    buttonForgotPassWrapper.setVisibility(View.VISIBLE);
    enableForgotPassSpinner(false);
  }

  public void hideForgotPassButton() {
    buttonForgotPassWrapper.setVisibility(View.GONE);
    enableForgotPassSpinner(false);
  }

  public void enableForgotPassSpinner(boolean enable) {
    forgotPassProgressBar.setVisibility(enable ? View.VISIBLE : View.GONE);
  }

  @OnEditorAction(R.id.login_edit_password)
  public boolean onEditorAction(int actionId) {
    // The Go key on the password field replays a tap on the login button, reaching the same click
    // handler.
    if (actionId == EditorInfo.IME_ACTION_GO) {
      buttonLogIn.performClick();
    }

    // Returning false lets the keyboard's default handling of the action continue.
    return false;
  }

  @OnTouch({R.id.login_edit_email, R.id.login_edit_password})
  public boolean onTouch() {
    // Touching either field clears the red error marking; while a login is loading the buttons
    // stay blocked.
    if (buttonLogIn.isClickable()) {
      setState(LoginPresenter.State.NORMAL);
    }

    // Returning false lets the field take focus and handle the touch as usual.
    return false;
  }

  /**
   * Disabled buttons are dimmed to half opacity, and the login spinner shows only while they are
   * disabled.
   */
  private void enableButtons(boolean enable) {
    buttonLogIn.setClickable(enable);
    buttonLogIn.setAlpha(enable ? 1.0f : 0.5f);
    buttonSignUp.setClickable(enable);
    buttonSignUp.setAlpha(enable ? 1.0f : 0.5f);
    buttonForgotPassWrapper.setClickable(enable);
    buttonForgotPassWrapper.setAlpha(enable ? 1.0f : 0.5f);

    loginProgressBar.setVisibility(enable ? View.GONE : View.VISIBLE);
  }
}
