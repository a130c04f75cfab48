package com.evlalio.serial.cors

interface DeviceConnectListener {
    /**
     * @param type 0:连接失败; 1:连接成功; 2:断开连接
     * @param obj 与连接结果有关的对象类(字符串或者对象类)
     */
    fun connListener(type: Int, obj: Any)

    /**
     * Same codes as the type values in connListener's doc.
     */
    companion object {
        val CONNECT_STATUS_FAILURE = 0
        val CONNECT_STATUS_SUCCESS = 1
        val DISCONNECT_STATUS_SUCCESS = 2
    }
}
