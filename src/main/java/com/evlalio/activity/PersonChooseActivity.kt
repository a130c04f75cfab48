/*
 * Hosts a person picker that starts from a list of people passed in by the caller. The
 * "personSelected" list and an optional receiver string under TAG_PERSON_CHOOSE_RECEIVER are
 * handed to PersonChooseFragment. Back and home both go through removeFragment1.
 */
package com.evlalio.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import quarelor.system.dlgk.com.arcgis_app.R
import com.evlalio.fragment.PersonChooseFragment
import com.evlalio.bean.PersonBean

/**
 * 选择人员界面
 */
class PersonChooseActivity : BaseActivity() {

    companion object {
        const val TAG_PERSON_CHOOSE = "PERSON_CHOOSE"
        /**
         * Key for the receiver text passed to the fragment.
         */
        const val TAG_PERSON_CHOOSE_RECEIVER = "PERSON_CHOOSE_RECEIVER"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fangyang)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val extras = intent.extras

        // Read as a parcelable list. When the key or extras are absent, list stays null and no
        // fragment is added.
        var list: List<PersonBean>? = extras?.getParcelableArrayList("personSelected")
        var nicker = ""
        if (extras != null && extras.containsKey(TAG_PERSON_CHOOSE_RECEIVER)){
            // nicker stays "" unless the receiver key is present.
            nicker = extras.getString(TAG_PERSON_CHOOSE_RECEIVER).toString()
        }

        list?.let {
            // Uses addFragment1 rather than addFragment, matching removeFragment1 in back().
            addFragment1(PersonChooseFragment.newInstance(it, nicker), R.id.fl_main, "PersonChooseFragment")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                back()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun set_Title_Text_Center(titleTextCenter: String) {
        super.set_Title_Text_Center(titleTextCenter)
        if (supportActionBar != null) {
            supportActionBar!!.title = titleTextCenter
        }
    }

    override fun onBackPressed() {
        back()
    }

    private fun back() {
        removeFragment1(this, R.id.fl_main)
    }

}
