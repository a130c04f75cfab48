@file:JvmName("DevicesCycleCheckLayoutViews")

package kotlinx.android.synthetic.main.devices_cycle_check_layout

import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import quarelor.system.dlgk.com.arcgis_app.R

/**
 * The views of R.layout.devices_cycle_check_layout that kotlin-android-extensions used to
 * generate, looked up in the fragment's view.
 */
val Fragment.layout_edit: RelativeLayout
    get() = requireView().findViewById(R.id.layout_edit)

val Fragment.cycleCheck_recycle: RecyclerView
    get() = requireView().findViewById(R.id.cycleCheck_recycle)

val Fragment.ll_no_data: LinearLayout
    get() = requireView().findViewById(R.id.ll_no_data)
