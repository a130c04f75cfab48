/*
 * Callback for connection status, where type takes one of the codes below and msg is a message
 * string.
 */
package com.evlalio.serial.cors

interface NtripConnectListener {
    
    fun connListener(type: Int, msg: String)

    companion object {
        val CONNECT_STATUS_FAILURE = 0
        val CONNECT_STATUS_SUCCESS = 1
        val DISCONNECT_STATUS_SUCCESS = 2
        val UPDATE_POINT_SUCCESS = 3
        val AUTO_CONNECT_STATUS_FAILURE = 4
    }
}
