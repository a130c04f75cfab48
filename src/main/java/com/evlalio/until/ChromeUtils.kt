/*
 * Works out which web engine the app is using and whether its Chrome version is new enough, then
 * reports the result in dialogs. The X5 engine is tried first, through `MyWebView`'s
 * `x5WebViewExtension`, and the system `WebView` is the fallback. The chosen engine's user-agent
 * string goes to the private parser, which returns the full version text and the major number.
 * `chromeVersion(context, isClick)` compares that major number with the minimum and offers to open
 * `TBSTestActivity` when it is too low. `chromeVersionDialog` only shows the version. Both feed
 * the shared `showAlertDialog` helper, and the class holds no state, so the lazy `init` instance
 * is just a convenient handle.
 */
package com.evlalio.until

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.webkit.WebView
import com.evlalio.activity.TBSTestActivity
import com.evlalio.until.view.MyWebView
import com.weldalia.common.utils.DialogUtils
import com.weldalia.common.utils.HHTipUtils
import com.tencent.smtt.sdk.QbSdk
import java.util.Locale
import java.util.regex.Pattern

class ChromeUtils {
    companion object {
        private const val minChromeVersion = 67

        /**
         * The lazy block runs under a lock, so concurrent first accesses all get the same
         * instance.
         */
        val init by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ChromeUtils()
        }
    }

    /**
     * 检测版本
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun chromeVersion(context: Context, isClick: Boolean = false) {
        // Any exception from building the web views, parsing or showing dialogs ends in the toast
        // at the bottom instead of reaching the caller.
        try {
            //优先X5
            val x5WebView = MyWebView(context)
            // The X5 branch runs only when `MyWebView` exposes an extension; otherwise the system
            // `WebView`'s user agent is checked instead.
            if (x5WebView.x5WebViewExtension != null) {
                val userAgent: String = x5WebView.settings.userAgentString
                // When the user agent has no "chrome/" token, the parser returns ("", 0), so the
                // version counts as too low and the warning appears.
                val (localVersion, mainVersion) = chromeVersion(userAgent)
                val tbsCoreVersion = QbSdk.getTbsVersion(context)
                // Example: a user agent containing "Chrome/66.0.3359.126" gives a major of 66, and
                // 66 < 67 shows the upgrade prompt.
                if (mainVersion < minChromeVersion) {
                    showAlertDialog(
                        context,
                        "提示",
                        "内核类型：X5内核_${tbsCoreVersion}\n\nChrome版本：$localVersion\n\n最低支持版本：$minChromeVersion.0.0.0\n\nX5内核版本过低，可能导致管线助手功能异常，请安装线上内核",
                        "立即升级",
                        "取消",
                        { dialog, _ ->
                            dialog.dismiss()
                            // The activity receives the target page in the "url" extra and an
                            // empty "titleName".
                            val intent = Intent(context, TBSTestActivity::class.java)
                            intent.putExtra("url", "http://debugtbs.qq.com")
                            intent.putExtra("titleName", "")
                            context.startActivity(intent)
                        }
                    ) { dialog, _ ->
                        dialog.dismiss()
                    }
                } else {
                    // When the version is fine, a dialog appears only for an explicit request
                    // (`isClick` true), so automatic checks stay silent.
                    if (isClick) {
                        showAlertDialog(
                            context,
                            "版本信息",
                            "内核类型：X5内核_${tbsCoreVersion}\n\nChrome版本：$localVersion\n\n最低支持版本：$minChromeVersion.0.0.0",
                            "确定",
                            null,
                            { dialog, _ ->
                                dialog.dismiss()
                            })
                    }
                }
            } else {
                // The system engine has no TBS core version, so its messages omit that number.
                val userAgent: String = WebView(context).settings.userAgentString
                //如果本地版本过低
                val (localVersion, mainVersion) = chromeVersion(userAgent)
                if (mainVersion < minChromeVersion) {
                    showAlertDialog(
                        context,
                        "提示",
                        "内核类型：本地内核\n\nChrome版本：$localVersion\n\n最低支持版本：$minChromeVersion.0.0.0\n\n本地内核版本过低，可能导致管线助手功能异常，请安装线上内核",
                        "立即安装",
                        "取消",
                        { dialog, _ ->
                            dialog.dismiss()
                            val intent = Intent(context, TBSTestActivity::class.java)
                            intent.putExtra("url", "http://debugtbs.qq.com")
                            intent.putExtra("titleName", "")
                            context.startActivity(intent)
                        }
                    ) { dialog, _ ->
                        dialog.dismiss()
                    }
                } else {
                    if (isClick) {
                        showAlertDialog(
                            context,
                            "版本信息",
                            "内核类型：本地内核\n\nChrome版本：$localVersion\n\n最低支持版本：$minChromeVersion.0.0.0",
                            "确定",
                            null,
                            { dialog, _ ->
                                dialog.dismiss()
                            })
                    }
                }
            }
        } catch (e: Exception) {
            HHTipUtils.getInstance().showToast(context, "检测版本出错，请稍后再试")
        }
    }

    /**
     * 解析UA，返回
     * 内核版本
     * 大版本
     */
    private fun chromeVersion(userAgent: String): Pair<String, Int> {
        // Lowercasing lets the lowercase pattern match the "Chrome/" token as browsers write it.
        val uaLowCase = userAgent.lowercase(Locale.ROOT)
        var stringLatest = ""
        var versionMain = 0
        try {
            // The pattern captures the run of digits and dots after "chrome/", and `find` stops at
            // the first occurrence.
            val pattern = Pattern.compile("chrome/([\\d.]+)")
            val matcher = pattern.matcher(uaLowCase)
            if (matcher.find()) {
                // `group()` is the whole match, e.g. "chrome/86.0.4240.99", so splitting on "/"
                // gives ["chrome", "86.0.4240.99"].
                val stringVal = matcher.group()
                val arr = stringVal.split("/")
                // The first dotted part becomes the major, here 86. If `toInt` throws,
                // `stringLatest` is not assigned yet, so the result stays ("", 0).
                versionMain = arr[1].split(".")[0].toInt()
                stringLatest = arr[1]
            }
        } catch (e: Exception) {
        }
        // Returns ("", 0) when nothing matched or parsing failed.
        return Pair(stringLatest, versionMain)
    }

    /**
     * 版本信息弹出
     */
    fun chromeVersionDialog(context: Context) {
        //优先X5
        val x5WebView = MyWebView(context)
        // This uses the same engine choice as the check above, but with no version comparison and
        // no try/catch, so exceptions reach the caller.
        if (x5WebView.x5WebViewExtension != null) {
            val userAgent: String = x5WebView.settings.userAgentString
            val (localVersion, _) = chromeVersion(userAgent)
            val tbsCoreVersion = QbSdk.getTbsVersion(context)
            showAlertDialog(
                context,
                "版本信息",
                "X5内核版本：$tbsCoreVersion\n\nChrome版本：$localVersion",
                "确定",
                null,
                { dialog, _ ->
                    dialog.dismiss()
                })
        } else {
            val userAgent: String = WebView(context).settings.userAgentString
            val (localVersion, _) = chromeVersion(userAgent)
            // The system-engine message shows only the version text, in brackets.
            showAlertDialog(context, "版本信息", "本地内核版本[$localVersion]", "确定", null, { dialog, _ ->
                dialog.dismiss()
            })
        }
    }

    /**
     * 信息弹出框
     */
    private fun showAlertDialog(
        context: Context,
        title: String,
        message: String,
        positiveButtonText: String,
        negativeButtonText: String?,
        positiveListener: DialogInterface.OnClickListener,
        negativeListener: DialogInterface.OnClickListener? = null
    ) {
        // The dialog cannot be dismissed by cancelling, and its cancel button appears only when
        // `negativeButtonText` is non-null. Both buttons forward to the listeners with `which` set
        // to 0, and a null `negativeListener` makes the cancel click call nothing.
        DialogUtils.builder(context)
            .buildTitle(title)
            .buildMsg(message)
            .buildCanCancel(canCancel = false)
            .buildCancelText(negativeButtonText ?: "")
            .buildShowCancel(null != negativeButtonText)
            .buildSureText(positiveButtonText)
            .showDialog({ callback, _ ->
                positiveListener.onClick(callback, 0)
            }, { callback, _ ->
                negativeListener?.onClick(callback, 0)
            })
    }
}
