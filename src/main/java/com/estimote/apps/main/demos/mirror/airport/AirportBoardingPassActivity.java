/*
 * Boarding-pass step of the airport demo. It reads the user name, destination city and airport
 * code from its launching intent and returns them to the base class through getters. A button
 * click opens AirportProgressActivity with the name and the city.
 */
package com.estimote.apps.main.demos.mirror.airport;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.estimote.apps.main.R;
import com.estimote.apps.main.demos.mirror.DemoBoardingPassActivity;

public class AirportBoardingPassActivity extends DemoBoardingPassActivity{

    private String userName;
    private int destinationCity;
    private int airportCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        // The extras are read before super.onCreate, so the fields are already set when the base
        // class's onCreate runs and may call the getters below.
        userName = getIntent().getStringExtra(AirportNameActivity.ARG_USER_NAME);
        // City and code are string resource ids, not text; without the extras both default to the
        // New York ids.
        destinationCity = getIntent().getIntExtra(AirportChooserActivity.ARG_DESTINATION_CITY, R.string.new_york);
        airportCode = getIntent().getIntExtra(AirportChooserActivity.ARG_DESTINATION_AIRPORT_CODE, R.string.new_york_airport_code);
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getUserName(){ return userName; }

    @Override
    public int getDestinationCityRes(){ return destinationCity; }

    @Override
    public int getDestinationAirportCodeRes(){ return airportCode; }

    //region getDemoDetails
    @Override
    public View.OnClickListener getButtonOnClickListener(){
        return new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Only the name and the city go on. AirportProgressActivity reads just these two
                // extras and falls back to New York if the city is missing.
                Intent progressActivityIntent = new Intent(AirportBoardingPassActivity.this, AirportProgressActivity.class);
                progressActivityIntent.putExtra(AirportNameActivity.ARG_USER_NAME, userName);
                progressActivityIntent.putExtra(AirportChooserActivity.ARG_DESTINATION_CITY, destinationCity);
                startActivity(progressActivityIntent);
            }
        };
    }

    @Override
    public int getDemoTitleRes(){
        return R.string.demo_mirror_airport_title;
    }

    @Override
    public int getPrimaryDescriptionRes(){
        return R.string.demo_mirror_airport_boarding_pass_main_description;
    }

    @Override
    public int getStatusBarColorRes(){ return R.color.mirror_status_bar; }

    @Override
    public int getToolbarColorRes(){
        return R.color.tile_demo_mirror;
    }
    //endregion

}
