/*
 * Typed extension properties let any Fragment reach the views of R.layout.fragment_cors_setting by
 * id. Each getter calls requireView() and findViewById on every read, with no caching. Reading one
 * before the fragment has a view, or after it is destroyed, throws IllegalStateException.
 */
@file:JvmName("FragmentCorsSettingViews")

package kotlinx.android.synthetic.main.fragment_cors_setting

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import quarelor.system.dlgk.com.arcgis_app.R

/**
 * The views of R.layout.fragment_cors_setting that kotlin-android-extensions used to generate,
 * looked up in the fragment's view.
 */
val Fragment.et_ip: EditText
    get() = requireView().findViewById(R.id.et_ip)

val Fragment.et_port: EditText
    get() = requireView().findViewById(R.id.et_port)

val Fragment.et_user: EditText
    get() = requireView().findViewById(R.id.et_user)

val Fragment.et_pwd: EditText
    get() = requireView().findViewById(R.id.et_pwd)

val Fragment.im_pwd_eye: ImageView
    get() = requireView().findViewById(R.id.im_pwd_eye)

val Fragment.setting_data_link_enter: TextView
    get() = requireView().findViewById(R.id.setting_data_link_enter)

/**
 * Declared as a plain View, so callers get only View members such as visibility and click
 * listeners.
 */
val Fragment.auto_link: View
    get() = requireView().findViewById(R.id.auto_link)

val Fragment.bt_connect: Button
    get() = requireView().findViewById(R.id.bt_connect)
