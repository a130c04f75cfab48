package com.evlalio.fragment

import android.content.Context
import androidx.fragment.app.Fragment
import com.evlalio.adapter.DeviceInspectAdapter
import com.evlalio.bean.DeviceInspectItem

/**
 * 绑定列表的图层下拉框适配器：显示各图层名称，fragment 为所属页面
 */
class DeviceSpinnerAdapter(spinnerList: List<DeviceInspectItem>, val fragment: Fragment, context: Context) :
    DeviceInspectAdapter(context, spinnerList)
