/*
 * Base screen shown while a mirror demo runs. onCreate inflates the progress layout, binds its
 * five views, then fills the image, title and both descriptions from resource ids that the
 * subclass supplies. A tracker timer for the subclass's event starts on each resume and stops on
 * each pause. The finish button and the back key both call the subclass's finishProgressActivity,
 * so the subclass decides how the screen closes on either path.
 */
package com.estimote.apps.main.demos.mirror;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.estimote.apps.main.EstimoteApplication;
import com.estimote.apps.main.R;
import com.estimote.apps.main.activities.BaseActivity;
import com.estimote.apps.main.tracker.MixpanelTracker;
import com.estimote.apps.main.tracker.TrackerEvent;

public abstract class DemoProgressActivity extends BaseActivity{

    @BindView(R.id.demo_progress_image)         ImageView       descriptionImage;
    @BindView(R.id.demo_progress_title)         TextView        titleText;
    @BindView(R.id.demo_progress_main_desc)     TextView        primaryDescriptionText;
    @BindView(R.id.demo_progress_secondary_desc)TextView        secondaryDescriptionText;
    @BindView(R.id.demo_progress_finish_button) Button          finishDemoButton;

    protected MixpanelTracker mixpanelTracker;
    protected TrackerEvent trackerEvent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The layout must be inflated before binding, because the binding looks each view up by id
        // and throws if a required view is missing.
        setContentView(R.layout.activity_demo_progress);
        ButterKnife.bind(this);
        // Runs after binding because it writes to the bound views. It also sets trackerEvent and
        // mixpanelTracker, which onResume uses right after onCreate.
        initialize();
    }

    @Override
    protected void onResume(){
        super.onResume();
        mixpanelTracker.startTimer(trackerEvent);
    }

    @Override
    protected void onPause(){
        super.onPause();
        mixpanelTracker.stopTimer(trackerEvent);
    }

    /**
     * A subclass that overrides this must call it, or the views stay empty and mixpanelTracker
     * stays null, making onResume throw.
     */
    protected void initialize(){
        initializeStatusBar();

        descriptionImage.setImageDrawable(ContextCompat.getDrawable(this, getDemoImageRes()));
        finishDemoButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finishProgressActivity();
            }
        });

        titleText.setText(getDemoTitleRes());
        primaryDescriptionText.setText(getDemoPrimaryDescriptionRes());
        secondaryDescriptionText.setText(getDemoSecondaryDescriptionRes());

        // getDemoTrackerEvent is called once per onCreate, so the same event object is passed to
        // every startTimer/stopTimer pair of this instance.
        trackerEvent = getDemoTrackerEvent();
        mixpanelTracker = EstimoteApplication.getTracker(this);
    }

    private void initializeStatusBar(){
        // setStatusBarColor exists only from Lollipop; older devices keep the default bar. The
        // system must draw the bar background and the bar must not be translucent for the color to
        // show.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, getStatusBarColorRes()));
        }
    }

    @Override
    public void onBackPressed(){
        finishProgressActivity();
    }

    //region getDemoDetails
    abstract public int getDemoImageRes();
    abstract public int getDemoTitleRes();
    abstract public int getDemoPrimaryDescriptionRes();
    abstract public int getDemoSecondaryDescriptionRes();
    abstract public int getStatusBarColorRes();
    abstract public TrackerEvent getDemoTrackerEvent();
    //endregion

    abstract public void finishProgressActivity();
}
