/*
 * Name-entry step of the airport demo. It keeps the city and airport-code ids chosen in
 * AirportChooserActivity. getOnButtonOnClickAction then starts AirportBoardingPassActivity with
 * the entered name plus both ids unchanged.
 */
package com.estimote.apps.main.demos.mirror.airport;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.estimote.apps.main.R;
import com.estimote.apps.main.demos.mirror.DemoNameActivity;

public class AirportNameActivity extends DemoNameActivity{

    /**
     * This key is also read by AirportBoardingPassActivity and AirportProgressActivity to pick up
     * the entered name.
     */
    public static final String ARG_USER_NAME = "userName";

    private int destinationCity;
    private int airportCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        // Read before super.onCreate so both fields are set before the base setup runs; missing
        // extras fall back to the New York ids.
        destinationCity = getIntent().getIntExtra(AirportChooserActivity.ARG_DESTINATION_CITY, R.string.new_york);
        airportCode = getIntent().getIntExtra(AirportChooserActivity.ARG_DESTINATION_AIRPORT_CODE, R.string.new_york_airport_code);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void getOnButtonOnClickAction(){
        Intent boardingPassIntent = new Intent(AirportNameActivity.this, AirportBoardingPassActivity.class);
        // getName comes from the base class and is forwarded as it is.
        boardingPassIntent.putExtra(ARG_USER_NAME, getName());
        boardingPassIntent.putExtra(AirportChooserActivity.ARG_DESTINATION_CITY, destinationCity);
        boardingPassIntent.putExtra(AirportChooserActivity.ARG_DESTINATION_AIRPORT_CODE, airportCode);
        startActivity(boardingPassIntent);
    }

    //region getDemoDetails
    @Override
    public int getDemoTitleRes(){
        return R.string.demo_mirror_airport_title;
    }

    @Override
    public int getPrimaryDescriptionRes(){
        return R.string.demo_mirror_airport_name_main_description;
    }

    @Override
    public int getStatusBarColorRes(){ return R.color.mirror_status_bar; }

    @Override
    public int getToolbarColorRes(){
        return R.color.tile_demo_mirror;
    }
    //endregion

}
