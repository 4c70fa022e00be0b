/*
 * Holds four Android resource ids for one selectable entry: the title, code and description
 * strings plus an icon drawable.
 */
package com.estimote.apps.main.demos.common.domain;

/**
 * Fields are set once in the constructor and only read afterwards, since there are no setters,
 * though they are not declared final.
 */
public class ChooserItem {
    private int titleStringResource;
    private int codeStringResource;
    private int descriptionStringResource;
    private int iconResource;

    public ChooserItem(int titleStringResource, int codeStringResource, int descriptionStringResource, int iconResource) {
        this.titleStringResource = titleStringResource;
        this.codeStringResource = codeStringResource;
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

    public int getCodeStringResource() {
        return codeStringResource;
    }

}
