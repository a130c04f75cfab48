package com.evlalio.until.view

import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar

/**
 * Shows a Material Snackbar anchored on [view] with the text [msg]. When [action] is given, the
 * snackbar carries a button with that text which runs [listener].
 */
fun showSnackbar(
    view: View,
    @StringRes msg: Int,
    length: Int,
    @StringRes action: Int? = null,
    listener: (View) -> Unit = {}
) {
    val snackbar = Snackbar.make(view, msg, length)
    if (action != null) {
        snackbar.setAction(action, listener)
    }
    snackbar.show()
}
