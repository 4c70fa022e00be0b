package com.estimote.apps.main.activities;

import android.content.Intent;
import android.view.View;

import com.estimote.apps.main.R;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;

/**
 * Login base activity.
 */
public abstract class LoginToolbarBaseActivity extends ToolbarBaseActivity {

  /**
   * Subclasses that start their own activities for result must not use 123, or this class handles
   * those results as login results.
   */
  private static final int REQUEST_LOGIN = 123;
  boolean isShown = false;

  @Override protected void onStart() {
    super.onStart();
    // Redraws the user icon on every start, because login state can change while another screen is
    // in front.
    enableLoginButton();
  }

  /**
   * Enable Login button.
   */
  protected void enableLoginButton() {
    enableLoginIcon(
        InternalEstimoteCloud.getInstance().isLoggedIn() ?
            R.drawable.ic_user_logged : R.drawable.ic_user_not_logged, new View.OnClickListener() {

          @Override public void onClick(View view) {
            toggleUserLogin();
          }
        });
  }

  /**
   * Enable see options button.
   */
  protected void enableOptionsButton() {
    enableOptionsIcon(R.drawable.options_icon, new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              toggleSearchBar();
          }
      });
  }

  /**
   * Results from other requests, and login results other than OK or CANCELED, go to super.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
      onLoggedIn();
      setLoginButtonDrawableId(R.drawable.ic_user_logged);
    } else if (requestCode == REQUEST_LOGIN && resultCode == RESULT_CANCELED) {
      onLoginCanceled();
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Log into or out of Estimote cloud account.
   */
  private void toggleUserLogin() {
    if (InternalEstimoteCloud.getInstance().isLoggedIn()) {
      logout();
    } else {
      login();
    }
  }

  /**
   * Show or hide search bar on see options click.
   */
  private void toggleSearchBar() {
    // isShown is a plain field, so after the activity is recreated it starts at false regardless
    // of what is on screen.
    if (isShown) {
      onHideSearchBar();
      isShown = false;
    } else {
      onShowSearchBar();
      isShown = true;
    }

  }

  /**
   * Method that does logging through Estimote Cloud login UI.
   */
  public void login() {
    startActivityForResult(LoginActivity.createIntent(this), REQUEST_LOGIN);
  }

  /**
   * Method for logging out from Estimote Cloud.
   */
  public void logout() {
    // The cloud session is cleared before the icon changes and before the onLoggedOut hook runs,
    // so the hook sees a logged-out state.
    InternalEstimoteCloud.getInstance().logout();
    setLoginButtonDrawableId(R.drawable.ic_user_not_logged);

    onLoggedOut();
  }

  protected void onLoggedIn() {
    // noop, override in subclasses
  }

  protected void onLoggedOut() {
    // noop, override in subclasses
  }

  protected void onLoginCanceled() {
    // noop, override in subclasses
  }

  protected void onShowSearchBar() {

  }

  protected void onHideSearchBar() {

  }

  protected  boolean getSearchBarForRadarState() {
    return isShown;
  }
}
