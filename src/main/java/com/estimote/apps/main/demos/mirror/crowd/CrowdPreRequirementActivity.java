/*
 * Serves as the entry screen of the crowd demo. It supplies the title, descriptions, image, colors
 * and button styling to the base pre-requirement screen. Its button starts CrowdChooserActivity,
 * which begins the chooser, name, boarding pass and progress sequence.
 */
package com.estimote.apps.main.demos.mirror.crowd;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.estimote.apps.main.R;
import com.estimote.apps.main.demos.mirror.DemoPreRequirementActivity;

public class CrowdPreRequirementActivity extends DemoPreRequirementActivity {
    @Override
    public int getDemoTitleRes() {
        return R.string.demo_mirror_crowd_title;
    }

    @Override
    public int getDemoPrimaryDescriptionRes() {
        return R.string.demo_mirror_crowd_main_description;
    }

    @Override
    public int getDemoSecondaryDescriptionRes() {
        return R.string.demo_mirror_crowd_secondary_description;
    }

    @Override
    public int getDemoImageRes() {
        return R.drawable.demo_mirror_crowd_pre_req_image;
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
    public int getButtonBackgroundRes() {
        return R.drawable.gray_rounded_transparent_button;
    }

    @Override
    public int getButtonTextColorRes() {
        return R.color.text_blueberry;
    }

    @Override
    public int getButtonDescription() {
        // A string resource id for the button label, even though the method name has no Res
        // suffix.
        return R.string.continue_demo;
    }

    @Override
    public Drawable getButtonDrawableLeft() {
        // No left drawable is supplied for the button; the base class receives null here.
        return null;
    }

    @Override
    public View.OnClickListener getButtonOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the chooser without extras; the destination is first picked there.
                Intent intent = new Intent(CrowdPreRequirementActivity.this, CrowdChooserActivity.class);
                startActivity(intent);
            }
        };
    }
}
