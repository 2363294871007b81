package com.valvirio.android_googleplay.dq3_gp;

/**
 * A start and end tick with a tap count; reset zeroes all three fields.
 */
class TimedValue {
    public long endTick;
    public long startTick;
    public int tapCount;

    public TimedValue() {
        reset();
    }

    /**
     * Every slot is filled, so callers never see null entries.
     */
    public static TimedValue[] createArray(int size) {
        TimedValue[] values = new TimedValue[size];

        for (int i = 0; i < size; i++) {
            values[i] = new TimedValue();
        }

        return values;
    }

    public void reset() {
        startTick = 0L;
        endTick = 0L;
        tapCount = 0;
    }
}
