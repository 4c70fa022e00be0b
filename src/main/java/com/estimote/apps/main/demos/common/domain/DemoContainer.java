/*
 * Groups demos into themed containers. Each constant supplies its demo list, an analytics
 * TrackerEvent, and title, description, colour, status bar colour, description colour and
 * background resource ids. Every getter is abstract, so adding a constant forces all eight methods
 * to be written. MIRROR is the only constant and returns four demos, each tied to its own
 * pre-requirement activity.
 */
package com.estimote.apps.main.demos.common.domain;

import com.estimote.apps.main.R;
import com.estimote.apps.main.demos.mirror.airport.AirportPreRequirementActivity;
import com.estimote.apps.main.demos.mirror.crowd.CrowdPreRequirementActivity;
import com.estimote.apps.main.demos.mirror.distance.DistancePreRequirementActivity;
import com.estimote.apps.main.demos.mirror.retail.RetailPreRequirementActivity;
import com.estimote.apps.main.tracker.TrackerEvent;
import com.estimote.apps.main.tracker.event.MixpanelEvent;

import java.util.LinkedList;
import java.util.List;

public enum DemoContainer {

    MIRROR() {
        @Override
        public List<Demo> getDemoList() {
            // A new LinkedList is built on every call, so a caller can change its list without
            // affecting later calls. Callers get the entries in insertion order: distance, retail,
            // airport, crowd.
            List<Demo> demoList = new LinkedList<>();

            demoList.add(new Demo(R.string.demo_mirror_distance_title, R.string.demo_mirror_distance_description, R.drawable.ic_demo_mirror_distance, DistancePreRequirementActivity.class));
            demoList.add(new Demo(R.string.demo_mirror_retail_title, R.string.demo_mirror_retail_description, R.drawable.ic_demo_mirror_retail, RetailPreRequirementActivity.class));
            demoList.add(new Demo(R.string.demo_mirror_airport_title, R.string.demo_mirror_airport_description, R.drawable.ic_demo_mirror_airport, AirportPreRequirementActivity.class));
            demoList.add(new Demo(R.string.demo_mirror_crowd_title, R.string.demo_mirror_crowd_description, R.drawable.ic_demo_mirror_crowd, CrowdPreRequirementActivity.class));

            return demoList;
        }

        @Override
        public TrackerEvent getTrackerEvent() {
            // A new TrackerEvent is created on each call, keyed by the MIRROR_DEMO_LIST Mixpanel
            // event key.
            return new TrackerEvent(MixpanelEvent.MIRROR_DEMO_LIST.getEventKey());
        }

        @Override
        public int getTitleRes() {
            return R.string.demo_mirror_title;
        }

        @Override
        public int getDescriptionRes() {
            return R.string.mirror_demo_list_description;
        }

        @Override
        public int getColorRes() {
            return R.color.tile_demo_mirror;
        }

        @Override
        public int getStatusBarColorRes() {
            return R.color.mirror_status_bar;
        }

        @Override
        public int getDescriptionColorRes() {
            return R.color.mirror_demo_list_description_color;
        }

        @Override
        public int getBackgroundDrawableRes() {
            return R.drawable.mirror_demo_list_background;
        }
    };

    public abstract List<Demo> getDemoList();

    public abstract TrackerEvent getTrackerEvent();

    public abstract int getTitleRes();

    public abstract int getDescriptionRes();

    /**
     * The int getters return resource ids (R.color or R.drawable), not resolved colours or
     * drawables, so they must be resolved through Android resources before use.
     */
    public abstract int getColorRes();

    public abstract int getStatusBarColorRes();

    public abstract int getDescriptionColorRes();

    public abstract int getBackgroundDrawableRes();
}
