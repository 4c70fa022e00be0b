/*
 * Defines two proximity profiles, NEAR and FAR. Each builds a Zone whose two bounds depend on the
 * phone model read from Build.MODEL, and each has a short label string. The switch matches model
 * names exactly and case-sensitively, and any model not listed takes the default branch. Every
 * getZone call returns a new Zone.
 */
package com.estimote.apps.main.demos.common.domain;

import android.os.Build;

import com.estimote.sdk.mirror.context.Zone;

public enum ZoneProfile {

    NEAR() {
        @Override
        public Zone getZone() {
            // Only Nexus 5 differs here: it gets Zone(0.0, 7.0). Every other listed model and the
            // default get Zone(0.0, 6.0), so removing those other cases would not change the
            // result.
            switch (Build.MODEL) {
                case "ALE-L21":
                    return new Zone(0.0, 6.0);
                case "F8331":
                    return new Zone(0.0, 6.0);
                case "SM-G920F":
                    return new Zone(0.0, 6.0);
                case "Nexus 6":
                    return new Zone(0.0, 6.0);
                case "Nexus 5X":
                    return new Zone(0.0, 6.0);
                case "Pixel XL":
                    return new Zone(0.0, 6.0);
                case "Nexus 5":
                    return new Zone(0.0, 7.0);
                default:
                    return new Zone(0.0, 6.0);
            }
        }

        @Override
        public String getMessage() {
            return "near";
        }
    },
    FAR() {
        @Override
        public Zone getZone() {
            switch (Build.MODEL) {
                case "ALE-L21":
                    return new Zone(10.0, 18.0);
                case "F8331":
                    return new Zone(10.0, 18.0);
                case "SM-G920F":
                    return new Zone(10.0, 18.0);
                case "Nexus 6":
                    return new Zone(10.0, 18.0);
                case "Nexus 5X":
                    return new Zone(10.0, 18.0);
                case "Pixel XL":
                    return new Zone(10.0, 18.0);
                case "Nexus 5":
                    // On a Nexus 5, FAR starts at 12.0 instead of 10.0, while the upper bound
                    // stays 18.0 for every model.
                    return new Zone(12.0, 18.0);
                default:
                    return new Zone(10.0, 18.0);
            }
        }

        @Override
        public String getMessage() {
            return "far";
        }
    };

    public abstract Zone getZone();

    public abstract String getMessage();
}
