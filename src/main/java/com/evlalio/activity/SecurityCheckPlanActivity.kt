/*
 * Gives FragmentHostActivity a new SecurityCheckPlanList as its first fragment, together with the
 * tag it is added under.
 */
package com.evlalio.activity

import androidx.fragment.app.Fragment
import com.evlalio.fragment.SecurityCheckPlanList

/**
 * 入户安检 - 任务制定
 */
class SecurityCheckPlanActivity : FragmentHostActivity() {

    override fun firstFragment(): Pair<Fragment, String> =
        Pair(SecurityCheckPlanList.newInstance(), "SecurityCheckPlanList")
}
