package com.evlalio.bean

/**
 * <p>
 * <b>EventLevel 巡检事件等级</b>
 * <p>
 */
data class EventLevelBean(
    val level: Int,
    val message: String,
    val color: String
) {
    /** The level spinners show the message. */
    override fun toString() = message
}
