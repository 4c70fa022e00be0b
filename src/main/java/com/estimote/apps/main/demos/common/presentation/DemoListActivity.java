/*
 * Shows one group of demos, picked by a DemoContainer enum ordinal passed in the launching Intent,
 * as a clickable list under a collapsing app bar themed with that container's colours, texts and
 * background. onCreate binds the views and calls initialize, which resolves the container, fills
 * the RecyclerView, styles the toolbar and status bar, and sets up analytics and the Mirror
 * context manager. A scroll listener on the app bar fades a small toolbar title in or out as the
 * header collapses, with isToolbarTitleVisible tracking its state. Each resume that passes the
 * system requirements check starts an analytics timer and sets up a DefaultTemplateDisplayer; each
 * pause stops the timer.
 */
package com.estimote.apps.main.demos.common.presentation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.estimote.apps.main.EstimoteApplication;
import com.estimote.apps.main.R;
import com.estimote.apps.main.activities.BaseActivity;
import com.estimote.apps.main.demos.common.domain.Demo;
import com.estimote.apps.main.demos.common.domain.DemoContainer;
import com.estimote.apps.main.demos.common.presentation.adapter.DemoListAdapter;
import com.estimote.apps.main.demos.common.presentation.converter.DemoListConverter;
import com.estimote.apps.main.demos.common.presentation.listener.DemoListOnItemClickListener;
import com.estimote.apps.main.demos.mirror.displayer.DefaultTemplateDisplayer;
import com.estimote.apps.main.tracker.MixpanelTracker;
import com.estimote.apps.main.utils.RecyclerItemClickListener;
import com.estimote.coresdk.common.requirements.SystemRequirementsChecker;
import com.estimote.sdk.mirror.context.MirrorContextManager;

import java.util.List;

public class DemoListActivity extends BaseActivity {

    /**
     * Fade length in milliseconds for the toolbar title animations driven by scrolling.
     */
    private static final int ALPHA_ANIMATIONS_DURATION = 200;
    /**
     * Fraction of the app bar's scroll range that must be collapsed before the toolbar title fades
     * in.
     */
    private static final float PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR = 0.9f;

    @BindView(R.id.demo_list_recycler_list)
    RecyclerView demoListView;
    @BindView(R.id.demo_list_toolbar)
    Toolbar toolbar;
    @BindView(R.id.demo_list_toolbar_title)
    TextView toolbarTitleText;
    @BindView(R.id.demo_list_title)
    TextView titleTextView;
    @BindView(R.id.demo_list_description)
    TextView descriptionTextView;
    @BindView(R.id.demo_list_container)
    CoordinatorLayout demoListContainer;
    @BindView(R.id.collapsing_toolbar_layout)
    CollapsingToolbarLayout collapsingToolbarLayout;
    @BindView(R.id.app_bar)
    AppBarLayout appBarLayout;

    List<Demo> demoList;
    DemoContainer demoContainer;
    DemoListAdapter demoListAdapter;

    private DefaultTemplateDisplayer defaultTemplateDisplayer;
    private MirrorContextManager mirrorContextManager;
    /**
     * Mirrors the title's last animated state so each scroll callback starts an animation only
     * when the state flips; it starts false to match the instant fade-out in initialize.
     */
    private boolean isToolbarTitleVisible = false;
    private MixpanelTracker mixpanelTracker;

    /**
     * Passes the container as its enum ordinal, which initialize turns back into a constant with
     * DemoContainer.values(), so both sides rely on the same constant order.
     */
    public static Intent createIntent(Context context, DemoContainer demoContainer) {
        Intent intent = new Intent(context, DemoListActivity.class);
        intent.putExtra("demo_container", demoContainer.ordinal());
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_list);
        ButterKnife.bind(this);
        ButterKnife.bind(toolbar);
        initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The timer starts and the Mirror setup runs only when the requirements check returns
        // true. Both this method and onPause use demoContainer and mixpanelTracker, which only a
        // full run of initialize sets.
        if (SystemRequirementsChecker.checkWithDefaultDialogs(this)) {
            mixpanelTracker.startTimer(demoContainer.getTrackerEvent());
            initializeMirrorConnection();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mixpanelTracker.stopTimer(demoContainer.getTrackerEvent());
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every menu item is reported as handled because true is returned for all ids. Home
        // navigates up to the parent activity and then finishes this one.
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                finish();
                break;
            default:
        }
        return true;
    }

    private void initialize() {
        Bundle intentExtras = getIntent().getExtras();

        // Without the container extra there is nothing to show, so the activity finishes before
        // any field is set.
        if (intentExtras == null || !intentExtras.containsKey("demo_container")) {
            finish();
            return;
        }

        // The extra is unboxed to int, so it must be an Integer, and it must be a valid ordinal or
        // the array index in the next line throws.
        int enumPosition = (int) intentExtras.get("demo_container");
        demoContainer = DemoContainer.values()[enumPosition];
        demoList = demoContainer.getDemoList();
        List<DemoModel> demoListModel = DemoListConverter.convertToDemoModel(demoList);
        demoListAdapter = new DemoListAdapter(this, demoListModel);
        demoListView.setLayoutManager(new LinearLayoutManager(this));
        demoListView.setAdapter(demoListAdapter);

        demoListView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, new DemoListOnItemClickListener(this, demoList, demoContainer)));
        demoListContainer.setBackground(
                ContextCompat.getDrawable(this, demoContainer.getBackgroundDrawableRes()));

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(0.0f);
        }

        // A zero-length fade-out hides the toolbar title at once, while the expanded header
        // already shows the large title.
        startAlphaAnimation(toolbarTitleText, 0, View.INVISIBLE);
        descriptionTextView.setText(demoContainer.getDescriptionRes());
        descriptionTextView.setTextColor(ContextCompat.getColor(this, demoContainer.getDescriptionColorRes()));
        titleTextView.setText(demoContainer.getTitleRes());
        collapsingToolbarLayout.setContentScrimColor(
                ContextCompat.getColor(this, demoContainer.getColorRes()));

        initializeToolbar();
        initializeStatusBar();

        AppBarLayout.OnOffsetChangedListener onOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int maxScroll = appBarLayout.getTotalScrollRange();
                // The fraction collapsed comes from float division, for example an offset of -360
                // in a 400 range gives 0.9 and the title fades in. A range of 0 yields NaN or
                // Infinity instead of throwing.
                float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;
                handleToolbarTitleVisibility(percentage);
            }
        };
        appBarLayout.addOnOffsetChangedListener(onOffsetChangedListener);
        mixpanelTracker = com.estimote.apps.main.EstimoteApplication.getTracker(DemoListActivity.this);
        // A tracker event is recorded once per creation, apart from the timer that onResume and
        // onPause run.
        mixpanelTracker.track(demoContainer.getTrackerEvent());
        // This may return null, and initializeMirrorConnection checks for that before using it.
        mirrorContextManager = EstimoteApplication.getMirrorContextManagerInstance(this);
    }

    private void initializeToolbar() {
        toolbar.setBackgroundColor(ContextCompat.getColor(this, demoContainer.getColorRes()));
        setSupportActionBar(toolbar);
        toolbarTitleText.setText(demoContainer.getTitleRes());
        toolbarTitleText.setTypeface(
                Typeface.createFromAsset(getAssets(), "fonts/BrandonText-Medium.otf"));
        toolbarTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The built-in title is hidden because toolbarTitleText, with its custom font and
            // fade, serves as the collapsed title.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
        }
    }

    /**
     * Fades the title in when at least 90% collapsed and out below that, acting only when the
     * state changes so repeated callbacks don't restart the animation.
     */
    private void handleToolbarTitleVisibility(float percentage) {
        if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR) {
            if (!isToolbarTitleVisible) {
                startAlphaAnimation(toolbarTitleText, ALPHA_ANIMATIONS_DURATION,
                        View.VISIBLE);
                isToolbarTitleVisible = true;
            }
        } else {
            if (isToolbarTitleVisible) {
                startAlphaAnimation(toolbarTitleText, ALPHA_ANIMATIONS_DURATION,
                        View.INVISIBLE);
                isToolbarTitleVisible = false;
            }
        }
    }

    private void initializeStatusBar() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The window must draw system bar backgrounds and not be translucent, or the colour
            // set in the next line has no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, demoContainer.getStatusBarColorRes()));
        }
    }

    /**
     * The visibility argument only chooses the fade direction, and the view's own visibility
     * property is never changed. setFillAfter keeps the final alpha once the animation ends,
     * because without it the view would snap back to full opacity.
     */
    public static void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    private void initializeMirrorConnection() {
        // Initialize the Mirror connection
        if (mirrorContextManager != null) {
            // Both flags default to false when the Intent has no extras or lacks the keys.
            boolean wasOneUserEstimoteRecognitionFinished = false;
            boolean wasMultipleUserDemoFinished = false;

            if (getIntent() != null && getIntent().getExtras() != null) {
                if (getIntent().getExtras().get("was_single_user_demo_initialized") != null) {
                    wasOneUserEstimoteRecognitionFinished = (boolean) getIntent().getExtras().get("was_single_user_demo_initialized");
                }
                // The multiple-user flag takes precedence over the single-user flag.
                if (getIntent().getExtras().get("was_multiple_user_demo_finished") != null) {
                    wasMultipleUserDemoFinished = (boolean) getIntent().getExtras().get("was_multiple_user_demo_finished");
                    // Whenever the multiple-user key is present, even with value false, the
                    // single-user flag is reset; for example, both extras true become multiple
                    // true, single false.
                    wasOneUserEstimoteRecognitionFinished = false;
                }
            }

            // A new displayer replaces any earlier one on every resume that reaches this point.
            defaultTemplateDisplayer = new DefaultTemplateDisplayer(mirrorContextManager);
            // initialize takes the crowd (multiple-user) flag first, then the airport (single-user) one.
            defaultTemplateDisplayer.initialize(
                    wasMultipleUserDemoFinished,
                    wasOneUserEstimoteRecognitionFinished);
        }
    }
}
