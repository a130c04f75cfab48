/*
 * File-level log tag used by ConstellationSignalView's layout logging.
 */
package com.evlalio.serial.satellite

const val TAG = "ConstellationSignalView"
