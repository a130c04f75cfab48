/*
 * This hands FragmentHostActivity a new DailySignInRecordList with the tag "DailySignInRecordList"
 * as its first fragment.
 */
package com.evlalio.activity

import androidx.fragment.app.Fragment
import com.evlalio.fragment.DailySignInRecordList

/**
 * 打卡记录
 */
class DailySignInRecordActivity : FragmentHostActivity() {

    override fun firstFragment(): Pair<Fragment, String> =
        Pair(DailySignInRecordList.newInstance(), "DailySignInRecordList")
}
