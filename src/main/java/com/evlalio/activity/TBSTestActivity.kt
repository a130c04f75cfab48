/*
 * Shows a single web page in a Tencent X5 WebView, titled from the launching intent. onCreate
 * reads the "titleName" and "url" extras and sets up the toolbar with an up arrow, then calls
 * initView, which binds the progress bar and web view and hands off to initWebView. initWebView
 * installs a client and a chrome client, which show and hide the progress bar as the page loads,
 * and then loads the URL. Link navigation inside the page is suppressed, and onDestroy clears and
 * destroys the web view.
 */
package com.evlalio.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import quarelor.system.dlgk.com.arcgis_app.R
import com.evlalio.until.log.YLog
import com.evlalio.until.view.MyWebView
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class TBSTestActivity : BaseActivity() {

    /**
     * Both url and titleName stay null when the intent has no extras; then no page is loaded and
     * the action bar keeps its default title.
     */
    private var url: String? = null
    private var titleName: String? = null
    private var titleBar: Toolbar? = null
    private lateinit var progressBar: ProgressBar
    private lateinit var webView: MyWebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tbs_test_web)
        titleBar = findViewById<View>(R.id.toolbar) as Toolbar
        val extras = intent.extras
        extras?.run {
            titleName = getString("titleName")
            url = getString("url")
        }
        titleBar?.run {
            setSupportActionBar(this)
            supportActionBar?.run {
                // An empty or null title leaves the action bar's existing title in place.
                if (!TextUtils.isEmpty(titleName)) {
                    setTitle(titleName)
                }
                setDisplayHomeAsUpEnabled(true)
            }
        }
        YLog.writeLog("----url:" + url)
        initView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            this@TBSTestActivity.finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Incoming messages are ignored here.
     */
    override fun handleMsg(msg: Message) {

    }

    override fun set_Title_Text_Center(text: String) {
    }

    /**
     * Must run after setContentView, because findViewById needs the inflated layout; initWebView
     * then relies on both lateinit fields being assigned.
     */
    private fun initView() {
        progressBar = findViewById<View>(R.id.progressBar) as ProgressBar
        webView = findViewById<View>(R.id.webView) as MyWebView
        initWebView()
    }

    private fun initWebView() {
        // Guards the lateinit fields against UninitializedPropertyAccessException; when called
        // from initView, both are always set.
        if (::webView.isInitialized && ::progressBar.isInitialized) {
            webView!!.settings.javaScriptEnabled = true
            webView!!.webViewClient = object : WebViewClient() {

                // Hiding the bar here and again at progress 100 in onProgressChanged means either
                // callback can end the loading indicator.
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    progressBar.visibility = View.GONE
                    YLog.writeLog("加载完成")
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    progressBar.visibility = View.VISIBLE
                }

                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    super.onReceivedError(view, request, error)
                    YLog.writeLog("加载错误")
                }

                /**
                 * 点击跳转其他页面方法
                 */
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    /*页面不做跳转方法*/
                    return true
                }
            }
            webView!!.webChromeClient =  object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    // For example, progress 40 shows the bar filled to 40, and 100 hides it.
                    if (newProgress == 100) {
                        progressBar.visibility = View.GONE
                    } else {
                        progressBar.visibility = View.VISIBLE
                        progressBar.progress = newProgress
                    }
                    super.onProgressChanged(view, newProgress)
                }
            }
            // Nothing is loaded when no url extra was supplied.
            url?.let {
                webView!!.loadUrl(it)
            }

        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Skips cleanup if webView was never assigned, which would otherwise throw on access.
        if (::webView.isInitialized) {
            webView?.run {
                clearCache(true)
                webChromeClient = null
                // Replaces the current page with empty HTML before clearing history; destroy()
                // runs last because the view must not be used after it.
                loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
                clearHistory()
                destroy()
            }
        }
    }


}
