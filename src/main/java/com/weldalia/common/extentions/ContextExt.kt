package com.weldalia.common.extentions

import android.content.Context

/** dp 转 px（四舍五入） */
fun Context.dp2px(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

/** dp 转 px（四舍五入） */
fun Context.dp2px(dp: Float): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

/** 屏幕宽度（px） */
fun Context.getScreenWidth2(): Int = resources.displayMetrics.widthPixels
