/*
 * Abstract screen that lists choices for a demo: a themed toolbar and status bar, a description,
 * and a vertical RecyclerView filled from the subclass's getCities list. onCreate inflates the
 * layout, binds the view fields through ButterKnife and calls initialize. initialize builds the
 * adapter and attaches the item-touch listener, both taken from abstract getters. Row taps are not
 * handled here, because the subclass's RecyclerItemClickListener decides what a tap does.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.estimote.apps.main.R;
import com.estimote.apps.main.activities.BaseActivity;
import com.estimote.apps.main.demos.common.domain.ChooserItem;
import com.estimote.apps.main.demos.common.presentation.adapter.ChooserListAdapter;
import com.estimote.apps.main.utils.RecyclerItemClickListener;

import java.util.List;

public abstract class DemoChooserActivity extends BaseActivity {

    @BindView(R.id.demo_chooser_toolbar) Toolbar navigationToolbar;
    @BindView(R.id.toolbar_title_text) TextView toolbarTitleText;
    @BindView(R.id.chooser_main_desc) TextView primaryDescriptionText;
    @BindView(R.id.chooser_recycler_list) RecyclerView recyclerView;

    /**
     * initialize assigns this field, and it keeps the adapter reachable after setup.
     */
    ChooserListAdapter listAdapter;


    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_chooser);
        ButterKnife.bind(this);
        ButterKnife.bind(navigationToolbar);
        initialize();
    }

    protected void initialize() {
        initializeToolbar();
        initializeStatusBar();

        primaryDescriptionText.setText(getDemoPrimaryDescriptionRes());

        // getCities is read once, here, and an empty list simply shows no rows.
        listAdapter = new  ChooserListAdapter(this, getCities());
        // A RecyclerView lays out nothing without a layout manager, and LinearLayoutManager stacks
        // the rows vertically by default.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(listAdapter);
        // Item-touch listeners accumulate rather than replace each other, so each call to
        // initialize registers one more listener.
        recyclerView.addOnItemTouchListener(getRecyclerClickListener());
    }

    private void initializeToolbar() {
        navigationToolbar.setBackgroundColor(ContextCompat.getColor(this, getToolbarColorRes()));
        setSupportActionBar(navigationToolbar);

        toolbarTitleText.setText(getDemoTitleRes());
        // createFromAsset throws if this font asset is missing.
        toolbarTitleText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/BrandonText-Medium.otf"));
        toolbarTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            // The toolbar's own TextView carries the title, so the framework title stays hidden.
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
        }
    }

    private void initializeStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status-bar color applies only from API 21, with system bar backgrounds enabled
            // and translucent status cleared before the color is set.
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
        // Up behaves like back, and every item returns true, so nothing passes on to other
        // handlers.
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return true;
    }

    /**
     * initialize reads this once, and the listener it returns decides what a row tap does.
     */
    public abstract RecyclerItemClickListener getRecyclerClickListener();

    public abstract List<ChooserItem> getCities();

    @ColorRes
    public abstract int getToolbarColorRes();

    @ColorRes
    public abstract int getStatusBarColorRes();

    @StringRes
    public abstract int getDemoTitleRes();

    @StringRes
    public abstract int getDemoPrimaryDescriptionRes();
}
