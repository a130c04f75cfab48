/*
 * Callback receiving an elapsed duration split into hours and minutes.
 */
package com.evlalio.callback;

public interface OnDurationTime {
    void durationTime(int hour, int minute);
}
