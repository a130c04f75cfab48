/*
 * Hosts the password change fragment under its own toolbar with a fixed title. The toolbar home
 * button and the back key both go through removeFragment.
 */
package com.evlalio.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import quarelor.system.dlgk.com.arcgis_app.R
import com.evlalio.fragment.PersonalAlertPwdFragment

/**
 * 忘记密码过来的
 */
class PersonAlterActivity : BaseActivity() {

    private var toolbar: Toolbar? = null
    private var alertPwdFragment: PersonalAlertPwdFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_pwd)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The title is set once here; this class does not override set_Title_Text_Center, so
        // fragments cannot retitle the bar through it.
        supportActionBar!!.title = "修改密码"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        addFragment(PersonalAlertPwdFragment.newInstance(), R.id.fl_main, "PersonalAlertPwdFragment")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                back()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        back()
    }

    private fun back() {
        removeFragment(this, R.id.fl_main)
    }
}
