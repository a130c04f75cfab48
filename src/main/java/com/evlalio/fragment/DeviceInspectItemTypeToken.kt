/*
 * Gson TypeToken that captures the nullable DeviceInspectItem type.
 */
package com.evlalio.fragment

import com.evlalio.bean.DeviceInspectItem
import com.google.gson.reflect.TypeToken

class DeviceInspectItemTypeToken : TypeToken<DeviceInspectItem?>()
