/*
 * Gives FragmentHostActivity a new EventRecordList as its first fragment, added under the tag
 * given here.
 */
package com.evlalio.activity

import androidx.fragment.app.Fragment
import com.evlalio.fragment.EventRecordList

/**
 * 事件记录
 */
class EventListActivity : FragmentHostActivity() {

    override fun firstFragment(): Pair<Fragment, String> =
        Pair(EventRecordList.newInstance(), "EventRecordList")
}
