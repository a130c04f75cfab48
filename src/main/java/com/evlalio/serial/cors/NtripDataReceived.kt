/*
 * Callback receiving a slice of a byte buffer, given by start offset and size.
 */
package com.evlalio.serial.cors

interface NtripDataReceived {

    fun onDataReceive(buffer: ByteArray, start: Int, size: Int)

}
