/*
 * Runs the boarding-pass step of the crowd demo. It takes the user name, destination city string
 * id and airport code id from the intent built by the name screen, and hands them to the base
 * boarding-pass screen through the getter overrides. Its button opens CrowdProgressActivity with
 * the name and city.
 */
package com.estimote.apps.main.demos.mirror.crowd;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.estimote.apps.main.R;
import com.estimote.apps.main.demos.mirror.DemoBoardingPassActivity;

public class CrowdBoardingPassActivity extends DemoBoardingPassActivity {
    private String userName;
    private int destinationCity;
    private int airportCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so the getters already return them if the
        // base class asks for them during creation. If the city or code extra is missing, it falls
        // back to the New York string id.
        userName = getIntent().getStringExtra(CrowdNameActivity.ARG_USER_NAME);
        destinationCity = getIntent().getIntExtra(CrowdChooserActivity.ARG_DESTINATION_CITY, R.string.new_york);
        airportCode = getIntent().getIntExtra(CrowdChooserActivity.ARG_DESTINATION_AIRPORT_CODE, R.string.new_york_airport_code);
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public int getDestinationCityRes() {
        return destinationCity;
    }

    @Override
    public int getDestinationAirportCodeRes() {
        return airportCode;
    }

    @Override
    public View.OnClickListener getButtonOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the name and the city id go on to the next screen. The progress screen
                // turns the city id into a resource entry name for the mirror.
                Intent intent = new Intent(CrowdBoardingPassActivity.this, CrowdProgressActivity.class);
                intent.putExtra(CrowdNameActivity.ARG_USER_NAME, userName);
                intent.putExtra(CrowdChooserActivity.ARG_DESTINATION_CITY, destinationCity);
                startActivity(intent);
            }
        };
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
        return R.string.demo_mirror_airport_boarding_pass_main_description;
    }
}
