@file:JvmName("EventMainflViews")

package kotlinx.android.synthetic.main.event_mainfl

import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import quarelor.system.dlgk.com.arcgis_app.R

/**
 * The views of R.layout.event_mainfl that kotlin-android-extensions used to generate, looked up in
 * the fragment's view.
 */
val Fragment.tv_event_new_num: TextView
    get() = requireView().findViewById(R.id.tv_event_new_num)

val Fragment.ll_event_record: LinearLayout
    get() = requireView().findViewById(R.id.ll_event_record)

val Fragment.ll_event_upload: LinearLayout
    get() = requireView().findViewById(R.id.ll_event_upload)

