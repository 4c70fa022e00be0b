/*
 * Parses a firmware version string into three integers, major, mid and minor, which
 * FirmwareSettingChecker compares. Null input or input with no match yields 0.0.0.
 */
package com.estimote.apps.main.utils;

import com.estimote.coresdk.common.internal.utils.Preconditions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceFirmwareVersion {

    private int majorVersionCharacter;
    private int midVersionCharacter;
    private int minorVersionCharacter;
    /**
     * Optional leading A or B letters, then major.mid, an optional third part of a single digit,
     * and an optional dash suffix that is ignored. For example, "A4.9.1-beta" gives 4, 9, 1 and
     * "4.9" gives 4, 9, 0.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile(
            "[A-B]*([0-9]+)\\.([0-9]+)(?:\\.([0-9])){0,1}(?:-([a-zA-z0-9_]+)){0,1}");

    public DeviceFirmwareVersion(String version) {
        try {
            // A NullPointerException thrown here or below goes to the catch, which sets 0.0.0.
            Preconditions.checkNotNull(version);

            Matcher matcher = VERSION_PATTERN.matcher(version);
            // find() accepts a match anywhere in the string. A digit run too large for int makes
            // parseInt throw NumberFormatException, which is not caught.
            if (matcher.find()) {
                majorVersionCharacter = Integer.parseInt(matcher.group(1));
                midVersionCharacter = Integer.parseInt(matcher.group(2));
                minorVersionCharacter = (matcher.group(3) != null)
                        ? Integer.parseInt(matcher.group(3))
                        : 0;
            } else {
                majorVersionCharacter = 0;
                midVersionCharacter = 0;
                minorVersionCharacter = 0;
            }
        } catch (NullPointerException e) {
            majorVersionCharacter = 0;
            minorVersionCharacter = 0;
            midVersionCharacter = 0;
        }
    }

    public DeviceFirmwareVersion(int majorVersionCharacter, int midVersionCharacter, int minorVersionCharacter) {
        this.majorVersionCharacter = majorVersionCharacter;
        this.midVersionCharacter = midVersionCharacter;
        this.minorVersionCharacter = minorVersionCharacter;

    }

    public int getMajorVersionCharacter() {
        return majorVersionCharacter;
    }

    public int getMidVersionCharacter() {
        return midVersionCharacter;
    }

    public int getMinorVersionCharacter() {
        return minorVersionCharacter;
    }
}
