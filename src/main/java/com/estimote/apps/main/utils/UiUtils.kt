/*
 * Maps SDK beacon colors and nearable types to Android drawable or color resource IDs, and holds
 * two small view helpers for converting dp to pixels and for skipping repeated image loads. Every
 * mapper is a pure lookup with a fallback resource for null or unlisted input, so callers always
 * get a usable ID except from the nearable-type mapper. The only state touched is a tag on the
 * ImageView passed to setImageResource.
 */
package com.estimote.apps.main.utils

import android.content.Context
import android.widget.ImageView

import com.estimote.apps.main.R
import com.estimote.coresdk.cloud.model.Color
import com.estimote.coresdk.cloud.model.NearableType
import com.estimote.coresdk.repackaged.guava.Objects

object UiUtils {
    val ANIMATION_DURATION_MILLIS = 300

    /**
     * Returns beacon_unknown for null and for any color without a branch; TRANSPARENT has its own
     * drawable here.
     */
    fun getBeaconColorResource(color: Color?): Int {
        var drawable = R.drawable.beacon_unknown
        if (color == null) {
            return drawable
        }
        when (color) {
            Color.BLUEBERRY_PIE -> drawable = R.drawable.beacon_blueberry
            Color.WHITE -> drawable = R.drawable.beacon_white
            Color.MINT_COCKTAIL -> drawable = R.drawable.beacon_mint
            Color.ICY_MARSHMALLOW -> drawable = R.drawable.beacon_icy
            Color.SWEET_BEETROOT -> drawable = R.drawable.beacon_beetroot
            Color.CANDY_FLOSS -> drawable = R.drawable.beacon_candy
            Color.LEMON_TART -> drawable = R.drawable.beacon_lemon
            Color.LIQUORICE_SWIRL -> drawable = R.drawable.beacon_black
            Color.TRANSPARENT -> drawable = R.drawable.beacon_transparent
            else -> {
            }
        }
        return drawable
    }

    /**
     * Returns an R.color ID, not a drawable; null, TRANSPARENT and any other unlisted color all
     * fall back to action_bar.
     */
    fun getBeaconBackgroundColor(color: Color?): Int {
        if (color == null) {
            return R.color.action_bar
        }
        var drawable = R.color.action_bar
        when (color) {
            Color.BLUEBERRY_PIE -> drawable = R.color.bluberry_beacon
            Color.WHITE -> drawable = R.color.white_beacon
            Color.MINT_COCKTAIL -> drawable = R.color.mint_beacon
            Color.ICY_MARSHMALLOW -> drawable = R.color.icy_beacon
            Color.SWEET_BEETROOT -> drawable = R.color.beetroot_beacon
            Color.CANDY_FLOSS -> drawable = R.color.candy_beacon
            Color.LEMON_TART -> drawable = R.color.lemon_beacon
            Color.LIQUORICE_SWIRL -> drawable = R.color.black_beacon
            else -> {
            }
        }
        return drawable
    }

    /**
     * TRANSPARENT has no branch here, so it falls through to the unknown drawable just like null.
     */
    fun getProximityDemoBeaconColorResource(color: Color?): Int {
        var drawable = R.drawable.proximity_demo_unknown_beacon
        if (color == null) {
            return drawable
        }
        when (color) {
            Color.BLUEBERRY_PIE -> drawable = R.drawable.proximity_demo_blueberry_beacon
            Color.WHITE -> drawable = R.drawable.proximity_demo_white_beacon
            Color.MINT_COCKTAIL -> drawable = R.drawable.proximity_demo_mint_beacon
            Color.ICY_MARSHMALLOW -> drawable = R.drawable.proximity_demo_icy_beacon
            Color.SWEET_BEETROOT -> drawable = R.drawable.proximity_demo_beetroot_beacon
            Color.CANDY_FLOSS -> drawable = R.drawable.proximity_demo_candy_beacon
            Color.LEMON_TART -> drawable = R.drawable.proximity_demo_lemon_beacon
            Color.LIQUORICE_SWIRL -> drawable = R.drawable.proximity_demo_black_beacon
            else -> {
            }
        }
        return drawable
    }

    /**
     * Any null entry short-circuits to the unknown drawable. The pair checks run in order and the
     * first match wins, so a list holding BLUEBERRY_PIE, ICY_MARSHMALLOW and MINT_COCKTAIL yields
     * icy_blueberry. List length is not checked, so extra colors are ignored, and an empty list
     * also gives the unknown drawable.
     */
    fun getProximityForegroundDemoTwoAreasColorResource(colors: List<Color?>): Int {
        var drawable = R.drawable.proximity_foreground_demo_two_areas_unknown
        if (colors.contains(null)) {
            return drawable
        }
        if (colors.contains(Color.BLUEBERRY_PIE) && colors.contains(Color.ICY_MARSHMALLOW)) {
            drawable = R.drawable.proximity_foreground_demo_multiple_areas_icy_blueberry
        } else if (colors.contains(Color.MINT_COCKTAIL) && colors.contains(Color.ICY_MARSHMALLOW)) {
            drawable = R.drawable.proximity_foreground_demo_multiple_areas_icy_mint
        } else if (colors.contains(Color.BLUEBERRY_PIE) && colors.contains(Color.MINT_COCKTAIL)) {
            drawable = R.drawable.proximity_foreground_demo_multiple_areas_blueberry_mint
        }
        return drawable
    }

    /**
     * All three colors must be present, in any order; duplicates do not count twice, so
     * [BLUEBERRY_PIE, BLUEBERRY_PIE, MINT_COCKTAIL] gives the unknown drawable.
     */
    fun getProximityForegroundDemoThreeAreasColorResource(colors: List<Color?>): Int {
        val drawable = R.drawable.proximity_foreground_demo_three_areas_unknown
        if (colors.contains(null)) {
            return drawable
        }
        return if (colors.contains(Color.BLUEBERRY_PIE)
            && colors.contains(Color.ICY_MARSHMALLOW)
            && colors.contains(Color.MINT_COCKTAIL)
        ) {
            R.drawable.proximity_foreground_demo_three_areas
        } else drawable
    }

    /**
     * Takes a non-null Color, and the else branch gives beacon_unknown_small for every color not
     * listed.
     */
    fun getSmallBeaconColorResource(color: Color): Int {
        var drawable: Int
        when (color) {
            Color.BLUEBERRY_PIE -> drawable = R.drawable.beacon_blueberry_small
            Color.ICY_MARSHMALLOW -> drawable = R.drawable.beacon_icy_small
            Color.MINT_COCKTAIL -> drawable = R.drawable.beacon_mint_small
            Color.SWEET_BEETROOT -> drawable = R.drawable.beacon_beetroot_small
            Color.CANDY_FLOSS -> drawable = R.drawable.beacon_candy_small
            Color.LEMON_TART -> drawable = R.drawable.beacon_lemon_small
            Color.LIQUORICE_SWIRL -> drawable = R.drawable.beacon_black_small
            Color.WHITE -> drawable = R.drawable.beacon_white_small
            Color.TRANSPARENT -> drawable = R.drawable.beacon_transparent_small
            else -> drawable = R.drawable.beacon_unknown_small
        }
        return drawable
    }

    /**
     * Only ICY_MARSHMALLOW and MINT_COCKTAIL have distinct icons; every other color shares
     * ic_lte_default.
     */
    fun getLteBeaconColorResource(color: Color): Int {
        var drawable: Int
        when (color) {
            Color.ICY_MARSHMALLOW -> drawable = R.drawable.ic_lte_icy
            Color.MINT_COCKTAIL -> drawable = R.drawable.ic_lte_mint
            else -> drawable = R.drawable.ic_lte_default
        }
        return drawable
    }

    /**
     * Three colors get their own icon; any other color, TRANSPARENT included, maps to
     * ic_mirror_blank.
     */
    fun getMirrorColorResource(color: Color): Int {
        var drawable: Int
        when (color) {
            Color.BLUEBERRY_PIE -> drawable = R.drawable.ic_mirror_blueberry
            Color.MINT_COCKTAIL -> drawable = R.drawable.ic_mirror_mint
            Color.ICY_MARSHMALLOW -> drawable = R.drawable.ic_mirror_icy
            else -> drawable = R.drawable.ic_mirror_blank
        }
        return drawable
    }

    /**
     * WHITE, LIQUORICE_SWIRL and TRANSPARENT have no sticker image and fall to stickers_unknown.
     */
    fun getNearableColorResource(color: Color): Int {
        var drawable: Int
        when (color) {
            Color.BLUEBERRY_PIE -> drawable = R.drawable.stickers_purple
            Color.SWEET_BEETROOT -> drawable = R.drawable.stickers_beetrot
            Color.ICY_MARSHMALLOW -> drawable = R.drawable.stickers_blue
            Color.MINT_COCKTAIL -> drawable = R.drawable.stickers_green
            Color.CANDY_FLOSS -> drawable = R.drawable.stickers_pink
            Color.LEMON_TART -> drawable = R.drawable.stickers_yellow
            else -> drawable = R.drawable.stickers_unknown
        }
        return drawable
    }

    /**
     * Unlike the color mappers, this has no fallback drawable: any unlisted type returns 0, which
     * Android treats as no resource, so callers must handle a 0 result.
     */
    fun getNearableTypeResource(nearableType: NearableType): Int {
        var resource = 0
        when (nearableType) {
            NearableType.BAG -> resource = R.drawable.stickers_bag
            NearableType.BIKE -> resource = R.drawable.stickers_bike
            NearableType.BED -> resource = R.drawable.stickers_bed
            NearableType.CAR -> resource = R.drawable.stickers_car
            NearableType.CHAIR -> resource = R.drawable.stickers_chair
            NearableType.DOG -> resource = R.drawable.stickers_dog
            NearableType.DOOR -> resource = R.drawable.stickers_door
            NearableType.FRIDGE -> resource = R.drawable.stickers_fridge
            NearableType.SHOE -> resource = R.drawable.stickers_shoe
            else -> {
            }
        }
        return resource
    }

    /**
     * Multiplies by the display density and truncates toward zero, e.g. 10 dp at density 1.5 gives
     * 15 px, but 3 dp at 1.5 gives 4.5, which becomes 4.
     */
    fun dpToPx(context: Context, dp: Int): Int {
        val resources = context.resources
        return (dp.toFloat() * resources.displayMetrics.density).toInt()
    }

    /**
     * Caches the last applied resource ID in the view's tag under R.id.image_resource_id, so a
     * repeated call with the same ID does not reload the image.
     */
    fun setImageResource(view: ImageView, id: Int) {
        // Objects.equal is null-safe, so on first use the empty tag never matches and the image is
        // set. If other code calls view.setImageResource directly, the tag goes stale, and a later
        // call with the cached ID is wrongly skipped.
        if (!Objects.equal(view.getTag(R.id.image_resource_id), id)) {
            view.setImageResource(id)
            // The tag must be written after the image is set, so the next call compares against
            // the image now shown.
            view.setTag(R.id.image_resource_id, id)
        }
    }
}
