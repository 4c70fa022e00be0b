/*
 * Runs the name-entry step of the crowd demo. It receives the destination city and airport code
 * string ids from the chooser. When the base screen's button action runs, it starts
 * CrowdBoardingPassActivity with the typed name and both ids.
 */
package com.estimote.apps.main.demos.mirror.crowd;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.estimote.apps.main.R;
import com.estimote.apps.main.demos.mirror.DemoNameActivity;

public class CrowdNameActivity extends DemoNameActivity {

    /**
     * Extra key for the user name; CrowdBoardingPassActivity and CrowdProgressActivity also read
     * it.
     */
    public static final String ARG_USER_NAME = "userName";
    private int destinationCity;
    private int airportCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate. Without the extras both ids default to the New York strings,
        // the same defaults the later screens use.
        destinationCity = getIntent().getIntExtra(CrowdChooserActivity.ARG_DESTINATION_CITY, R.string.new_york);
        airportCode = getIntent().getIntExtra(CrowdChooserActivity.ARG_DESTINATION_AIRPORT_CODE, R.string.new_york_airport_code);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void getOnButtonOnClickAction() {
        Intent intent = new Intent(this, CrowdBoardingPassActivity.class);
        // getName comes from the base name screen and holds whatever the user typed.
        intent.putExtra(ARG_USER_NAME, getName());
        intent.putExtra(CrowdChooserActivity.ARG_DESTINATION_CITY, destinationCity);
        intent.putExtra(CrowdChooserActivity.ARG_DESTINATION_AIRPORT_CODE, airportCode);
        startActivity(intent);
    }

    @Override
    public int getDemoTitleRes() {
        return R.string.demo_mirror_airport_title;
    }

    @Override
    public int getToolbarColorRes() {
        return R.color.tile_demo_mirror;
    }

    @Override
    public int getStatusBarColorRes() {
        return R.color.mirror_status_bar;
    }

    @Override
    public int getPrimaryDescriptionRes() {
        return R.string.demo_mirror_airport_name_main_description;
    }
}
