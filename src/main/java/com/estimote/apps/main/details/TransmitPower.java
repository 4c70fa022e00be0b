/*
 * Maps a hardware string to one of four transmit-power tables. Each table pairs a list of power
 * levels with a list of approximate range labels of the same length, so index i of
 * getPowerLevels() goes with index i of getRanges(). Callers pick a table with
 * getTransmitPowerRange and then read both lists together.
 */
package com.estimote.apps.main.details;

import java.util.Arrays;
import java.util.List;

public enum TransmitPower {
    RANGE_MINUS_30_4 {
        @Override
        public List<Integer> getPowerLevels() {
            return Arrays.asList(-30, -20, -16, -12, -8, -4, 0, 4);
        }

        @Override
        public List<String> getRanges() {
            return Arrays.asList("~ 1.5m / 5ft", "~ 3.5m / 12ft", "~ 7m / 22ft", "~ 15m / 50ft",
                    "~ 30m / 100ft", "~ 40m / 130ft", "~ 50m / 160ft", "~ 70m / 230ft");
        }
    },
    /**
     * Differs from RANGE_MINUS_30_4 only in its first pair: -40 with "~ 1m / 3ft".
     */
    RANGE_MINUS_40_4 {
        @Override
        public List<Integer> getPowerLevels() {
            return Arrays.asList(-40, -20, -16, -12, -8, -4, 0, 4);
        }

        @Override
        public List<String> getRanges() {
            return Arrays.asList("~ 1m / 3ft", "~ 3.5m / 12ft", "~ 7m / 22ft", "~ 15m / 50ft",
                    "~ 30m / 100ft", "~ 40m / 130ft", "~ 50m / 160ft", "~ 70m / 230ft");
        }
    },
    RANGE_MINUS_40_10 {
        @Override
        public List<Integer> getPowerLevels() {
            // Nine entries: the extra level, 10, pairs with the ninth label, "~ 200m / 650ft".
            return Arrays.asList(-40, -20, -16, -12, -8, -4, 0, 4, 10);
        }

        @Override
        public List<String> getRanges() {
            return Arrays.asList("~ 1m / 3ft", "~ 3.5m / 12ft", "~ 7m / 22ft", "~ 15m / 50ft",
                    "~ 30m / 100ft", "~ 40m / 130ft", "~ 50m / 160ft", "~ 70m / 230ft",
                    "~ 200m / 650ft");
        }
    },

    RANGE_MINUS_40_20 {
        @Override
        public List<Integer> getPowerLevels() {
            // Same nine-entry shape as RANGE_MINUS_40_10, but the top level is 20 and it keeps the
            // same 200 m label.
            return Arrays.asList(-40, -20, -16, -12, -8, -4, 0, 4, 20);
        }

        @Override
        public List<String> getRanges() {
            return Arrays.asList("~ 1m / 3ft", "~ 3.5m / 12ft", "~ 7m / 22ft", "~ 15m / 50ft",
                    "~ 30m / 100ft", "~ 40m / 130ft", "~ 50m / 160ft", "~ 70m / 230ft",
                    "~ 200m / 650ft");
        }
    };

    /**
     * Each call builds a new fixed-size list through Arrays.asList, so add or remove on the result
     * throws UnsupportedOperationException.
     */
    public abstract List<Integer> getPowerLevels();

    public abstract List<String> getRanges();

    /**
     * Tests hardware prefixes in order and returns on the first match. For example, "F3..." yields
     * RANGE_MINUS_40_10, and a string that matches no prefix falls through to RANGE_MINUS_30_4. A
     * null hardware throws NullPointerException at the first startsWith.
     */
    public static TransmitPower getTransmitPowerRange(String name, String hardware) {
        if (hardware.startsWith("G")) {
            return RANGE_MINUS_40_4;
        } else if (hardware.startsWith("F2")) {
            return RANGE_MINUS_30_4;
        } else if (hardware.startsWith("F3")) {
            return RANGE_MINUS_40_10;
        } else if (hardware.startsWith("I1")) {
            return  RANGE_MINUS_40_20;
        } else if (hardware.startsWith("J")) {
            return RANGE_MINUS_40_4;
        } else if (hardware.startsWith("G")) {
            return RANGE_MINUS_40_4;
        } else
            return RANGE_MINUS_30_4;
    }
}
