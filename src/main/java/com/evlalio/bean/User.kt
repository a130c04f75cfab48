/*
 * Holds one user's record and is Serializable so Java serialization can carry it whole, writing
 * every constructor property. title and user_ids_range are typed Any, so they must hold
 * Serializable values at runtime or writing fails.
 */
package com.evlalio.bean

import java.io.Serializable

data class User(
    val FID: Int,
    val department: String,
    val department_1: String,
    val fid: Int,
    val id: Int,
    val map: String,
    val memo: String,
    val name: String,
    val nav: String,
    val password: String,
    val phone: String,
    val project: String,
    val shijian_group: String,
    val title:  Any,
    val url: String,
    val user_ids_range: Any,
    val usergroup: String,
    val username: String,
    var project_region: String = "",
    val yanshou_time: Int,
    val fuwufei_time: Int,
    val  editor: Int?,
    val  media_switch: Int,
): Serializable
