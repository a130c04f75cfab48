/*
 * Contract for a device link: set the address, register a listener and a decoder, connect, then
 * write hex commands or raw bytes, with each write reporting success as a Boolean.
 */
package com.evlalio.serial.cors

interface DeviceConnection {
    fun setDeviceAddress(address: String, port: Int)

    fun registConnectionListener(listener: DeviceConnectListener)

    fun unregistConnectionListener()

    fun registDataAnalysis(dataAnalysis: DataAnalysis)

    fun unregistDataAnalysis()

    fun isConnected(): Boolean

    fun connect()

    fun initDevice(bytes: ByteArray?)

    fun disConnect()

    fun writeData(command: String): Boolean

    fun writeData(bytes: ByteArray, start: Int, size: Int): Boolean
}
