/*
 * Abstract intro screen for a mirror demo: a themed toolbar and status bar, an image, two
 * description texts and a fully styled start button. onCreate inflates the layout, binds the views
 * with ButterKnife and calls initialize. initialize takes every resource id, drawable and click
 * listener from the abstract getters. The up arrow does not just go back: it navigates to
 * DemoListActivity with the mirror container selected and finishes this screen.
 */
package com.estimote.apps.main.demos.mirror;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.estimote.apps.main.R;
import com.estimote.apps.main.activities.BaseActivity;
import com.estimote.apps.main.demos.common.domain.DemoContainer;
import com.estimote.apps.main.demos.common.presentation.DemoListActivity;

public abstract class DemoPreRequirementActivity extends BaseActivity {

    @BindView(R.id.navigation_toolbar) Toolbar navigationToolbar;
    @BindView(R.id.toolbar_title_text) TextView toolbarTitleText;
    @BindView(R.id.pre_req_demo_image) ImageView descriptionImage;
    @BindView(R.id.pre_req_main_desc) TextView primaryDescriptionText;
    @BindView(R.id.pre_req_secondary_desc) TextView secondaryDescriptionText;
    @BindView(R.id.pre_req_start_demo_button) Button startDemoButton;


    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_pre_requirement);
        ButterKnife.bind(this);
        ButterKnife.bind(navigationToolbar);
        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                Intent returnIntent = new Intent(this, DemoListActivity.class);
                // The extra holds the enum's ordinal, so reordering the DemoContainer constants
                // changes which container the list opens, and the receiver must read an int under
                // the same key.
                returnIntent.putExtra("demo_container", DemoContainer.MIRROR.ordinal());
                // Up navigation goes to the list activity described by this intent, and finish
                // then closes this screen.
                NavUtils.navigateUpTo(this, returnIntent);
                finish();
                return true;
        }
        // Items other than home also return true and are treated as handled.
        return true;
    }

    protected void initialize() {
        initializeToolbar();
        initializeStatusBar();

        // ContextCompat.getDrawable throws if getDemoImageRes does not name a drawable.
        descriptionImage.setImageDrawable(ContextCompat.getDrawable(this, getDemoImageRes()));
        primaryDescriptionText.setText(getDemoPrimaryDescriptionRes());
        secondaryDescriptionText.setText(getDemoSecondaryDescriptionRes());

        // The listener, label, icon, text color and background all come from subclass getters, and
        // each is read once here.
        startDemoButton.setOnClickListener(getButtonOnClickListener());
        startDemoButton.setText(getButtonDescription());
        // Only the left slot gets a drawable, sized to its intrinsic bounds; a null from
        // getButtonDrawableLeft leaves the button without an icon.
        startDemoButton.setCompoundDrawablesWithIntrinsicBounds(getButtonDrawableLeft(), null, null, null);
        startDemoButton.setTextColor(ContextCompat.getColor(this, getButtonTextColorRes()));
        startDemoButton.setBackground(ContextCompat.getDrawable(this, getButtonBackgroundRes()));
    }

    private void initializeToolbar() {
        navigationToolbar.setBackgroundColor(ContextCompat.getColor(this, getToolbarColorRes()));
        setSupportActionBar(navigationToolbar);

        toolbarTitleText.setText(getDemoTitleRes());
        // A missing font asset makes createFromAsset throw.
        toolbarTitleText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/BrandonText-Medium.otf"));
        toolbarTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
        }
    }

    private void initializeStatusBar() {
        // setStatusBarColor is available only from API 21, and it needs the background flag set
        // and translucent status cleared first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, getStatusBarColorRes()));
        }
    }

    @ColorRes public abstract int getToolbarColorRes();

    @ColorRes public abstract int getStatusBarColorRes();

    @StringRes public abstract int getDemoTitleRes();

    @DrawableRes public abstract int getDemoImageRes();

    @StringRes public abstract int getDemoPrimaryDescriptionRes();

    @StringRes public abstract int getDemoSecondaryDescriptionRes();

    public abstract View.OnClickListener getButtonOnClickListener();

    @StringRes public abstract int getButtonDescription();

    @ColorRes public abstract int getButtonTextColorRes();

    /**
     * Unlike the other getters, this returns a Drawable object rather than a resource id, and null
     * means no icon.
     */
    public abstract Drawable getButtonDrawableLeft();

    @DrawableRes public abstract int getButtonBackgroundRes();
}
