/*
 * Declares a chainable dialog setup: each build setter stores one option and returns the builder
 * for chaining, then showDialog displays the dialog and passes it, with the clicked view, to the
 * confirm or cancel callback.
 */
package com.weldalia.common.utils

import android.app.Dialog
import android.view.View
import androidx.annotation.ColorRes

abstract class Builder {

    abstract fun buildTitle(title: String): Builder

    abstract fun buildMsg(msg: String): Builder

    abstract fun buildSureTextColor(@ColorRes sureTextColorId: Int): Builder

    abstract fun buildCancelTextColor(@ColorRes cancelTextColorId: Int): Builder

    abstract fun buildCancelText(cancelText: String): Builder

    abstract fun buildSureText(sureText: String): Builder

    abstract fun buildCanCancel(canCancel: Boolean): Builder

    abstract fun buildShowCancel(showCancel: Boolean): Builder

    abstract fun showDialog(sureClickListener: (Dialog, View) -> Unit, cancelClickListener: (Dialog, View) -> Unit)
}
