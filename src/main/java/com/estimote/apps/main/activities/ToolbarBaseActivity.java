/*
 * Wraps a subclass layout in a shared toolbar frame. setContentView(int) inflates the frame, nests
 * the subclass layout inside it, makes the frame's toolbar the action bar and then binds
 * ButterKnife. The icon and button helpers therefore work only after setContentView has run.
 */
package com.estimote.apps.main.activities;

import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.estimote.apps.main.R;

/**
 * Base of the screens with the app's toolbar: the screen's layout is shown below a toolbar that
 * holds the title, the up arrow, the login and options icons and a text button on the right.
 * The screen's ButterKnife views are bound once its layout is set.
 */
public abstract class ToolbarBaseActivity extends BaseActivity {

  private ImageView loginIcon;
  private ImageView optionsIcon;
  private TextView rightButton;

  /**
   * Only the resource-id variant is overridden; a subclass that calls setContentView with a View
   * skips the frame and leaves the toolbar fields null.
   */
  @Override public void setContentView(@LayoutRes int layoutResID) {
    super.setContentView(R.layout.activity_toolbar_base);
    ViewGroup content = findViewById(R.id.toolbar_base_content);
    getLayoutInflater().inflate(layoutResID, content, true);
    Toolbar toolbar = findViewById(R.id.toolbar_base);
    loginIcon = findViewById(R.id.toolbar_base_login_icon);
    optionsIcon = findViewById(R.id.toolbar_base_options_icon);
    rightButton = findViewById(R.id.toolbar_base_right_button);
    // The toolbar must be the action bar before enableUpArrow, which calls getSupportActionBar.
    setSupportActionBar(toolbar);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        onBackPressed();
      }
    });
    enableUpArrow(true);
    // Binding last lets ButterKnife find views in both the frame and the subclass layout.
    ButterKnife.bind(this);
  }

  protected void enableUpArrow(boolean enabled) {
    getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
  }

  protected void enableLoginIcon(@DrawableRes int drawableId, View.OnClickListener listener) {
    showIcon(loginIcon, drawableId, listener);
  }

  /**
   * GONE rather than INVISIBLE, so the hidden icon takes up no space in the layout.
   */
  protected void disableLoginIcon() {
    loginIcon.setVisibility(View.GONE);
  }

  protected void setLoginButtonDrawableId(@DrawableRes int drawableId) {
    loginIcon.setImageResource(drawableId);
  }

  protected void enableOptionsIcon(@DrawableRes int drawableId, View.OnClickListener listener) {
    showIcon(optionsIcon, drawableId, listener);
  }

  protected void disableOptionsIcon() {
    optionsIcon.setVisibility(View.GONE);
  }

  protected void enableRightButton(String text, View.OnClickListener listener) {
    rightButton.setText(text);
    rightButton.setOnClickListener(listener);
    rightButton.setVisibility(View.VISIBLE);
  }

  /**
   * The listener replaces any earlier one, since a view holds a single click listener.
   */
  private void showIcon(ImageView icon, @DrawableRes int drawableId, View.OnClickListener listener) {
    icon.setImageResource(drawableId);
    icon.setOnClickListener(listener);
    icon.setVisibility(View.VISIBLE);
  }
}
