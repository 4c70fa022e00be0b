/*
 * Immutable holder of three Android resource ids, a title string, a description string and an
 * icon, for one list row; the activity builds a list of these from its demos and passes it to
 * DemoListAdapter.
 */
package com.estimote.apps.main.demos.common.presentation;

public class DemoModel {

    private final int titleStringResource;
    private final int descriptionStringResource;
    private final int iconResource;

    public DemoModel(int titleStringResource, int descriptionStringResource, int iconResource) {
        this.titleStringResource = titleStringResource;
        this.descriptionStringResource = descriptionStringResource;
        this.iconResource = iconResource;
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
}
