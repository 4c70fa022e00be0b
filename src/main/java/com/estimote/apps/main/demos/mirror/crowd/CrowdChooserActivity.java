/*
 * Lists the four destination cities of the crowd demo and starts CrowdNameActivity with the chosen
 * city's title and airport code string ids. getCities builds the list and stores it in the cities
 * field. The item click listener later indexes that field by adapter position, so the list must
 * already be built when a click arrives. The two ARG_ constants are the extra keys that the later
 * screens of the flow read back.
 */
package com.estimote.apps.main.demos.mirror.crowd;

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

public class CrowdChooserActivity extends DemoChooserActivity {

    /**
     * Extra key for the chosen city's title string id; the name, boarding pass and progress
     * screens all read it.
     */
    public static final String ARG_DESTINATION_CITY = "destinationCity";
    public static final String ARG_DESTINATION_AIRPORT_CODE = "airportCode";

    List<ChooserItem> cities;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public List<ChooserItem> getCities() {
        // Each call replaces the field with a new list, so clicks index the latest list. Position
        // 0 is New York, 1 London, 2 Tokyo and 3 Shanghai.
        cities = new ArrayList<>();
        cities.add(new ChooserItem(R.string.new_york, R.string.new_york_airport_code, R.string.united_states, R.drawable.ic_demo_mirror_airport_new_york));
        cities.add(new ChooserItem(R.string.london, R.string.london_airport_code, R.string.england, R.drawable.ic_demo_mirror_airport_london));
        cities.add(new ChooserItem(R.string.tokyo, R.string.tokyo_airport_code, R.string.japan, R.drawable.ic_demo_mirror_airport_tokyo));
        cities.add(new ChooserItem(R.string.shanghai, R.string.shanghai_airport_code, R.string.china, R.drawable.ic_demo_mirror_airport_shanghai));
        return cities;
    }

    @Override
    public int getStatusBarColorRes() {
        return R.color.mirror_status_bar;
    }

    @Override
    public int getToolbarColorRes() {
        return R.color.tile_demo_mirror;
    }

    @Override
    public int getDemoTitleRes() {
        return R.string.demo_mirror_airport_title;
    }

    @Override
    public int getDemoPrimaryDescriptionRes() {
        return R.string.demo_mirror_airport_chooser_main_description;
    }

    @Override
    public RecyclerItemClickListener getRecyclerClickListener() {
        return new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(CrowdChooserActivity.this, CrowdNameActivity.class);
                // Resource ids are passed on, not resolved text. Picking position 2, for example,
                // sends the Tokyo title and Tokyo airport code string ids.
                intent.putExtra(ARG_DESTINATION_CITY, cities.get(position).getTitleStringResource());
                intent.putExtra(ARG_DESTINATION_AIRPORT_CODE, cities.get(position).getCodeStringResource());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
