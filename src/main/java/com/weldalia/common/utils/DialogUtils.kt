/*
 * Shows one shared confirm/cancel dialog whose texts, colors and flags are set through chained
 * build calls. builder must run first: it stores the context weakly and returns the shared
 * instance, and initDialog reads that context. showDialog then creates or reuses the Dialog, fills
 * a freshly inflated layout from the stored options and shows it. When the dialog is dismissed,
 * its dismiss listener drops the cached dialog and context.
 */
package com.weldalia.common.utils

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.weldalia.common.R
import com.weldalia.common.extentions.dp2px
import com.weldalia.common.extentions.getScreenWidth2
import java.lang.ref.WeakReference

/**
 * 弹框工具类
 */
class DialogUtils : Builder() {

    companion object {
        /**
         * Left uninitialized until builder runs. After a dismiss it is cleared rather than
         * reassigned, so showDialog shows nothing until builder is called again.
         */
        private lateinit var contextWeakReference: WeakReference<Context>
        private var dialog: Dialog? = null
        /**
         * builder always returns this one instance, so options set by an earlier chain carry into
         * later ones unless they are set again.
         */
        private var andDialogUtils = DialogUtils()

        /** 获取弹框对象 */
        fun builder(context: Context): DialogUtils {
            contextWeakReference = WeakReference(context)
            return andDialogUtils
        }

        /** 关闭弹框 */
        fun dismissDialog() {
            // Does nothing when no dialog exists or the dismiss listener has already reset it to
            // null.
            dialog?.dismiss()
        }
    }

    //标题
    private var title = ""

    //提示语
    private var msg = ""

    //确认按钮颜色
    private var sureTextColorId = 0

    //取消按钮颜色
    private var cancelTextColorId = 0

    //确认按钮文案
    private var sureText = ""

    //取消按钮文案
    private var cancelText = ""

    //Dialog是否可请求取消
    private var canCancel = false

    //是否显示取消按钮
    private var showCancel = true

    override fun buildTitle(title: String): Builder {
        this.title = title
        return this
    }

    override fun buildMsg(msg: String): Builder {
        this.msg = msg
        return this
    }

    override fun buildSureTextColor(@ColorRes sureTextColorId: Int): Builder {
        this.sureTextColorId = sureTextColorId
        return this
    }

    override fun buildCancelTextColor(cancelTextColorId: Int): Builder {
        this.cancelTextColorId = cancelTextColorId
        return this
    }

    override fun buildCancelText(cancelText: String): Builder {
        this.cancelText = cancelText
        return this
    }

    override fun buildSureText(sureText: String): Builder {
        this.sureText = sureText
        return this
    }

    override fun buildCanCancel(canCancel: Boolean): Builder {
        this.canCancel = canCancel
        return this
    }

    override fun buildShowCancel(showCancel: Boolean): Builder {
        this.showCancel = showCancel
        return this
    }

    /** 显示弹框 */
    @SuppressLint("InflateParams")
    override fun showDialog(
        sureClickListener: (Dialog, View) -> Unit,
        cancelClickListener: (Dialog, View) -> Unit
    ) {
        initDialog()
        dialog?.run {
            // A showing dialog is closed first. The listener's isShowing check keeps the cached
            // dialog if it is already shown again by the time the listener runs.
            if (isShowing) dismiss()
            // A new view replaces the content on every call, so click listeners from earlier calls
            // go away with the old views.
            val view = View.inflate(context, R.layout.dialog_capture_tip, null)
            val tv_dialog_title = view.findViewById<TextView>(R.id.tv_dialog_title)
            val tv_dialog_msg = view.findViewById<TextView>(R.id.tv_dialog_msg)
            val tv_dialog_cancel = view.findViewById<TextView>(R.id.tv_dialog_cancel)
            val tv_dialog_sure = view.findViewById<TextView>(R.id.tv_dialog_sure)
            val viewLine = view.findViewById<View>(R.id.view)

            //加载布局
            this.setContentView(view)
            // An empty title hides the title view. Empty button texts below keep the layout's own
            // text.
            if (title.isEmpty()) {
                tv_dialog_title.visibility = View.GONE
            } else {
                tv_dialog_title.text = title
                tv_dialog_title.visibility = View.VISIBLE
            }
            tv_dialog_msg.text = msg
            if (cancelText.isNotEmpty()) {
                tv_dialog_cancel.text = cancelText
            }
            if (sureText.isNotEmpty()) {
                tv_dialog_sure.text = sureText
            }
            // 0 is the unset default, so only a positive resource id overrides the layout's text
            // color.
            if (sureTextColorId > 0) {
                tv_dialog_sure.setTextColor(ContextCompat.getColor(context, sureTextColorId))
            }
            if (cancelTextColorId > 0) {
                tv_dialog_cancel.setTextColor(ContextCompat.getColor(context, cancelTextColorId))
            }

            // The view with id view is shown and hidden together with the cancel button.
            viewLine.visibility = if (showCancel) View.VISIBLE else View.GONE
            tv_dialog_cancel.visibility = if (showCancel) View.VISIBLE else View.GONE
            //取消按钮点击事件
            tv_dialog_cancel.setOnClickListener { v -> cancelClickListener(this, v) }
            //确定按钮点击事件
            tv_dialog_sure.setOnClickListener { v -> sureClickListener(this, v) }
            //是否可点击外移除Dialog
            this.setCancelable(canCancel)
            // 显示弹窗
            this.show()
        }
    }

    /** 初始化Dialog */
    private fun initDialog() {
        // A new Dialog is made only when the cached dialog's base context is not the current
        // context, for example after builder was called with another context; otherwise the cached
        // dialog is reused. If the context is gone, nothing is set up.
        contextWeakReference.get()?.let {context ->
            if ((dialog?.context as? ContextWrapper)?.baseContext !== context) dialog = Dialog(context, R.style.hh_dialog_style)
            dialog?.run {
                val window: Window? = window
                window?.decorView?.setPadding(0, 0, 0, 0)
                val attributes = window?.attributes
                // If getScreenWidth2 returns 1080 and dp2px(80) returns 240, the dialog is 840
                // wide.
                attributes?.width = context.getScreenWidth2() - context.dp2px(80)
                window?.attributes = attributes
                // This is set on every call and replaces the previous listener on a reused dialog.
                this.setOnDismissListener {
                    // State is cleared only when this dialog is still the cached one and is not
                    // showing, so dismissing a replaced dialog leaves the newer one in place.
                    if (dialog === this && !isShowing) {
                        contextWeakReference.clear()
                        dialog = null
                    }
                }
            }
        }

    }

}
