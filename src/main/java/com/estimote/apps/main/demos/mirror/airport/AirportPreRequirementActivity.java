/*
 * Entry screen of the airport demo. It gives the base pre-requirement screen its image, texts,
 * colors and button styling as resource ids. Its button listener opens AirportChooserActivity
 * without extras, so the flow starts from the city choice with nothing carried over.
 */
package com.estimote.apps.main.demos.mirror.airport;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.estimote.apps.main.R;
import com.estimote.apps.main.demos.mirror.DemoPreRequirementActivity;

public class AirportPreRequirementActivity extends DemoPreRequirementActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }


    //region ButtonDetails
    @Override
    public View.OnClickListener getButtonOnClickListener(){
        return new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent chooserActivityIntent = new Intent(AirportPreRequirementActivity.this, AirportChooserActivity.class);
                // No flags or extras are set, so each click pushes a new chooser on top of this
                // screen.
                startActivity(chooserActivityIntent);
            }
        };
    }

    @Override
    public int getButtonBackgroundRes(){
        return R.drawable.gray_rounded_transparent_button;
    }

    @Override
    public int getButtonTextColorRes(){
        return R.color.text_blueberry;
    }

    @Override
    public int getButtonDescription(){
        return R.string.continue_demo;
    }

    @Override
    public Drawable getButtonDrawableLeft(){ return null; }
    //endregion

    //region DemoDetails
    @Override
    public int getDemoImageRes(){
        return R.drawable.demo_mirror_distance_pre_req_image;
    }

    @Override
    public int getDemoTitleRes(){
        return R.string.demo_mirror_airport_title;
    }

    @Override
    public int getDemoPrimaryDescriptionRes(){
        return R.string.demo_mirror_airport_main_description;
    }

    @Override
    public int getDemoSecondaryDescriptionRes(){
        return R.string.demo_mirror_airport_secondary_description;
    }

    @Override
    public int getStatusBarColorRes(){ return R.color.mirror_status_bar; }

    @Override
    public int getToolbarColorRes(){
        return R.color.tile_demo_mirror;
    }
    //endregion

}
