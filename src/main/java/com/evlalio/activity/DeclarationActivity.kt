/*
 * Shows a web page in a WebView under a toolbar, taking the page address and the toolbar title
 * from the launching intent's extras. onCreate reads the extras, sets up the action bar with an up
 * arrow, then calls initView, which finds the views and hands off to initWebView to attach the
 * page and progress callbacks and start loading. onDestroy tears the WebView down, but only if it
 * was set up.
 */
package com.evlalio.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import quarelor.system.dlgk.com.arcgis_app.R
import com.evlalio.until.log.YLog

class DeclarationActivity : BaseActivity() {

    private var titleBar: Toolbar? = null
    /**
     * Filled from the "titleName" extra; when it is null or empty, the action bar keeps its
     * default title.
     */
    private var titleName: String? = null
    /**
     * Filled from the "url" extra; when it is absent, nothing is loaded and the WebView stays
     * blank.
     */
    private var url: String? = null
    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar

    override fun handleMsg(msg: Message) {

    }

    override fun set_Title_Text_Center(text: String) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_declaration)
        titleBar = findViewById<View>(R.id.toolbar) as Toolbar

        // Both extras are optional, and a missing key leaves that field null.
        intent?.extras?.let {

            titleName = it.getString("titleName")
            url = it.getString("url")
        }

        titleBar?.let {
            setSupportActionBar(it)
            val actionBar = supportActionBar
            actionBar?.let {
                if (!TextUtils.isEmpty(titleName)) {
                    actionBar.title = titleName
                }
                actionBar.setDisplayHomeAsUpEnabled(true)
            }
        }

        YLog.writeLog("----url:"+url)
        initView()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes this screen, and the event is still passed to super.
        if (item.itemId == android.R.id.home) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initView() {
        progressBar = findViewById<View>(R.id.progressBar) as ProgressBar
        webView = findViewById<View>(R.id.webView) as WebView
        initWebView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        // Returns early if initView has not yet assigned the lateinit views, since reading them
        // first would throw.
        if (!::webView.isInitialized || !::progressBar.isInitialized) {
            return
        }

        //设置支持javascript
        webView.settings.javaScriptEnabled = true
        // Page start shows the progress bar and page finish hides it, so the bar is visible only
        // while a page loads; load errors are only logged.
        webView.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Delegates to the default handler, which returns false, so links load inside this
                // WebView.
                return super.shouldOverrideUrlLoading(view, request)
            }


            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                //加载完成
                progressBar?.visibility = View.GONE
                YLog.writeLog("加载完成")
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                //加载开始
                progressBar?.visibility = View.VISIBLE
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                YLog.writeLog("加载错误")
            }

        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // A value of 100 hides the bar; any lower value, such as 40, shows the bar and
                // sets its progress to that value.
                if (newProgress == 100) {
                    progressBar?.visibility = View.GONE
                } else {
                    progressBar?.visibility = View.VISIBLE
                    progressBar?.progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
            }

        }

        // Loading starts only after both clients are attached, so the first page's callbacks are
        // not missed.
        url?.let {
            webView.loadUrl(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Teardown runs only if initView assigned the WebView. Cache, chrome client and history
        // are cleared, and an empty HTML page replaces the current one before destroy is called.
        if (::webView.isInitialized) {

            webView.clearCache(true)
            webView.webChromeClient = null

            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)

            webView.clearHistory()

            webView.destroy()

        }


    }



}
