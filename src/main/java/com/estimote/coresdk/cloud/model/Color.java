package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.common.internal.utils.Preconditions;

/**
 * Available color names in the Estimote Cloud for any given Estimote device.
 */
public enum Color {

    /**
     * Used if the color isn't any of the other options.
     */
    UNKNOWN("Unknown"),

    MINT_COCKTAIL("Mint Cocktail"),

    ICY_MARSHMALLOW("Icy Marshmallow"),

    BLUEBERRY_PIE("Blueberry Pie"),

    SWEET_BEETROOT("Sweet Beetroot"),

    CANDY_FLOSS("Candy Floss"),

    LEMON_TART("Lemon Tart"),

    VANILLA_JELLO("Vanilla Jello"),

    LIQUORICE_SWIRL("Liquorice Swirl"),

    WHITE("White"),

    TRANSPARENT("Transparent");

    public final String text;

    Color(String text) {
        this.text = text;
    }

    /**
     * Used for conversion from String representation to Color.
     *
     * @param colorString representation of a Color as String
     * @return proper Color if it exists, otherwise - {@link Color#UNKNOWN}.
     */
    public static Color fromString(String colorString) {
        // The text is required; whatever happens on null is left to Preconditions.checkNotNull.
        Preconditions.checkNotNull(colorString, "colorString == null");

        for (Color color : Color.values()) {
            // The match is exact and case-sensitive against the display text, not the constant
            // name. "Mint Cocktail" gives MINT_COCKTAIL, but "mint cocktail" and "MINT_COCKTAIL"
            // give UNKNOWN.
            if (colorString.equals(color.text)) {
                return color;
            }
        }

        return Color.UNKNOWN;
    }

    /**
     * @return representation of a Color as String
     */
    @Override
    public String toString() {
        // Every text is distinct, so fromString(c.toString()) returns c for every constant.
        return text;
    }
}
