/*
 * Abstract screen that asks for a name before a demo continues: a themed toolbar and status bar, a
 * description, a name field and a continue button. onCreate inflates the layout, binds the views
 * through ButterKnife and calls initialize. initialize routes both a button tap and the keyboard's
 * Done action into onButtonClick. That method rejects empty input by putting an error on the
 * field, and otherwise runs the subclass's getOnButtonOnClickAction, which can read the entered
 * text through getName.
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
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.estimote.apps.main.R;
import com.estimote.apps.main.activities.BaseActivity;

public abstract class DemoNameActivity extends BaseActivity {

    @BindView(R.id.demo_name_toolbar) Toolbar navigationToolbar;
    @BindView(R.id.toolbar_title_text) TextView toolbarTitleText;
    @BindView(R.id.name_main_desc) TextView primaryDescriptionText;
    @BindView(R.id.name_start_demo_button) Button startDemoButton;
    /**
     * This is bound in onCreate, and getName reads it, so getName fails if called before binding.
     */
    @BindView(R.id.name_edit_text) EditText nameEditText;


    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_name);
        ButterKnife.bind(this);
        ButterKnife.bind(navigationToolbar);
        initialize();
    }

    protected void initialize() {
        initializeToolbar();
        initializeStatusBar();

        primaryDescriptionText.setText(getPrimaryDescriptionRes());

        // A tap runs through the same empty-name check as the Done key.
        startDemoButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                onButtonClick();
            }});

        startDemoButton.setText(getString(R.string.continue_demo));
        nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView view, int id, KeyEvent key) {
                // Only IME_ACTION_DONE triggers the check, and other action ids do nothing.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    onButtonClick();
                }
                // Returning true for every action id marks the event as consumed, so the editor's
                // default handling for that action does not run.
                return true;
            }});
    }

    /* Runs the demo action only when a name has been entered. */
    private void onButtonClick() {
        // TextUtils.isEmpty is true only for null or zero length, so a name of spaces such as "  "
        // passes and reaches the action.
        if (TextUtils.isEmpty(nameEditText.getText())) {
            // The error is shown on the field, and the subclass action does not run.
            nameEditText.setError(getString(R.string.cannot_be_empty));
        } else {
            // This is reached only with non-empty text.
            getOnButtonOnClickAction();
        }
    }

    private void initializeToolbar() {
        navigationToolbar.setBackgroundColor(ContextCompat.getColor(this, getToolbarColorRes()));
        setSupportActionBar(navigationToolbar);

        toolbarTitleText.setText(getDemoTitleRes());
        // createFromAsset throws if the font asset cannot be found.
        toolbarTitleText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/BrandonText-Medium.otf"));
        toolbarTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            // The title is drawn by toolbarTitleText, so the framework title is turned off.
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
        }
    }

    private void initializeStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This only runs from API 21, and the background flag must be set and the translucent
            // flag cleared before setStatusBarColor has any effect.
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
        // Up acts as back, and all other items are also reported as handled.
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return true;
    }

    /**
     * Returns the raw, untrimmed text, which is empty until the user types.
     */
    public String getName() {
        return nameEditText.getText().toString();
    }

    /**
     * Only onButtonClick calls this, after confirming the name field is not empty.
     */
    public abstract void getOnButtonOnClickAction();

    @ColorRes
    public abstract int getToolbarColorRes();

    @ColorRes
    public abstract int getStatusBarColorRes();

    @StringRes
    public abstract int getDemoTitleRes();

    @StringRes
    public abstract int getPrimaryDescriptionRes();

}
