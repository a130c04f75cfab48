package com.evlalio.activity

import androidx.fragment.app.Fragment
import com.evlalio.fragment.CompassFragment

/**
 * 放样页面: 宿主 CompassFragment (放样模式), 目标点为 JS GPS_Fangyang 传入的 lon / lat; the target
 * point comes from the page, so it is not editable here.
 */
class FangYangActivity : FragmentHostActivity() {

    override fun firstFragment(): Pair<Fragment, String> = Pair(
        CompassFragment.newInstance(CompassFragment.FROM_FANGYANG,
            intent.getDoubleExtra("lon", 0.0), intent.getDoubleExtra("lat", 0.0), false),
        CompassFragment.TAG)
}
