/*
 * Runs the final step of the crowd demo. On creation it builds a CrowdMultiDisplayer from the
 * application's mirror context manager, the inherited tracker event, the user name and the
 * destination city, then starts its near and far zone requests. finishProgressActivity stops the
 * displayer, which writes the zone statistics into the same tracker event. It then navigates up to
 * the demo list with the mirror container and a finished flag.
 */
package com.estimote.apps.main.demos.mirror.crowd;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NavUtils;

import com.estimote.apps.main.EstimoteApplication;
import com.estimote.apps.main.R;
import com.estimote.apps.main.demos.common.domain.DemoContainer;
import com.estimote.apps.main.demos.common.presentation.DemoListActivity;
import com.estimote.apps.main.demos.mirror.DemoProgressActivity;
import com.estimote.apps.main.demos.mirror.displayer.CrowdMultiDisplayer;
import com.estimote.apps.main.tracker.TrackerEvent;
import com.estimote.apps.main.tracker.event.MixpanelEvent;
import com.estimote.sdk.mirror.context.MirrorContextManager;

public class CrowdProgressActivity extends DemoProgressActivity {

    private CrowdMultiDisplayer crowdDisplayer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MirrorContextManager mirrorContextManagerInstance = EstimoteApplication.getMirrorContextManagerInstance(this);
        // The city extra is a string resource id turned into its entry name, so R.string.london is
        // sent as london. Without the extra it becomes new_york.
        crowdDisplayer = new CrowdMultiDisplayer(this, mirrorContextManagerInstance, trackerEvent,
                getIntent().getStringExtra(CrowdNameActivity.ARG_USER_NAME),
                getResources().getResourceEntryName(
                        getIntent().getIntExtra(CrowdChooserActivity.ARG_DESTINATION_CITY, R.string.new_york)
                )
        );
        // With both flags true, the first requests carry only the default if-template. A template
        // failure then falls back to plain crowd requests instead of showing the try-again dialog.
        crowdDisplayer.initialize(true, true);
    }

    @Override
    public int getDemoTitleRes() {
        return R.string.demo_in_progress;
    }

    @Override
    public int getDemoImageRes() {
        return R.drawable.demo_mirror_crowd_progress_image;
    }

    @Override
    public int getDemoPrimaryDescriptionRes() {
        return R.string.demo_mirror_airport_progress_primary_description;
    }

    @Override
    public int getDemoSecondaryDescriptionRes() {
        return R.string.demo_mirror_airport_progress_secondary_description;
    }

    @Override
    public int getStatusBarColorRes() {
        return R.color.mirror_status_bar;
    }

    @Override
    public TrackerEvent getDemoTrackerEvent() {
        return new TrackerEvent(MixpanelEvent.MIRROR_DEMO_CROWD.getEventKey());
    }

    @Override
    public void finishProgressActivity() {
        // terminate runs before leaving the screen, so pending mirror requests are cancelled and
        // the zone statistics are added to the tracker event.
        crowdDisplayer.terminate();
        Intent upIntent = new Intent(this, DemoListActivity.class);
        upIntent.putExtra("demo_container", DemoContainer.MIRROR.ordinal());
        upIntent.putExtra("was_multiple_user_demo_finished", true);
        NavUtils.navigateUpTo(this, upIntent);
        finish();
    }
}
