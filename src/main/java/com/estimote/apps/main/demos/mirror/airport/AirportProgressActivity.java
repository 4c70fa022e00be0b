/*
 * Last step of the airport demo, built on the base progress screen. After the base setup, it
 * creates an AirportSingleDisplayer from the mirror context manager, the shared tracker event, the
 * user name and the destination city's resource entry name, then initializes it. Finishing
 * terminates the displayer and navigates up to DemoListActivity, passing the mirror container and
 * whether the displayer initialized successfully.
 */
package com.estimote.apps.main.demos.mirror.airport;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NavUtils;

import com.estimote.apps.main.EstimoteApplication;
import com.estimote.apps.main.R;
import com.estimote.apps.main.demos.common.domain.DemoContainer;
import com.estimote.apps.main.demos.common.presentation.DemoListActivity;
import com.estimote.apps.main.demos.mirror.DemoProgressActivity;
import com.estimote.apps.main.demos.mirror.displayer.AirportSingleDisplayer;
import com.estimote.apps.main.tracker.TrackerEvent;
import com.estimote.apps.main.tracker.event.MixpanelEvent;
import com.estimote.sdk.mirror.context.MirrorContextManager;

public class AirportProgressActivity extends DemoProgressActivity{

    private AirportSingleDisplayer airportDisplayer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        // Must come first: the base onCreate runs initialize, which sets the trackerEvent passed
        // to the displayer below.
        super.onCreate(savedInstanceState);

        MirrorContextManager mirrorContextManager = EstimoteApplication.getMirrorContextManagerInstance(this);
        // getResourceEntryName turns the int id into its resource name rather than the localized
        // text, e.g. R.string.new_york gives "new_york". The user name is null when the extra is
        // missing.
        airportDisplayer = new AirportSingleDisplayer(this, mirrorContextManager, trackerEvent,  getIntent().getStringExtra(AirportNameActivity.ARG_USER_NAME), getResources().getResourceEntryName(getIntent().getIntExtra(AirportChooserActivity.ARG_DESTINATION_CITY, R.string.new_york)));
        airportDisplayer.initialize(true);
    }

    @Override
    public TrackerEvent getDemoTrackerEvent(){
        // Called once from the base initialize; the base class keeps this object for its timer
        // calls.
        return new TrackerEvent(MixpanelEvent.MIRROR_DEMO_AIRPORT.getEventKey());
    }

    @Override
    public void finishProgressActivity(){
        // Reached from both the finish button and the back key through the base class.
        airportDisplayer.terminate();
        Intent demoListActivityIntent = new Intent(this, DemoListActivity.class);
        // The container is sent as an ordinal, so the receiver must map it back with the same
        // DemoContainer order.
        demoListActivityIntent.putExtra("demo_container", DemoContainer.MIRROR.ordinal());
        demoListActivityIntent.putExtra("was_single_user_demo_initialized", airportDisplayer.wasInitializedSuccessfully());
        NavUtils.navigateUpTo(this, demoListActivityIntent);
        finish();
    }

    //region DemoDetails
    @Override
    public int getDemoImageRes(){
        return R.drawable.demo_mirror_airport_progress_image;
    }

    @Override
    public int getDemoTitleRes(){
        // Unlike the earlier airport screens, the title here is the shared in-progress string.
        return R.string.demo_in_progress;
    }

    @Override
    public int getDemoPrimaryDescriptionRes(){
        return R.string.demo_mirror_airport_progress_primary_description;
    }

    @Override
    public int getDemoSecondaryDescriptionRes(){
        return R.string.demo_mirror_airport_progress_secondary_description;
    }

    @Override
    public int getStatusBarColorRes(){ return R.color.mirror_status_bar; }
    //endregion
}
