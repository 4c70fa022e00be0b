/*
 * First choice step of the airport demo. It gives the base chooser four destination cities.
 * Tapping a row opens AirportNameActivity with the tapped city's name id and airport-code string
 * id. The two extra keys declared here are shared by the later airport screens, which pass those
 * ids along until the progress screen.
 */
package com.estimote.apps.main.demos.mirror.airport;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.estimote.apps.main.R;
import com.estimote.apps.main.demos.common.domain.ChooserItem;
import com.estimote.apps.main.demos.mirror.DemoChooserActivity;
import com.estimote.apps.main.utils.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class AirportChooserActivity extends DemoChooserActivity{

    /**
     * Values stored under these keys are string resource ids, read back with getIntExtra by
     * AirportNameActivity and later screens.
     */
    public static final String ARG_DESTINATION_CITY = "destinationCity";
    public static final String ARG_DESTINATION_AIRPORT_CODE = "airportCode";

    /**
     * Holds the list from the latest getCities call; the click listener indexes into it, so
     * getCities must have run before any tap.
     */
    List<ChooserItem> cities;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }


    @Override
    public List<ChooserItem> getCities(){
        // A new list replaces the field on every call. Each call builds the same four entries in
        // the same order, so positions stay valid whichever call fed the adapter.
        cities = new ArrayList<>();
        // List order sets the tap mapping, e.g. position 2 selects the third entry, the Tokyo ids.
        cities.add(new ChooserItem(R.string.new_york, R.string.new_york_airport_code, R.string.united_states, R.drawable.ic_demo_mirror_airport_new_york));
        cities.add(new ChooserItem(R.string.london, R.string.london_airport_code, R.string.england, R.drawable.ic_demo_mirror_airport_london));
        cities.add(new ChooserItem(R.string.tokyo, R.string.tokyo_airport_code, R.string.japan, R.drawable.ic_demo_mirror_airport_tokyo));
        cities.add(new ChooserItem(R.string.san_francisco, R.string.san_francisco_airport_code, R.string.united_states, R.drawable.ic_demo_mirror_airport_san_francisco));
        return cities;
    }

    @Override
    public RecyclerItemClickListener getRecyclerClickListener(){
        return new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener(){
            @Override
            public void onItemClick(View view, int position){
                Intent nameChooserIntent = new Intent(AirportChooserActivity.this, AirportNameActivity.class);
                // position comes from RecyclerItemClickListener and indexes cities directly; a
                // position outside 0..3 would throw.
                nameChooserIntent.putExtra(ARG_DESTINATION_CITY, cities.get(position).getTitleStringResource());
                nameChooserIntent.putExtra(ARG_DESTINATION_AIRPORT_CODE, cities.get(position).getCodeStringResource());
                startActivity(nameChooserIntent);
            }
        });
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }



    //region Choosers Description
    @Override
    public int getDemoPrimaryDescriptionRes(){
        return R.string.demo_mirror_airport_chooser_main_description;
    }
    //endregion

    //region DemoDetails
    @Override
    public int getDemoTitleRes(){
        return R.string.demo_mirror_airport_title;
    }

    @Override
    public int getStatusBarColorRes(){ return R.color.mirror_status_bar; }

    @Override
    public int getToolbarColorRes(){
        return R.color.tile_demo_mirror;
    }
    //endregion

}
