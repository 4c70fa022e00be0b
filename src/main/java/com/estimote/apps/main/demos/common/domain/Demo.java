/*
 * Describes one demo by its title, description and icon resource ids and the Activity class tied
 * to it. All fields are final and set only by the constructor.
 */
package com.estimote.apps.main.demos.common.domain;

public class Demo {
    private final int titleStringResource;
    private final int descriptionStringResource;
    private final int iconResource;
    /**
     * This is a raw Class type, so nothing in this class checks that the value is an Activity
     * subclass.
     */
    private final Class activityClass;

    public Demo(int titleStringResource, int descriptionStringResource, int iconResource,
                Class activityClass) {
        this.titleStringResource = titleStringResource;
        this.descriptionStringResource = descriptionStringResource;
        this.iconResource = iconResource;
        this.activityClass = activityClass;
    }

    public int getTitleStringResource() {
        return titleStringResource;
    }

    public int getDescriptionStringResource() {
        return descriptionStringResource;
    }

    public int getIconResource() {
        return iconResource;
    }

    public Class getActivityClass() {
        return activityClass;
    }
}
