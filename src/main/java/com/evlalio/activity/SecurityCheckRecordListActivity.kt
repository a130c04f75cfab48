/*
 * Gives FragmentHostActivity a new SecurityCheckRecordList as its first fragment, together with
 * the tag it is added under.
 */
package com.evlalio.activity

import androidx.fragment.app.Fragment
import com.evlalio.fragment.SecurityCheckRecordList

/**
 * 入户安检 - 我的记录
 */
class SecurityCheckRecordListActivity : FragmentHostActivity() {

    override fun firstFragment(): Pair<Fragment, String> =
        Pair(SecurityCheckRecordList.newInstance(), "SecurityCheckRecordList")
}
