/*
 * Callbacks that SourceTable fires at a table's start, for each mount point name, and at its end.
 */
package com.evlalio.serial.cors

interface MoundPointListener {
    fun addMoundPoint(moundPoint: String)

    fun onStart()
    fun onStop()
}
