/*
 * Parses a hardware revision into a series letter and two numbers, for example "D3.4" into "D", 3,
 * 4. Null or unmatched input falls back to series "A" with 0.0, which HardwareSettingChecker then
 * compares by letter.
 */
package com.estimote.apps.main.utils;

import com.estimote.coresdk.common.internal.utils.Preconditions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceHardwareVersion {

    private String majorVersionCharacter;
    private int midVersionCharacter;
    private int minorVersionCharacter;
    /**
     * Exactly one upper-case letter, then digits, a dot and digits. find() accepts the match
     * anywhere, so "rev F3.2x" gives "F", 3, 2.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile(
            "([A-Z])([0-9]+)\\.([0-9]+)");

    public DeviceHardwareVersion(String version) {
        try {
            Preconditions.checkNotNull(version);

            Matcher matcher = VERSION_PATTERN.matcher(version);
            if (matcher.find()) {
                majorVersionCharacter = matcher.group(1);
                midVersionCharacter = Integer.parseInt(matcher.group(2));
                minorVersionCharacter = Integer.parseInt(matcher.group(3));
            } else {
                // An unparseable revision is reported as series A, not as a missing value.
                majorVersionCharacter = "A";
                midVersionCharacter = 0;
                minorVersionCharacter = 0;
            }
        } catch (NullPointerException e) {
            majorVersionCharacter = "A";
            minorVersionCharacter = 0;
            midVersionCharacter = 0;
        }
    }

    public String getMajorVersionCharacter() {
        return majorVersionCharacter;
    }

    public int getMidVersionCharacter() {
        return midVersionCharacter;
    }

    public int getMinorVersionCharacter() {
        return minorVersionCharacter;
    }

}
