package com.evlalio.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import quarelor.system.dlgk.com.arcgis_app.R

/**
 * A screen that hosts one module's fragments in R.id.fl_main under a toolbar, as EventMainActivity
 * does: the fragments set the title, and back removes the top fragment (the last one closes it).
 */
abstract class FragmentHostActivity : BaseActivity() {

    /** The module's first fragment and its tag. */
    protected abstract fun firstFragment(): Pair<Fragment, String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fangyang)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val (fragment, tag) = firstFragment()
        addFragment(fragment, R.id.fl_main, tag)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            back()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun set_Title_Text_Center(titleTextCenter: String) {
        super.set_Title_Text_Center(titleTextCenter)
        supportActionBar?.title = titleTextCenter
    }

    override fun onBackPressed() {
        back()
    }

    private fun back() {
        removeFragment(this, R.id.fl_main)
    }
}
