package com.evlalio.activity

import androidx.fragment.app.Fragment
import com.evlalio.fragment.OnlineMonitorFragment

/**
 * 在线监测: 宿主 OnlineMonitorFragment (its 筛选 menu goes into the toolbar); the device lists it opens
 * (OnlineMonitorList) are added to R.id.fl_main too and removed one by one on back.
 */
class OnlineMonitorActivity : FragmentHostActivity() {

    override fun firstFragment(): Pair<Fragment, String> =
        Pair(OnlineMonitorFragment.newInstance(), "OnlineMonitorFragment")
}
