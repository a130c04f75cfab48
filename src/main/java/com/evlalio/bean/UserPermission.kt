/*
 * Holds one nullable integer per management area for a user and is Serializable, so the whole set
 * can be stored or passed at once.
 */
package com.evlalio.bean

import java.io.Serializable

/**
 * Every field is nullable, so readers must handle an absent value.
 */
data class UserPermission(
    val patrol_user: Int?,
    val patrol_manage: Int?,
    val event_manage: Int?,
    val construction_manage: Int?,
    val car_manage: Int?,
    val dot_patrol_manage: Int?,
    val rtu_manage: Int?,  // "RTU管理表",
    val attendance_manage :Int?,
    val kanban_manage : Int?,
    val user_manage: Int?,
) : Serializable
