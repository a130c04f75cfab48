/*
 * Single-method callback that reports a clicked view together with its position.
 */
package com.evlalio.callback

import android.view.View

interface IOnItemClickListener {

    /**
     * 点击事件
     */
    fun on_Item_Click(view: View, postion: Int)
}
