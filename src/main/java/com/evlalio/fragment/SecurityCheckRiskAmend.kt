/*
 * Shows one inspection hazard (address, creation time and description) and collects a handling
 * description and up to nine photos to report how it was handled. Photos come from
 * PhotoUtils.cameraOrPickPhoto and go into mPicList1, the list that GridAdapter displays. Tapping
 * a photo opens ShowBigImageActivity, and the indexes it reports as deleted come back through
 * onActivityResult. On confirm, uploadPic_risk sends the existing photo files first and passes the
 * server's reply to upload_risk, which posts an update_anjian_risk JSON request. handleMsg then
 * receives the result under HTTP_RISK_UPLOAD.
 */
package com.evlalio.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.AdapterView.OnItemClickListener
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import quarelor.system.dlgk.com.arcgis_app.R
import com.evlalio.activity.ShowBigImageActivity
import com.evlalio.adapter.GridAdapter
import com.evlalio.bean.ImageGridData
import com.evlalio.bean.SecurityCheckRiskItem
import com.evlalio.bean.User
import com.evlalio.until.Contants
import com.evlalio.until.DateUtils
import com.evlalio.until.PhotoUtils
import com.evlalio.until.SharedUtils
import com.evlalio.until.ToastUtils
import com.evlalio.until.Utils
import com.evlalio.until.http.HttpHelper
import com.evlalio.until.http.ICallBack
import com.evlalio.until.log.YLog
import com.evlalio.until.view.NoScroolGridView
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import org.json.JSONObject
import java.io.File

/**
 * Passed to requestData as the request code and matched again in handleMsg, so both must stay the
 * same value.
 */
private const val HTTP_RISK_UPLOAD = 1
/**
 * Bundle key under which newInstance stores the hazard and anjian_risk reads it back.
 */
private const val ARG_RISK = "risk"

/**
 * 隐患处理上报
 */

class SecurityCheckRiskAmend : BaseFragment() {

    private var btnConfirm: Button? = null
    private lateinit var mRootContainer: LinearLayout
    /**
     * Request code for ShowBigImageActivity; onActivityResult reads the deletion list only when
     * this code comes back with RESULT_OK.
     */
    private val TAG_NOTIFIA_PIC_CHANGE_RISK = 104
    private var has_risk_edittext: EditText? = null
    /**
     * Backing list of the photo grid; the adapter holds this same instance, so every change must
     * be followed by notifyDataSetChanged.
     */
    private val mPicList1 = ArrayList<ImageGridData>()
    /**
     * File names sent in the latest upload attempt, rebuilt on each confirm.
     */
    private val mPicName1 = ArrayList<String>()
    /**
     * Latest selection returned by the picker, handed back to it on the next pick.
     */
    var localMedias1: ArrayList<LocalMedia>? = null
    var mGridAdaper1: GridAdapter? = null
    private var user: User? = null
    /** The hazard comes from the arguments, so a fragment that the system recreates keeps it. */
    private val anjian_risk get() = requireArguments().getSerializable(ARG_RISK) as SecurityCheckRiskItem

    companion object {

        const val TAG = "SecurityCheckRiskAmend"

        /**
         * Makes newInstance callable from Java as a static method on the class.
         */
        @JvmStatic
        fun newInstance(contentJson: SecurityCheckRiskItem): SecurityCheckRiskAmend {
            val fragment = SecurityCheckRiskAmend()
            // parseData and upload_risk read it back from the arguments.
            fragment.arguments = Bundle().apply { putSerializable(ARG_RISK, contentJson) }
            return fragment
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.security_check_upload
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume, so the title is restored after returning from ShowBigImageActivity.
        mParentAty.set_Title_Text_Center("安检隐患处理")
    }

    override fun findViews() {
        mRootContainer = findViewById(R.id.ly_security_root) as LinearLayout
        btnConfirm = findViewById(R.id.btn_security_check_upload) as Button
        // Replaces the button text from the shared upload layout with this screen's label.
        btnConfirm?.text = "隐患处理上报"
    }

    override fun initViews() {
        // The user must be parsed before the button can be tapped, because upload_risk and the
        // upload URL both read it.
        user = Utils.analyseUserMsg(SharedUtils.getUserDetails(mContext))
        parseData()
        btnConfirm?.setOnClickListener { uploadPic_risk() }
    }

    override fun handleMsg(msg: Message?) {
        val json: String? = msg?.data?.getString("json")
        val flag = msg?.data?.getString("flag")
        YLog.writeLog("信息:$json")
        dismissLoadingDialog()
        // Only HTTP_RISK_UPLOAD is handled; flag "0" carries a server reply to parse, and flag
        // "-1" carries an error text that is shown as it is.
        when (msg?.what) {
            HTTP_RISK_UPLOAD -> {
                if (flag == "0") {
                    parseUploadEvent(json)
                } else if (flag == "-1") {
                    ToastUtils.showShort(mContext, json)
                }
            }
        }
    }

    private fun parseUploadEvent(json: String?) {

        val jsonobj = JSONObject(json)
        val ret = jsonobj.getInt("ret")

        // ret 0 means success: the fragment removes itself from fl_main; any other value shows the
        // server's message field.
        if (ret == 0) {

            ToastUtils.showShort(mContext, "操作成功")
            mParentAty.removeFragment(mParentAty, R.id.fl_main)

        } else {

            val message = jsonobj.getString("message")
            ToastUtils.showShort(mContext, message)

        }

    }

    //查看大图删除照片后返回：
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == TAG_NOTIFIA_PIC_CHANGE_RISK && resultCode == Activity.RESULT_OK) {

            // The extra holds positions in mPicList1 that the user deleted in the big-image
            // viewer.
            val statusIdList: java.util.ArrayList<Int> = data!!.getIntegerArrayListExtra("ShowBigImageActivity.DELETE_PIC_LIST")!!
            notifyDataSetChanged_risk(statusIdList)

        }

    }

    /**
     * Objects are collected by index first and removed afterwards, so the indexes do not shift
     * while deleting; for example, with three photos and indexes [0, 2], only the photo first at
     * index 1 remains. Indexes past either list's end are skipped.
     */
    private fun notifyDataSetChanged_risk(statusIdList: ArrayList<Int>) {

        val delObjArrayList = ArrayList<ImageGridData>()
        val localMediaArrayList = ArrayList<LocalMedia>()
        for (i in statusIdList) {
            if (i < mPicList1.size) {
                delObjArrayList.add(mPicList1[i])
            }
            // With no picker selection, size becomes -1, so no index selects a LocalMedia.
            val size = localMedias1?.size ?: -1
            if (i < size) {
                val get = localMedias1?.get(i) ?: continue
                localMediaArrayList.add(get)
            }
        }
        mPicList1.removeAll(delObjArrayList)
        localMedias1?.removeAll(localMediaArrayList)
        mGridAdaper1?.notifyDataSetChanged()

    }

    private fun parseData() {

        (findViewById(R.id.tv_task_address) as TextView).text = anjian_risk.address

        (findViewById(R.id.tv_task_name) as TextView).text =
            "${DateUtils.formateDateFromServer(anjian_risk.createTime)} ${anjian_risk.descr}"

        // Builds the description row and the photo grid in code and appends them below the
        // layout's header views.
        val mContainer = LinearLayout(mContext)

        val has_risk_relative = LinearLayout(mContext)
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // 10 dp left margin and 16 dp right margin around the label and input row.
        layoutParams.setMargins(Utils.dip2px(mContext, 10F), 0, Utils.dip2px(mContext, 16F), 0)
        has_risk_relative.layoutParams = layoutParams
        val tv_has_risk = TextView(mContext)
        tv_has_risk.text = "隐患处理描述"
        has_risk_relative.addView(tv_has_risk)

        val editText = EditText(mContext)
        // Weight 1 makes the input fill the row width left over by the label.
        editText.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1F
        )
        has_risk_edittext = editText
        has_risk_relative.addView(editText)
        mContainer.addView(has_risk_relative)

        val picContainer = LayoutInflater.from(mContext)
            .inflate(R.layout.auto_generate_pic_item_layout, null) as LinearLayout

        val gridView = picContainer.findViewById<android.view.View>(R.id.gv_pic) as NoScroolGridView

        val textView = picContainer.findViewById<android.view.View>(R.id.gv_pic_text) as TextView
        textView.text = "隐患处理照片"

        mGridAdaper1 = GridAdapter(mContext, mPicList1)
        gridView.adapter = mGridAdaper1
        mGridAdaper1?.setListViewHeightBasedOnChildren(gridView)
        // Tapping the cell just past the last photo (position equal to mPicList1.size) opens the
        // picker; tapping any other cell opens that photo in ShowBigImageActivity.
        gridView.onItemClickListener =
            OnItemClickListener { _, _, position, _ ->
                if (position == mPicList1.size) {
                    // Picking opens only when eight or fewer pictures are shown, that is, position
                    // 0 to 8.
                    if (position > 8) {
                        ToastUtils.showShort(mContext, "最大照片为9张")
                    } else {

                        //此种使用PictureSelector做拍照选图压缩业务
                        PhotoUtils.cameraOrPickPhoto(
                            mParentAty, localMedias1,
                            object : OnResultCallbackListener<LocalMedia> {
                                override fun onResult(result: java.util.ArrayList<LocalMedia>?) {
                                    // Stored before the empty check, so an empty or null result
                                    // also replaces the previous selection.
                                    localMedias1 = result
                                    if (result == null || result.size == 0) {
                                        ToastUtils.showShort(mContext, "无压缩图片数据")
                                        return
                                    }
                                    // Only entries with a non-empty compressPath are added, so the
                                    // grid shows compressed files only; each result is appended to
                                    // the photos already listed.
                                    result
                                        .filter { it.compressPath != null && it.compressPath.isNotEmpty() }
                                        .forEach {
                                            mPicList1.add(ImageGridData(it.compressPath))
                                        }
                                    if (mGridAdaper1 == null) {
                                        return
                                    }
                                    // The grid is refreshed only if at least one compressed
                                    // picture was added.
                                    if (result
                                            .filter { it.compressPath != null && it.compressPath.isNotEmpty() }
                                            .isNotEmpty()
                                    ) {
                                        mGridAdaper1?.notifyDataSetChanged()
                                    }

                                }

                                override fun onCancel() {
                                    ToastUtils.showShort(mContext, "已取消")
                                }
                            })
                    }
                } else {

                    val intent = Intent()
                    intent.setClass(mContext, ShowBigImageActivity::class.java)
                    val bundle = Bundle()
                    bundle.putInt("Id", position)
                    bundle.putString("type", "456")
                    // The whole list is passed along with the tapped position, so the viewer's
                    // returned indexes refer to mPicList1.
                    bundle.putParcelableArrayList("fixPicList", mPicList1)
                    intent.putExtras(bundle)
                    startActivityForResult(intent, TAG_NOTIFIA_PIC_CHANGE_RISK)

                }
            }

        mRootContainer.addView(mContainer)
        mRootContainer.addView(picContainer)
    }

    /**
     * Photos are uploaded first so that the server's reply can go into picsAmend; without photos,
     * or when none of the files exist on disk, the update is sent with an empty string.
     */
    private fun uploadPic_risk() {
        if (mPicList1.isNotEmpty()) {
            val fileMap = HashMap<String, File>()
            if (mPicName1.isNotEmpty()) {
                mPicName1.clear()
            }
            for (i in mPicList1.indices) {
                val picItem = mPicList1[i]
                val picPath = picItem.filePath
                val file = File(picPath)
                if (file.exists()) {
                    // Keyed by file name, so two photos with the same name in different folders
                    // leave only the later file in the map.
                    fileMap[file.name] = file
                    mPicName1.add(file.name)
                }
            }
            YLog.writeLog("开始上传隐患处理图片：$fileMap")
            YLog.writeLog("mPicName：$mPicName1")
            // The path ends with the user's project and a fixed folder name for hazard-handling
            // photos.
            val url = Contants.getSSOHost() + "/file_upload/" + user?.project + "/安检隐患处理"

            YLog.writeLog("url：$url")
            if (fileMap.isNotEmpty()) {
                HttpHelper.getInstance()
                    .uploadFile(100, url, fileMap, object : ICallBack {
                        override fun onSuccess(requstTag: Int, result: String) {
                            YLog.writeLog("上传图片成功：$result")
                            upload_risk(result)
                        }

                        override fun onFailure(requstTag: Int, errorMsg: String) {
                            YLog.writeLog("上传失败：$errorMsg")
                            ToastUtils.showShort(mContext, "提交失败")
                            dismissLoadingDialog()
                        }
                    })
            } else {
                upload_risk("")
            }
        } else {
            upload_risk("")
        }
    }

    private fun upload_risk(pics: String) {

        var jsonObj_risk = JSONObject()
        jsonObj_risk.put("type", "update_anjian_risk")
        // Without a parsed user, the request carries only the type field.
        if (user != null) {
            jsonObj_risk.put("userNameAmend", user?.name)
            jsonObj_risk.put("FID", anjian_risk.FID)
            jsonObj_risk.put("picsAmend", pics)
            jsonObj_risk.put("descrAmend", has_risk_edittext?.text.toString())
        }
        YLog.writeLog("提交json：$jsonObj_risk")
        // The reply returns through handleMsg under HTTP_RISK_UPLOAD.
        requestData(HTTP_RISK_UPLOAD, 2, Contants.getHttpUrl(), jsonObj_risk.toString())

    }

}
