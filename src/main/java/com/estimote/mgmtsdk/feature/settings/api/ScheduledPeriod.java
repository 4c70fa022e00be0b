/*
 * Holds a daily time window as start and end seconds since midnight and converts it to and from
 * hour, minute and second Time values. The long-based constructor checks each bound against [0,
 * 86400), and the nested Time class checks each field of an hour-minute-second triple. toBytes
 * packs the two bounds one after the other. Equality and hashing use just the two second counts.
 */
package com.estimote.mgmtsdk.feature.settings.api;

import com.estimote.coresdk.repackaged.android_21.ByteUtils;

public class ScheduledPeriod {

    private static final long MIN_DAY_TIME = 0;
    /**
     * A day has 86400 seconds, so valid times run from 0 to 86399.
     */
    private static final long MAX_DAY_TIME = 24 * 60 * 60;

    private final long startTimeSeconds;
    private final long endTimeSeconds;

    public ScheduledPeriod(long startTimeSeconds, long endTimeSeconds) {
        if (startTimeSeconds < MIN_DAY_TIME || startTimeSeconds >= MAX_DAY_TIME) {
            throw new IllegalArgumentException("Scheduled start time must be in range [0,86400)");
        }
        if (endTimeSeconds < MIN_DAY_TIME || endTimeSeconds >= MAX_DAY_TIME) {
            throw new IllegalArgumentException("Scheduled end time must be in range [0,86400)");
        }

        this.startTimeSeconds = startTimeSeconds;
        this.endTimeSeconds = endTimeSeconds;
    }

    /**
     * Converts each Time to seconds since midnight, without the range check of the other
     * constructor. For example, 13:05:30 gives 13*3600 + 5*60 + 30 = 47130.
     */
    public ScheduledPeriod(Time startTime, Time endTime) {
        long startTimeSeconds = startTime.hours * 60 * 60 + startTime.minutes * 60 + startTime.seconds;
        long endTimeSeconds = endTime.hours * 60 * 60 + endTime.minutes * 60 + endTime.seconds;

        this.startTimeSeconds = startTimeSeconds;
        this.endTimeSeconds = endTimeSeconds;
    }

    public Time getStartTime() {
        return new Time(this.startTimeSeconds);
    }

    public Time getEndTime() {
        return new Time(this.endTimeSeconds);
    }

    /**
     * Encodes the start and then the end, each converted with ByteUtils.toByteArray from the int
     * value and 20. The loop copies the start bytes first and the end bytes after them, so the
     * result length is the sum of the two lengths.
     */
    public byte[] toBytes() {
        byte[] startTimeArray = ByteUtils.toByteArray((int) startTimeSeconds, 20);
        byte[] endTimeArray = ByteUtils.toByteArray((int) endTimeSeconds, 20);

        byte[] result = new byte[startTimeArray.length + endTimeArray.length];
        for (int i = 0; i < result.length; i++) {
            if (i < startTimeArray.length) {
                result[i] = startTimeArray[i];
            } else {
                result[i] = endTimeArray[i - startTimeArray.length];
            }
        }

        return result;
    }

    @Override
    public String toString() {
        return "ScheduledTime{" +
                "from=" + startTimeSeconds +
                ", to=" + endTimeSeconds +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScheduledPeriod period = (ScheduledPeriod) o;

        if (startTimeSeconds != period.startTimeSeconds) return false;
        return endTimeSeconds == period.endTimeSeconds;

    }

    @Override
    public int hashCode() {
        // Folds each long into an int the same way Long.hashCode does and combines the two with
        // factor 31. This stays consistent with equals, which compares the same two fields.
        int result = (int) (startTimeSeconds ^ (startTimeSeconds >>> 32));
        result = 31 * result + (int) (endTimeSeconds ^ (endTimeSeconds >>> 32));
        return result;
    }

    public static class Time {

        public final int hours;
        public final int minutes;
        public final int seconds;

        public Time(int hours, int minutes, int seconds) {
            if (hours < 0 || hours >= 24) {
                throw new IllegalArgumentException("Hours must be in range [0,23]");
            }
            if (minutes < 0 || minutes >= 60) {
                throw new IllegalArgumentException("Minutes must be in range [0,59]");
            }
            if (seconds < 0 || seconds >= 60) {
                throw new IllegalArgumentException("Seconds must be in range [0,59]");
            }
            this.hours = hours;
            this.minutes = minutes;
            this.seconds = seconds;
        }

        /**
         * Splits seconds since midnight into fields. For example, 47130 gives 47130 / 3600 = 13
         * hours, 330 / 60 = 5 minutes and 47130 % 60 = 30 seconds. Unlike the three-argument
         * constructor, this one checks no ranges.
         */
        public Time(long seconds) {
            this.hours = (int) (seconds / (60 * 60));
            this.minutes = (int) ((seconds % (60 * 60)) / 60);
            this.seconds = (int) (seconds % 60);
        }

    }

}
