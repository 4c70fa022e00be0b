package com.estimote.apps.main.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DeviceFirmwareVersionTest {

    private static String parts(DeviceFirmwareVersion version) {
        return version.getMajorVersionCharacter() + "." + version.getMidVersionCharacter() + "."
                + version.getMinorVersionCharacter();
    }

    @Test
    public void readsTheVersionFromTheDeviceText() {
        assertEquals("4.13.2", parts(new DeviceFirmwareVersion("4.13.2-beta")));
        assertEquals("3.2.0", parts(new DeviceFirmwareVersion("A3.2")));
        assertEquals("0.0.0", parts(new DeviceFirmwareVersion("no version")));
        assertEquals("0.0.0", parts(new DeviceFirmwareVersion((String) null)));
    }
}
