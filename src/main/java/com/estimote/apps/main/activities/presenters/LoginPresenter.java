package com.estimote.apps.main.activities.presenters;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.estimote.apps.main.EstimoteAppLogger;
import com.estimote.apps.main.EstimoteApplication;
import com.estimote.apps.main.R;
import com.estimote.apps.main.activities.LoginActivity;
import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.User;
import com.estimote.coresdk.common.exception.EstimoteCloudException;

/**
 * Logs the user in to the cloud account, opens the sign-up page and asks the cloud to send a
 * password reset mail. Cloud callbacks arrive on the main thread.
 */
public class LoginPresenter {

  public enum State {NORMAL, LOADING, ERROR, SUCCESS}

  private final LoginActivity activity;

  public LoginPresenter(LoginActivity activity) {
    this.activity = activity;
  }

  /**
   * On success the application records the user and the screen closes with RESULT_OK. On failure
   * the fields turn red and the forgot-password button is offered.
   */
  public void logInUser(String email, String password) {
    activity.setState(State.LOADING);
    InternalEstimoteCloud.getInstance().login(email, password, new CloudCallback<User>() {
      @Override
      public void success(User user) {
        EstimoteAppLogger.i("LoginPresenter: user logged in.");
        ((EstimoteApplication) activity.getApplication()).onUserLoggedIn(user);
        activity.setState(State.SUCCESS);
      }

      @Override
      public void failure(EstimoteCloudException e) {
        EstimoteAppLogger.e("LoginPresenter: login failed: " + e.getMessage());
        activity.setState(State.ERROR);
        activity.showForgotPassButton();
        Toast.makeText(activity, R.string.login_failed, Toast.LENGTH_LONG).show();
      }
    });
  }

  public void openSignUpPage() {
    Uri signUpUri = Uri.parse(activity.getString(R.string.login_sign_up_url));
    activity.startActivity(new Intent(Intent.ACTION_VIEW, signUpUri));
  }

  /**
   * Asks the cloud to mail a password reset link to the given address. The spinner runs until the
   * cloud answers; after a sent mail the button is hidden again.
   */
  public void remindPassword(String email) {
    if (email.trim().isEmpty()) {
      Toast.makeText(activity, R.string.login_enter_email_to_reset_password, Toast.LENGTH_LONG).show();
      return;
    }
    activity.enableForgotPassSpinner(true);
    User user = new User();
    user.email = email.trim();
    InternalEstimoteCloud.getInstance().remindPassword(user, new CloudCallback<Void>() {
      @Override
      public void success(Void data) {
        activity.hideForgotPassButton();
        Toast.makeText(activity, R.string.login_password_reset_sent, Toast.LENGTH_LONG).show();
      }

      @Override
      public void failure(EstimoteCloudException e) {
        EstimoteAppLogger.e("LoginPresenter: password reset failed: " + e.getMessage());
        activity.enableForgotPassSpinner(false);
        Toast.makeText(activity, R.string.login_password_reset_failed, Toast.LENGTH_LONG).show();
      }
    });
  }
}
