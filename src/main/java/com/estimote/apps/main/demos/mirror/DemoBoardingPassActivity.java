/*
 * Abstract screen that shows a boarding-pass style summary for a demo: a themed toolbar and status
 * bar, a description, the user name with a destination city and airport code, and a start button.
 * onCreate inflates the layout, binds the view fields through ButterKnife and then calls
 * initialize. initialize reads every value from abstract getters that a subclass supplies. Because
 * this all happens inside super.onCreate, those getters run before any subclass code that follows
 * super.onCreate, so they must not depend on state that code sets up.
 */
package com.estimote.apps.main.demos.mirror;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.estimote.apps.main.R;
import com.estimote.apps.main.activities.BaseActivity;

public abstract class DemoBoardingPassActivity extends BaseActivity {

    /**
     * ButterKnife.bind(this) in onCreate fills these view fields, and they stay null until that
     * call.
     */
    @BindView(R.id.demo_name_toolbar) Toolbar navigationToolbar;
    @BindView(R.id.toolbar_title_text) TextView toolbarTitleText;
    @BindView(R.id.name_main_desc) TextView primaryDescriptionText;
    @BindView(R.id.name_start_demo_button) Button startDemoButton;
    @BindView(R.id.user_name) TextView userNameTextView;
    @BindView(R.id.destination_city) TextView destinationCityTextView;
    @BindView(R.id.destination_airport_code) TextView destinationAirportTextView;


    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_boarding_pass);
        // This must come after setContentView because the lookups search the inflated layout, and
        // a required id that is missing makes the bind throw.
        ButterKnife.bind(this);
        ButterKnife.bind(navigationToolbar);
        // This runs only after binding because initialize writes to every bound view.
        initialize();
    }

    /**
     * This is protected so subclasses can extend the setup, but an override must call super or the
     * toolbar, status bar and texts are never filled.
     */
    protected void initialize() {
        initializeToolbar();
        initializeStatusBar();

        primaryDescriptionText.setText(getPrimaryDescriptionRes());

        startDemoButton.setOnClickListener(getButtonOnClickListener());
        startDemoButton.setText(getString(R.string.start_demo));

        // getUserName returns a plain String rather than a resource id, so it is set as is, and a
        // null leaves the view empty.
        userNameTextView.setText(getUserName());
        // The city and airport code are string resource ids resolved by getString, so an invalid
        // id throws Resources.NotFoundException.
        destinationCityTextView.setText(getString(getDestinationCityRes()));
        destinationAirportTextView.setText(getString(getDestinationAirportCodeRes()));

    }

    private void initializeToolbar() {
        navigationToolbar.setBackgroundColor(ContextCompat.getColor(this, getToolbarColorRes()));
        setSupportActionBar(navigationToolbar);

        toolbarTitleText.setText(getDemoTitleRes());
        // The font is loaded from the app assets, and createFromAsset throws if the file is
        // absent.
        toolbarTitleText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/BrandonText-Medium.otf"));
        toolbarTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            // The framework title is hidden because toolbarTitleText already shows it, which
            // avoids a second title.
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
        }
    }

    private void initializeStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from API 21, and it takes effect only when
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and FLAG_TRANSLUCENT_STATUS is clear, so
            // both flag changes must stay ahead of the color call.
            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, getStatusBarColorRes()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is the up arrow set in initializeToolbar, and it acts like back; every other item
        // also returns true, so all selections count as handled here.
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return true;
    }

    /**
     * initialize reads this listener once, so returning a different one later has no effect.
     */
    public abstract View.OnClickListener getButtonOnClickListener();

    @ColorRes
    public abstract int getToolbarColorRes();

    @ColorRes
    public abstract int getStatusBarColorRes();

    @StringRes
    public abstract int getDemoTitleRes();

    @StringRes
    public abstract int getPrimaryDescriptionRes();

    public abstract String getUserName();

    @StringRes
    public abstract int getDestinationCityRes();

    @StringRes
    public abstract int getDestinationAirportCodeRes();
}
