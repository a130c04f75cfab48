package com.evlalio.callback;

/**
 * Notified with the new distance value whenever it changes.
 */
public interface PatrolDistanceInterface {
    void onDistanceChanged(float distance);
}
