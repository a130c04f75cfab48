package com.evlalio.activity

import androidx.fragment.app.Fragment
import com.evlalio.fragment.SecurityCheckRiskList

/**
 * 入户安检 - 隐患记录（工商业 / 居民）: "type" is "工商" or "居民" (SecurityCheckMainFragment); it
 * selects which defects are listed.
 */
class SecurityCheckRiskListActivity : FragmentHostActivity() {

    override fun firstFragment(): Pair<Fragment, String> =
        Pair(SecurityCheckRiskList.newInstance(intent.getStringExtra("type") ?: ""), "SecurityCheckRiskList")
}
