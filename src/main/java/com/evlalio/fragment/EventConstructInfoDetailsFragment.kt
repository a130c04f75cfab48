/*
 * Shows the details of one construction-information record and lets the user close it or review
 * it, depending on the record's status and on the current user. The record arrives as a parcelable
 * argument. initViews fills a header, then course() builds a read-only form from a ';'-separated
 * attribute spec loaded from shared preferences, taking each value from the record's itemJson. The
 * record's status then decides which panels appear, after initButtonLayout has hidden them all.
 * Close and review submissions post JSON through requestData, and handleMsg reads the reply and
 * removes the fragment on success. A separate chain downloads audio or video files one at a time
 * through two progress listeners, which report back through weakHandler.
 */
package com.evlalio.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import quarelor.system.dlgk.com.arcgis_app.R

import cn.weldalia.exoplayer2lib.ExoPlayerActivity

import com.evlalio.activity.PersonChooseActivity
import com.evlalio.activity.ShowBigImageActivity
import com.evlalio.adapter.LookAudioAdapter
import com.evlalio.adapter.LookGridAdapter
import com.evlalio.adapter.LookVideoAdapter
import com.evlalio.adapter.PersonItemSeletedAdapter
import com.evlalio.bean.ConstructInfoBean
import com.evlalio.bean.ConstructInspectBean
import com.evlalio.bean.PersonBean
import com.evlalio.bean.RecordMediaPlayer
import com.evlalio.bean.User
import com.evlalio.bean.VideoGridData
import com.evlalio.callback.OnRecyclerItemTouchListener
import com.evlalio.until.Contants
import com.evlalio.until.DateUtils
import com.evlalio.until.SharedUtils
import com.evlalio.until.ToastUtils
import com.evlalio.until.Utils
import com.evlalio.until.application.timer.WeakHandler
import com.evlalio.until.http.HttpHelper
import com.evlalio.until.log.YLog
import com.evlalio.until.update.listener.DownloadProgressListener
import com.evlalio.until.view.MutilRadioGroup
import com.evlalio.until.view.NoScroolGridView
import com.google.gson.Gson
import com.weldalia.common.extentions.dp2px

import java.io.File
import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Relies on BaseFragment for mContext, mParentAty, the loading dialog, requestData and the
 * handleMsg callback that receives request replies.
 */
class EventConstructInfoDetailsFragment : BaseFragment() {
    /**
     * Record being shown, read from the "param1" argument in onCreate. While it is null, no status
     * branch in initViews matches and initBaseLayout builds no form.
     */
    private var bean: ConstructInfoBean? = null
    /**
     * Form configuration parsed in initBaseLayout. Besides feeding course(), its Table_Name is
     * sent with both submissions, and an empty string is sent while this is null.
     */
    private var constructInspectBean: ConstructInspectBean? = null
    var personItemSeletedAdapter: PersonItemSeletedAdapter? = null
    /**
     * Receivers chosen for closing. The adapter built in showCanSelectPerson holds this same list,
     * so any change here must be followed by a notify call. It must stay an ArrayList because
     * enterChoosePerson casts it to one.
     */
    val personItemSeletedData: MutableList<PersonBean> = ArrayList()
    private var user: User? = null
    /**
     * Value of the "param2" argument. It picks which stored form configuration is loaded and, when
     * it equals constructionInner, adds the extend key to submitted requests.
     */
    private var gotoType: String? = null
    /**
     * Filled by weakHandler once a video download chain finishes, with one entry per downloaded
     * file that exists and is not empty.
     */
    private val videoSeletedData: MutableList<VideoGridData> = ArrayList()
    /**
     * Audio counterpart of videoSeletedData, filled by weakHandler on message 100.
     */
    private val audioSeletedData: MutableList<VideoGridData> = ArrayList()
    /**
     * Assigned by course() when it builds a Video entry. showOnlyLookVideo reads it, so that call
     * must come after the assignment. If the spec has several Video entries, this ends up pointing
     * at the last one built.
     */
    private lateinit var gvVideo: RecyclerView
    /**
     * Assigned by course() for Audio entries, with the same ordering rule as gvVideo.
     */
    private lateinit var gvAudio: RecyclerView
    private var videoLookAdapter: LookVideoAdapter? = null
    private var audioLookdAdapter: LookAudioAdapter? = null
    /**
     * Target files of the current audio download chain. They are kept at the same indices as
     * mAudioListUrl so the listener and weakHandler can pair file and URL by position.
     */
    private var mAudioListFiles: MutableList<File>? = null
    private var mVideoListFiles: MutableList<File>? = null
    /**
     * Position in the URL and file lists of the video download in progress. It is reset to 0 when
     * a chain starts and in onDestroy.
     */
    private var downVideoIndex = 0
    private var downAudioIndex = 0
    private var mVideoListUrl: List<String>? = null
    private var mAudioListUrl: List<String>? = null
    /**
     * Receives download-chain results. Messages 100 and 101 copy the finished audio or video files
     * into the matching selection list and refresh that adapter, and 102 shows the loading dialog.
     */
    internal var weakHandler = WeakHandler(Handler.Callback { msg ->
        val what = msg.what
        when (what) {
            100 ->  {
                // Files that are missing or zero-length are skipped, but the index still advances,
                // so the URL stays aligned with its file. For example, files [a ok, b empty, c ok]
                // add entries for a with URL 0 and for c with URL 2.
                mAudioListFiles?.forEachIndexed { index, file ->
                    if (file.exists() && file.length() > 0) {
                        audioSeletedData.add(VideoGridData(file.absolutePath, file.name, mAudioListUrl?.get(index)))
                    }
                }
                if (audioLookdAdapter != null)
                    audioLookdAdapter!!.notifyDataSetChanged()
            }
            101 ->  {
                // Same pairing as the audio branch, applied to the video chain.
                mVideoListFiles?.forEachIndexed { index, file ->
                    if (file.exists() && file.length() > 0) {
                        videoSeletedData.add(VideoGridData(file.absolutePath, file.name, mVideoListUrl?.get(index)))
                    }
                }
                if (videoLookAdapter != null)
                    videoLookAdapter!!.notifyDataSetChanged()
            }
            102 -> showLoadingDialog("音视频正在下载中,请稍后...")
        }
        false
    })

    companion object {

        // Pairs with onCreate: the record is stored under "param1" and the type under "param2", so
        // the keys must match there.
        fun newInstance(bean: ConstructInfoBean?, type: String?): EventConstructInfoDetailsFragment {
            val fragment = EventConstructInfoDetailsFragment()
            val args = Bundle()
            args.putParcelable("param1", bean)
            args.putString("param2", type)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int  = R.layout.fragment_event_construct_info_details

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the close item never appears.
        setHasOptionsMenu(true)
        // Current user, parsed from stored details. Its usergroup decides the close flow, and its
        // id and name are sent with both submissions.
        user = Utils.analyseUserMsg(SharedUtils.getUserDetails(mContext))
        val arguments = arguments
        if (arguments != null) {
            bean = arguments.getParcelable("param1")
            gotoType = arguments.getString("param2")
            YLog.writeLog("传递参数：$bean")
        }
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume rather than once, so the title is applied again whenever this
        // fragment resumes.
        mParentAty.set_Title_Text_Center("施工信息详情")
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.construct_info_menu_close, menu)
        val item = menu.findItem(R.id.construct_info_close)
        // Close is offered only for records with status 0. The !! is guarded by the null check
        // before it.
        item.isVisible = bean != null && bean!!.status == 0
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.construct_info_close) {
            // Builds the close panel, then hides the item so the same panel is not set up twice
            // from the menu.
            initCloseLayout()
            item.isVisible = false
        }
        return super.onOptionsItemSelected(item)
    }

    override fun findViews() {
    }

    /**
     * Order matters here. initBaseLayout builds the form, initButtonLayout then hides every status
     * panel, and the branches below switch on only what applies.
     */
    override fun initViews() {
        initBaseLayout()
        initButtonLayout()
        // For status 0, the earlier refusal is shown only when both the remark and the reviewer
        // name are present. Otherwise nothing extra appears until the close menu item is used.
        if (bean?.status == 0 && !TextUtils.isEmpty(bean?.checkRemark) && !TextUtils.isEmpty(bean?.checkName)) {
            requireView().findViewById<LinearLayout>(R.id.ll_review_refuse_layout).visibility = View.VISIBLE
            (requireView().findViewById<TextView>(R.id.tv_review_refuse_remark)).text = bean?.checkRemark.toString()
            (requireView().findViewById<TextView>(R.id.tv_review_refuse_user)).text = bean?.checkName.toString()
            (requireView().findViewById<TextView>(R.id.tv_review_refuse_time)).text =
                DateUtils.formateDateFromServer(bean?.checkTime)
        } else if (bean?.status == 1) {
            // Status 1 is a finished review, so both the application and the review outcome are
            // shown.
            initApplyInfoLayout()
            requireView().findViewById<LinearLayout>(R.id.ll_review_complete_layout).visibility = View.VISIBLE
            (requireView().findViewById<TextView>(R.id.tv_review_complete_remark)).text = bean?.checkRemark.toString()
            (requireView().findViewById<TextView>(R.id.tv_review_complete_user)).text = bean?.checkName.toString()
            (requireView().findViewById<TextView>(R.id.tv_review_complete_time)).text =
                DateUtils.formateDateFromServer(bean?.checkTime)
        } else if (bean?.status == 2) {
            initApplyInfoLayout()
            // checkUid holds reviewer ids joined by ';'. The review controls appear only when the
            // logged-in uid is one of them; for example, "12;40" with uid 40 shows them.
            val ids = Utils.StringToArrayList(bean?.checkUid, ";")
            if (ids.contains(SharedUtils.getUid(mContext))) {
                requireView().findViewById<LinearLayout>(R.id.ll_review_layout).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ly_upload_descContent).visibility = View.VISIBLE
                val upload = requireView().findViewById<TextView>(R.id.tv_confirm)
                upload.visibility = View.VISIBLE
                upload.setOnClickListener {
                    var checkStatus = 0
                    // Any selection other than rb_check_off counts as approved (1), including no
                    // selection at all (id -1).
                    val radioId = requireView().findViewById<RadioGroup>(R.id.rg_review_status).checkedRadioButtonId
                    when (radioId) {
                        R.id.rb_check_off -> checkStatus = 0
                        else -> checkStatus = 1
                    }
                    // A rejection must carry a reason in the shared remark field, while an
                    // approval may be sent with the field empty.
                    if (checkStatus == 0) {
                        val remark = requireView().findViewById<EditText>(R.id.et_upload_descContent)
                        if (remark.text.toString().isEmpty()) {
                            ToastUtils.showShort(mContext, "请填写审核不通过理由")
                        } else uploadReviewCompleteEvent(checkStatus)
                    } else uploadReviewCompleteEvent(checkStatus)

                }
            }
        }
        // Shows the record's coordinates as "X,Y"; the same pair feeds the location screen below.
        val tvPoint = requireView().findViewById<TextView>(R.id.tvPoint)
        tvPoint?.let {
            tvPoint.text = "${bean?.X},${bean?.Y}"
        }
        requireView().findViewById<TextView>(R.id.tv_construct_location_go)?.setOnClickListener {
            bean?.let {
                // X is passed as longitude and Y as latitude.
                enterLocation(it.X, bean!!.Y)
            }
        }
    }

    /**
     * Hands the point and the current user to Utils.enterLocation under the construct_info tag.
     */
    private fun enterLocation(longtitude: Double, latitude: Double) {
        Utils.enterLocation(mContext, "construct_info", user, longtitude, latitude)
    }

    /**
     * Reveals the remark box and confirm button for closing. Users in the "user" group must pick
     * at least one receiver before the close is sent. Other groups submit straight away with no
     * receivers, which uploadEventClose sends as type 0.
     */
    fun initCloseLayout() {
        requireView().findViewById<LinearLayout>(R.id.ly_upload_descContent).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_confirm).visibility = View.VISIBLE
        if (user?.usergroup == "user") {
            requireView().findViewById<LinearLayout>(R.id.ly_event_receiver).visibility = View.VISIBLE
            val selectedPersonRV = requireView().findViewById<RecyclerView>(R.id.selected_person_recycleView)
            // Binds the receiver grid to personItemSeletedData and creates the adapter whose
            // presence makes uploadEventClose send type 1.
            showCanSelectPerson(selectedPersonRV)
            val personTv = requireView().findViewById<TextView>(R.id.tv_receiver_or_handler)
            personTv.setOnClickListener { enterChoosePerson() }
            val upload = requireView().findViewById<TextView>(R.id.tv_confirm)
            // setOnClickListener replaces any earlier listener on the shared confirm button, so
            // the last panel set up decides what confirm does.
            upload.setOnClickListener {
                if (personItemSeletedData.size == 0) {
                    ToastUtils.showShort(mContext, "请选择接收人员")
                } else uploadEventClose()
            }

        } else {
            val upload = requireView().findViewById<TextView>(R.id.tv_confirm)
            upload.setOnClickListener { uploadEventClose() }
        }
    }

    /**
     * Shows who the record was sent to and the applicant's remark, name and time. Used for
     * statuses 1 and 2.
     */
    fun initApplyInfoLayout() {
        requireView().findViewById<LinearLayout>(R.id.ly_event_receiver_show_text).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_receiver_text).text = bean?.checkName.toString()

        requireView().findViewById<LinearLayout>(R.id.ll_apply_complete_layout).visibility = View.VISIBLE
        (requireView().findViewById<TextView>(R.id.tv_apply_complete_remark)).text = bean?.applyRemark.toString()
        (requireView().findViewById<TextView>(R.id.tv_apply_complete_user)).text = bean?.applyName.toString()
        (requireView().findViewById<TextView>(R.id.tv_apply_complete_time)).text =
            DateUtils.formateDateFromServer(bean?.applyTime)
    }

    /**
     * Hides every optional panel and the confirm button, so initViews starts from the same blank
     * state whatever the layout defaults are.
     */
    private fun initButtonLayout() {
        requireView().findViewById<LinearLayout>(R.id.ly_event_receiver_show_text).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ly_event_receiver).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_apply_complete_layout).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_review_refuse_layout).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_review_complete_layout).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_review_layout).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ly_upload_descContent).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_confirm).visibility = View.GONE
    }

    /**
     * Removing queued messages stops a pending 100, 101 or 102 from being handled after the
     * fragment is destroyed. The download lists, URLs and indices are cleared as well.
     */
    override fun onDestroy() {
        super.onDestroy()
        weakHandler.removeCallbacksAndMessages(null)
        mVideoListFiles?.clear()
        mAudioListFiles?.clear()
        mAudioListUrl = null
        mVideoListUrl = null
        downVideoIndex = 0
        downAudioIndex = 0
    }


    /**
     * Looks up the option list named filedsSelect inside the stored Value_Sets object. Plain
     * strings are kept as they are, objects contribute their msg text only when they have both
     * value and msg, and anything else is added via toString. For example, ["A",
     * {"value":1,"msg":"B"}, 3] gives A, B, 3.
     */
    private fun parseSelectValueList(filedsSelect: String): List<String> {
        val optionList: MutableList<String> = ArrayList()
        val result =
            SharedUtils.get_Device_inpect_select_item(mContext, "")
        // Returns an empty list when nothing is stored, when Value_Sets is absent (the
        // JSONException is caught) or when the key is missing.
        if (!TextUtils.isEmpty(result)) {
            try {
                val valueSet = JSONObject(result).getJSONObject("Value_Sets")
                if (valueSet.has(filedsSelect)) {
                    val itemArray: JSONArray? = valueSet.getJSONArray(filedsSelect)
                    if (itemArray != null && itemArray.length() > 0) {
                        val size = itemArray.length()
                        for (j in 0 until size) {
                            if (itemArray.opt(j) is String) {
                                optionList.add(itemArray.getString(j))
                            } else if (itemArray.opt(j) is JSONObject) {
                                if (itemArray.getJSONObject(j).has("value") && itemArray.getJSONObject(j).has("msg")) {
                                    optionList.add(itemArray.getJSONObject(j).getString("msg"))
                                }
                            } else {
                                optionList.add(itemArray.opt(j).toString())
                            }
                        }
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return optionList
    }


    /**
     * Returns the raw value stored under field in the record's itemJson. It returns null when
     * there is no record, no itemJson or no such key. Callers compare or print the value, so its
     * type (string or number) matters.
     */
    private fun getFiledValue(field: String): Any? {
        if (bean != null) {
            val js = bean!!.itemJson
            if (js != null) {
                if (js.has(field)) {
                    return js.opt(field)
                }
            }
        }
        return null
    }

    fun course(attributes: String) {
        var attributes = attributes
        val rootView = requireView().findViewById<LinearLayout>(R.id.ly_root)
        // Clearing first lets course run again without duplicating rows.
        rootView.removeAllViews()
        if (SharedUtils.getProjectRegion(mContext)) {
            // When the project-region flag is set, an entry for the project_region field is placed
            // first.
            attributes = "子公司:@project_region;$attributes"
        }
        // This check comes after the prefix. With the flag set and an empty spec, the trailing
        // empty entry has one part and is skipped, leaving only the region row.
        if (!TextUtils.isEmpty(attributes)) {
            val itemSplit = attributes.split(";".toRegex()).toTypedArray()
            var i = 0
            val len = itemSplit.size
            while (i < len) {
                val str = itemSplit[i]
                val fieldSplits = str.split("@".toRegex()).toTypedArray()
                if (fieldSplits.size >= 2) {
                    val caption = fieldSplits[0]
                    if (fieldSplits.size > 2) {
                        // For Label, the second part is shown as literal text under the caption,
                        // and itemJson is not read.
                        if (fieldSplits[2] == "Label") { //文字

                            val titleView = LayoutInflater.from(mContext).inflate(R.layout.security_title_item, null)
                            val titleTv = titleView.findViewById<TextView>(R.id.tv_title)
                            titleTv.text = caption
                            rootView.addView(titleView)

                            val mainTxt = TextView(mContext)
                            mainTxt.text = fieldSplits[1]
                            val textParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            // The side margins are 16dp converted to pixels.
                            val _8dp = Utils.dip2px(mContext, 16f)
                            textParams.setMargins(_8dp, 0, _8dp, 0)
                            mainTxt.layoutParams = textParams
                            rootView.addView(mainTxt)

                        } else if (fieldSplits[2] == "Radio_Group") { //单选
                            // Radio_Group and CheckBox_Group read a fourth part naming the option
                            // set, while the value is looked up in itemJson by the second part.
                            val filedsSelect = fieldSplits[3]
                            val optionList = parseSelectValueList(filedsSelect)
                            if (optionList != null) {
                                val titleView = LayoutInflater.from(mContext).inflate(R.layout.security_title_item, null)
                                val titleTv = titleView.findViewById<TextView>(R.id.tv_title)
                                titleTv.text = caption
                                rootView.addView(titleView)

                                // Options are laid out three per row inside a vertical group. Each
                                // row has weightSum 3 and each button weight 1, so 7 options give
                                // rows of 3, 3 and 1 with equal-width cells.
                                val group = MutilRadioGroup(mContext)
                                group.orientation = LinearLayout.VERTICAL
                                val parmsR = RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
                                var j = 0
                                while (j < optionList.size) {
                                    val ll = LinearLayout(mContext)
                                    ll.orientation = LinearLayout.HORIZONTAL
                                    val paramrr = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                    paramrr.setMargins(Utils.dip2px(mContext, 16f), 0, 0, 0)
                                    ll.layoutParams = paramrr
                                    ll.gravity = Gravity.CENTER_VERTICAL
                                    ll.weightSum = 3f

                                    var n = 0
                                    // The inner loop advances j together with n and breaks when
                                    // the options run out, so the outer loop then sees j at the
                                    // list size and stops.
                                    while (n < 3) {
                                        if (j < optionList.size) {
                                            val filed = optionList[j]
                                            val rb = RadioButton(mContext)
                                            rb.text = filed
                                            // Buttons are display-only; the stored value alone
                                            // decides which one is checked.
                                            rb.isClickable = false
                                            val obj = getFiledValue(fieldSplits[1])
                                            if (obj != null) {
                                                // Matching uses equals on the raw value, so a stored
                                                // number does not match an option whose text is the
                                                // same digits.
                                                if (obj == filed) {
                                                    rb.isChecked = true
                                                }
                                            }
                                            ll.addView(rb, parmsR)
                                        } else {
                                            break
                                        }
                                        n++
                                        j++
                                    }
                                    group.addView(ll)
                                }
                                rootView.addView(group)
                            }

                        } else if (fieldSplits[2] == "CheckBox_Group") {
                            val filedsSelect = fieldSplits[3]
                            val optionList = parseSelectValueList(filedsSelect)
                            if (optionList != null) {
                                val titleView = LayoutInflater.from(mContext).inflate(R.layout.security_title_item, null)
                                val titleTv = titleView.findViewById<TextView>(R.id.tv_title)
                                titleTv.text = caption
                                rootView.addView(titleView)

                                // Same three-per-row layout as the radio block, but in a plain
                                // LinearLayout so several boxes can be checked.
                                val group = LinearLayout(mContext)
                                group.orientation = LinearLayout.VERTICAL
                                val parmsR = RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
                                var j = 0
                                while (j < optionList.size) {
                                    val ll = LinearLayout(mContext)
                                    ll.orientation = LinearLayout.HORIZONTAL
                                    val paramrr = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                    paramrr.setMargins(Utils.dip2px(mContext, 16f), 0, 0, 0)
                                    ll.layoutParams = paramrr
                                    ll.gravity = Gravity.CENTER_VERTICAL
                                    ll.weightSum = 3f

                                    var n = 0
                                    while (n < 3) {
                                        if (j < optionList.size) {
                                            val filed = optionList[j]
                                            val rb = CheckBox(mContext)
                                            rb.text = filed
                                            rb.isClickable = false
                                            val obj = getFiledValue(fieldSplits[1])
                                            if (obj != null) {
                                                // The stored value is read as a comma-separated list
                                                // of option texts, so "A,C" checks A and C.
                                                // Non-string values leave every box unchecked.
                                                if (obj is String) {
                                                    val array = Utils.StringToArrayList(obj, ",")
                                                    if (array != null) {
                                                        if (array.contains(filed)) {
                                                            rb.isChecked = true
                                                        }
                                                    }
                                                }
                                            }
                                            ll.addView(rb, parmsR)
                                        } else break
                                        n++
                                        j++
                                    }
                                    group.addView(ll)
                                }
                                rootView.addView(group)
                            }
                        } else if (fieldSplits[2] == "Photo") { //拍照上传的图片
                            // The value is a comma-separated list of image paths shown in a grid.
                            // setListViewHeightBasedOnChildren sizes the grid to hold all its
                            // items.
                            val picView = LayoutInflater.from(mContext).inflate(R.layout.auto_generate_pic_item_layout, null) as LinearLayout
                            val picList = picView.findViewById<NoScroolGridView>(R.id.gv_pic)
                            val picTitle = picView.findViewById<TextView>(R.id.gv_pic_text)
                            picTitle.text = caption
                            val obj = getFiledValue(fieldSplits[1])
                            if (obj != null) {
                                if (!TextUtils.isEmpty(obj.toString())) {
                                    val list = Utils.StringToArrayList(obj.toString(), ",")
                                    val picAdapter = LookGridAdapter(mContext, list)
                                    picList.adapter = picAdapter
                                    picAdapter.setListViewHeightBasedOnChildren(picList)
                                    // A tap opens the viewer in look mode at the tapped index,
                                    // passing the whole list. onActivityResult acts only on
                                    // request 100, so this screen's result is ignored.
                                    picList.setOnItemClickListener { _, _, position, _ ->
                                        val imageIntent = Intent()
                                        imageIntent.setClass(mContext, ShowBigImageActivity::class.java)
                                        val extras = Bundle()
                                        extras.putInt("Id", position)
                                        extras.putString("type", "look")
                                        extras.putStringArrayList("picList", list)
                                        imageIntent.putExtras(extras)
                                        startActivityForResult(imageIntent, 102)
                                    }
                                }
                            }
                            rootView.addView(picView)
                        } else if (fieldSplits[2] == "Audio") {
                            // Builds a white row holding the caption and a new RecyclerView, which
                            // becomes gvAudio before showOnlyLookAudio fills it.
                            val audioLL = LinearLayout(mContext)
                            audioLL.orientation = LinearLayout.HORIZONTAL
                            val llParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            val _10dp = mContext.dp2px(10)
                            audioLL.setPadding(_10dp, _10dp, _10dp, _10dp)
                            llParams.setMargins(0, mContext.dp2px(1), 0, 0)
                            audioLL.setBackgroundResource(com.weldalia.common.R.color.white)
                            audioLL.layoutParams = llParams

                            val audioText = TextView(mContext)
                            audioText.text = caption
                            val textParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            textParams.setMargins(0, 0, mContext.dp2px(10), 0)
                            audioText.layoutParams = textParams
                            audioLL.addView(audioText)


                            gvAudio = RecyclerView(mContext)
                            audioLL.addView(gvAudio)
                            val obj = getFiledValue(fieldSplits[1])
                            if (obj != null) {
                                // The value is a comma-separated list of stored names. When the
                                // value is missing, the RecyclerView gets no adapter.
                                val list = Utils.StringToArrayList(obj.toString(), ",")
                                showOnlyLookAudio(list)
                            }

                            rootView.addView(audioLL)
                        } else if (fieldSplits[2] == "Video") {
                            // Video counterpart of the Audio row, assigning gvVideo and filling it
                            // through showOnlyLookVideo.
                            val videoLL = LinearLayout(mContext)
                            videoLL.orientation = LinearLayout.HORIZONTAL
                            val llParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            val _10dp = mContext.dp2px(10)
                            videoLL.setPadding(_10dp, _10dp, _10dp, _10dp)
                            llParams.setMargins(0, mContext.dp2px(1), 0, 0)
                            videoLL.setBackgroundResource(com.weldalia.common.R.color.white)
                            videoLL.layoutParams = llParams

                            val videoText = TextView(mContext)
                            videoText.text = caption
                            val textParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            textParams.setMargins(0, 0, mContext.dp2px(10), 0)
                            videoText.layoutParams = textParams
                            videoLL.addView(videoText)

                            gvVideo = RecyclerView(mContext)
                            videoLL.addView(gvVideo)
                            val obj = getFiledValue(fieldSplits[1])
                            if (obj != null) {
                                val list = Utils.StringToArrayList(obj.toString(), ",")
                                showOnlyLookVideo(list)
                            }

                            rootView.addView(videoLL)
                        } else if (fieldSplits[2] == "CheckBox") {
                            // A single disabled box, checked only when the stored value equals the
                            // integer 1. A string "1" or true leaves it unchecked, and a missing
                            // value keeps the layout default.
                            val checkView = LayoutInflater.from(mContext).inflate(R.layout.auto_generate_checkbox_item_layout, null) as LinearLayout

                            val title = checkView.findViewById<TextView>(R.id.text)
                            val checkBox = checkView.findViewById<CheckBox>(R.id.cb_text)
                            title.text = caption
                            rootView.addView(checkView)
                            checkBox.isEnabled = false

                            val obj = getFiledValue(fieldSplits[1])
                            if (obj != null) {
                                checkBox.isChecked = obj == 1
                            }

                        } else if (fieldSplits[2] == "Double" || fieldSplits[2] == "Int" || fieldSplits[2] == "Select" || fieldSplits[2] == "Modify_time") {

                            val textView = LayoutInflater.from(mContext).inflate(R.layout.device_text_item_layout, null) as LinearLayout

                            val title = textView.findViewById<TextView>(R.id.tv_title)
                            val mainTxt = textView.findViewById<TextView>(R.id.tv_show_text)
                            title.text = caption
                            rootView.addView(textView)

                            val obj = getFiledValue(fieldSplits[1])
                            if (obj != null) {
                                mainTxt.text = obj.toString()
                            }
                        }
                    } else {
                        val textView = LayoutInflater.from(mContext).inflate(R.layout.device_text_item_layout, null) as LinearLayout

                        val title = textView.findViewById<TextView>(R.id.tv_title)
                        val mainTxt = textView.findViewById<TextView>(R.id.tv_show_text)
                        title.text = caption
                        rootView.addView(textView)

                        val obj = getFiledValue(fieldSplits[1])
                        if (obj != null) {
                            mainTxt.text = obj.toString()
                        }
                    }
                }
                i++
            }
        }
    }

    /**
     * Shows the chosen receivers four per row; tapping one removes it from the shared list.
     */
    private fun showCanSelectPerson(recyclerView: RecyclerView) {
        personItemSeletedAdapter = PersonItemSeletedAdapter(personItemSeletedData)
        recyclerView.adapter = personItemSeletedAdapter
        recyclerView.layoutManager = GridLayoutManager(mContext, 4)
        recyclerView.addOnItemTouchListener(object : OnRecyclerItemTouchListener(recyclerView) {
            override fun onItemClick(vh: RecyclerView.ViewHolder, position: Int, x: Float, y: Float) {
                try {
                    YLog.writeLog("onItemClick $position")
                    if (personItemSeletedData[position] != null) {
                        // After a removal, the items from position to the end move up, so the
                        // range update refreshes them. With 5 people, removing index 1 leaves 4
                        // and refreshes 3 items starting at 1.
                        personItemSeletedData.removeAt(position)
                        personItemSeletedAdapter!!.notifyItemRemoved(position)
                        personItemSeletedAdapter!!.notifyItemRangeChanged(
                            position,
                            personItemSeletedData.size - position
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Opens the picker with the current choices so it can show them as selected. Its reply comes
     * back to onActivityResult under request code 100.
     */
    fun enterChoosePerson() {
        val intent = Intent()
        intent.setClass(mContext, PersonChooseActivity::class.java)
        val extras = Bundle()
        extras.putString("PERSON_CHOOSE_RECEIVER", "choose_receiver")
        extras.putParcelableArrayList("personSelected", personItemSeletedData as java.util.ArrayList<PersonBean>)
        intent.putExtras(extras)
        startActivityForResult(intent, 100)
    }

    /**
     * An empty result is ignored and keeps the earlier choice; otherwise the list is replaced
     * rather than merged. Expects showCanSelectPerson to have created the adapter.
     */
    fun onPersonSelected(data: List<PersonBean>) {
        if (!data.isEmpty()) {
            YLog.writeLog(data.toString())
            if (!personItemSeletedData.isEmpty()) {
                personItemSeletedData.clear()
            }
            personItemSeletedData.addAll(data)
            personItemSeletedAdapter!!.notifyDataSetChanged()

        }
    }

    /**
     * Handles only request 100 with RESULT_OK and non-null data, reading the returned people under
     * PERSON_CHOOSE.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK && null != data) {
                val dataReturn = data.getParcelableArrayListExtra<Parcelable>("PERSON_CHOOSE")
                if (dataReturn != null) {
                    onPersonSelected(dataReturn as List<PersonBean>)
                }
            }
        }
    }

    /**
     * Builds the close request. With receivers it sends type 1 plus their names and ids joined by
     * ';'; otherwise it sends type 0. Both variants carry the user, the remark and the form's
     * table name. For example, ids 7 and 9 build ";7;9", and the leading separator is then cut to
     * give "7;9".
     */
    private fun uploadEventClose() {
        val data = JSONObject()
        data.put("FID", bean?.FID)
        var tableName = ""
        // The adapter check ties type 1 to the user-group path of initCloseLayout.
        if (personItemSeletedAdapter != null && personItemSeletedData.size > 0) {
            data.put("type", 1)
            val size = personItemSeletedData.size
            var idStr = ""
            var nameStr = ""
            for (i in 0 until size) {
                nameStr = "$nameStr;${personItemSeletedData[i].name}"
                idStr = "$idStr;${personItemSeletedData[i].id}"
            }
            if (idStr.startsWith(";") && nameStr.startsWith(";")) {
                idStr = idStr.substring(1, idStr.length)
                nameStr = nameStr.substring(1, nameStr.length)
            }
            data.put("checkName", nameStr)
            data.put("checkUid", idStr)
        } else {
            data.put("type", 0)
        }
        data.put("id", user?.id)
        data.put("name", user?.name)
        data.put("remark", requireView().findViewById<EditText>(R.id.et_upload_descContent).text.toString())
        if (constructInspectBean != null && constructInspectBean!!.Table_Name != null) {
            tableName = constructInspectBean!!.Table_Name!!
        }
        data.put("tableName", tableName)

        // Outer envelope with request type construct_info_review and the payload under data,
        // shared with uploadReviewCompleteEvent.
        val jsonPara = JSONObject()
        jsonPara.put("type", "construct_info_review")
        if (TextUtils.equals(gotoType, "constructionInner")) {
            jsonPara.put("extend", "extend")
        }

        jsonPara.put("data", data)
        showLoadingDialog("提交中...")
        // handleMsg acts on replies with what 2 and dismisses the loading dialog shown here.
        requestData(2, 2, Contants.getHttpUrl(), jsonPara.toString())

    }

    /**
     * Review submission: type 2 with checkStatus (0 rejected, 1 approved, from the radio choice in
     * initViews). It also carries the reviewer's id and name, the remark and the table name, in
     * the same envelope as the close request.
     */
    private fun uploadReviewCompleteEvent(checkStatus: Int) {
        val data = JSONObject()
        data.put("FID", bean?.FID)
        data.put("id", user?.id)
        data.put("name", user?.name)
        data.put("remark", requireView().findViewById<EditText>(R.id.et_upload_descContent).text.toString())
        data.put("checkStatus", checkStatus)
        data.put("type", 2)
        var tableName = ""
        if (constructInspectBean != null && constructInspectBean!!.Table_Name != null) {
            tableName = constructInspectBean!!.Table_Name!!
        }
        data.put("tableName", tableName)
        val jsonPara = JSONObject()
        jsonPara.put("type", "construct_info_review")
        if (TextUtils.equals(gotoType, "constructionInner")) {
            jsonPara.put("extend", "extend")
        }

        jsonPara.put("data", data)
        showLoadingDialog("提交中...")
        requestData(2, 2, Contants.getHttpUrl(), jsonPara.toString())

    }

    /**
     * Fills the header from the record, then loads the form config stored for gotoType. Gson
     * parses it into constructInspectBean, and its Edit_Attributes is passed to course.
     */
    fun initBaseLayout() {
        bean?.let { bean ->
            val statusText = requireView().findViewById<TextView>(R.id.tvConstructStatus)
            val constructName = requireView().findViewById<TextView>(R.id.tvConstructReport)
            val constructTime = requireView().findViewById<TextView>(R.id.tvConstructReportTime)
            statusText.text = bean.status_2.toString()
            constructName.text = bean.reportName.toString()
            constructTime.text = DateUtils.formateDateFromServer(bean.createTime)

            //解析施工信息详情字段
            try {

                val result =
                    SharedUtils.get_Construct_inpect_list(mContext, "", gotoType)
                if (!TextUtils.isEmpty(result)) {
                    val gson = Gson()
                    constructInspectBean = gson.fromJson(result, ConstructInspectBean::class.java)
                    val inspect_data = constructInspectBean!!.Edit_Attributes
                    course(inspect_data!!)
                }
            } catch (e: Exception) {
            }

        }
    }

    /**
     * The loading dialog is dismissed for any message before what is checked. For what 2, flag "0"
     * means a reply to parse, and "-1" means json holds text to show as it is; other flags do
     * nothing.
     */
    override fun handleMsg(msg: Message?) {
        val json = msg?.data?.getString("json")
        val flag = msg?.data?.getString("flag")
        YLog.writeLog("信息:$json")
        dismissLoadingDialog()
        when (msg?.what) {
            2 -> {
                if (flag == "0") {
                    parseUploadEvent(json)
                } else if (flag == "-1") {
                    ToastUtils.showShort(mContext, json)
                }
            }
        }
    }

    /**
     * Expects a JSON object with an integer ret. A ret of 0 reports success and removes this
     * fragment from the fl_main container; any other value shows the server's message.
     */
    private fun parseUploadEvent(json: String?) {
        val jsonObject = JSONObject(json)
        val resurltCode = jsonObject.getInt("ret")
        if (resurltCode == 0) {
            ToastUtils.showShort(mContext, "上传成功")
            mParentAty.removeFragment(mParentAty, R.id.fl_main)
        } else {
            val message = jsonObject.getString("message")
            ToastUtils.showShort(mContext, message)
        }

    }

    /**
     * Turns stored names into entries whose path and link are the SSO host plus /image_view/ plus
     * the name. The label is the text after the last underscore, so "abc_rec.amr" shows "rec.amr".
     * A name without an underscore is shown whole, because lastIndexOf gives -1 and the substring
     * starts at 0.
     */
    private fun showOnlyLookAudio(data: List<String>) {
        val items: MutableList<VideoGridData> = ArrayList()
        for (url in data) {
            items.add(VideoGridData(Contants.getSSOHost() + "/image_view/" + url, url.substring(url.lastIndexOf("_") + 1), Contants.getSSOHost() + "/image_view/" + url))
        }
        audioLookdAdapter = LookAudioAdapter(mContext, items)
        val linearLayoutManager = LinearLayoutManager(mContext)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL

        gvAudio.adapter = audioLookdAdapter
        gvAudio.layoutManager = linearLayoutManager
        gvAudio.addOnItemTouchListener(object : OnRecyclerItemTouchListener(gvAudio) {
            override fun onItemClick(vh: RecyclerView.ViewHolder, position: Int, x: Float, y: Float) {
                try {
                    if (vh is LookAudioAdapter.ContentViewHolder) {
                        val layout_voice = vh.ll_play_voice
                        val translationX = layout_voice.translationX
                        // Playback starts only when the tap's x lies within the horizontal bounds
                        // of the play area, shifted by its translationX.
                        if ((x >= layout_voice.left + translationX) && (x <= layout_voice.right + translationX)) {
                            RecordMediaPlayer.getInstance().playVoice(mContext, items[position].filePath, vh.im_playVoice)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Starts a sequential download. It creates one cache file per URL, named by
     * Utils.findNameByPath or by the current time in milliseconds when that returns null. Only the
     * first download starts here; mAudioDownListener starts each next one. An empty list does
     * nothing.
     */
    fun downOnlineAudio(data: List<String>) {
        YLog.writeLog("下载音频$data")
        if (data.size > 0) {
            mAudioListUrl = data
            if (mAudioListFiles == null) {
                mAudioListFiles = ArrayList()
            }
            data.forEach {
                val fileName = Contants.getPathCache()
                var name = Utils.findNameByPath(it)
                if (name == null) {
                    name = System.currentTimeMillis().toString()
                }
                val file = File(fileName, name)
                mAudioListFiles?.add(file)
            }
            if (mAudioListFiles != null) {
                downAudioIndex = 0
                HttpHelper.getInstance().download(Contants.getSSOHost() + "/image_view/" + data[0], mAudioListFiles!![0], mAudioDownListener)
            }
        }
    }

    /**
     * Same item building as showOnlyLookAudio. A tap within the preview view opens the player with
     * that item's link.
     */
    private fun showOnlyLookVideo(data: List<String>) {
        val items: MutableList<VideoGridData> = ArrayList()
        for (url in data) {
            items.add(VideoGridData(Contants.getSSOHost() + "/image_view/" + url, url.substring(url.lastIndexOf("_") + 1), Contants.getSSOHost() + "/image_view/" + url))
        }
        videoLookAdapter = LookVideoAdapter(mContext, items)
        val linearLayoutManager = LinearLayoutManager(mContext)

        gvVideo.adapter = videoLookAdapter
        gvVideo.layoutManager = linearLayoutManager
        gvVideo.addOnItemTouchListener(object : OnRecyclerItemTouchListener(gvVideo) {
            override fun onItemClick(vh: RecyclerView.ViewHolder, position: Int, x: Float, y: Float) {
                try {
                    YLog.writeLog("onItemClick $position")
                    if (vh is LookVideoAdapter.ContentViewHolder) {
                        val layout_voice = vh.tv_video_preview
                        val translationX = layout_voice.translationX
                        if ((x >= layout_voice.left + translationX) && (x <= layout_voice.right + translationX)) {
                            ExoPlayerActivity.startPlayer(mContext, items[position].filePath)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Video counterpart of downOnlineAudio; a null or empty list does nothing.
     */
    private fun downOnlineVideo(data: List<String>?) {
        YLog.writeLog("下载视频$data")
        if (data != null && data.size > 0) {
            mVideoListUrl = data
            if (mVideoListFiles == null) {
                mVideoListFiles = ArrayList()
            }
            data.forEach {
                val fileName = Contants.getPathCache()
                var name = Utils.findNameByPath(it)
                if (name == null) {
                    name = System.currentTimeMillis().toString()
                }
                val file = File(fileName, name)
                mVideoListFiles?.add(file)
            }
            if (mVideoListFiles != null) {
                downVideoIndex = 0
                HttpHelper.getInstance().download(Contants.getSSOHost() + "/image_view/" + data[0], mVideoListFiles!![0], mVideoDownListener)
            }
        }
    }

    /**
     * Drives the audio chain. Its start, cancel and error callbacks show or dismiss the loading
     * dialog, with the current index in the message.
     */
    private val mAudioDownListener = object :
        DownloadProgressListener {
        override fun start() {
            YLog.writeLog("开始下载，音频" + downAudioIndex + "次")
            showLoadingDialog("开始下载，音频" + downAudioIndex + "次")
        }

        override fun cancel() {
            Log.i("EventDetailsFragement", "cancel:")
            ToastUtils.showShort(mContext, "cancel：")
            dismissLoadingDialog()
        }

        override fun downloading(bytesRead: Long, contentLength: Long, done: Boolean) {
            // When the length is reported as -1, the callback does nothing, including on the final
            // done call.
            if (contentLength != -1L) {
                if (done) {
                    // Reaching the last file triggers message 100; for example, with 3 URLs, index
                    // 2 + 1 == 3. Earlier completions move to the next index and pass this same
                    // listener on.
                    if (downAudioIndex + 1 == mAudioListUrl!!.size) {
                        updateAdapter(100)
                    } else {
                        downAudioIndex += 1
                        HttpHelper.getInstance().download(Contants.getSSOHost() + "/image_view/" + mAudioListUrl!![downAudioIndex], mAudioListFiles!![downAudioIndex], this)
                        // Message 102 shows the loading dialog again for the next file.
                        weakHandler.sendEmptyMessage(102)
                    }

                } else {
                    // The percentage is computed in Long before the cast, so 512 of 2048 bytes
                    // logs 25.
                    YLog.writeLog("下载: " + (bytesRead * 100 / contentLength).toInt())
                }

            }

        }

        override fun done(apk: File) {
        }

        override fun error(errorMsg: String) {
            Log.i("EventDetailsFragement", "error: 下载错误：" + errorMsg + ",音频" + downAudioIndex + "次")
            ToastUtils.showShort(mContext, "下载错误：" + errorMsg + ",音频" + downAudioIndex + "次")
            dismissLoadingDialog()
        }
    }
    /**
     * Same chain for video, ending with message 101. This listener posts 102 on every progress
     * update instead of when it moves to the next file.
     */
    private val mVideoDownListener = object : DownloadProgressListener {
        override fun start() {
            YLog.writeLog("开始下载，视频" + downVideoIndex + "次")
            showLoadingDialog("开始下载，视频" + downVideoIndex + "次")
        }

        override fun cancel() {
            Log.i("EventDetailsFragement", "cancel:")
            ToastUtils.showShort(mContext, "cancel：")
            dismissLoadingDialog()
        }

        override fun downloading(bytesRead: Long, contentLength: Long, done: Boolean) {
            if (contentLength != -1L) {
                if (done) {
                    if (downVideoIndex + 1 == mVideoListUrl!!.size) {
                        updateAdapter(101)
                    } else {
                        downVideoIndex += 1
                        HttpHelper.getInstance().download(Contants.getSSOHost() + "/image_view/" + mVideoListUrl!![downVideoIndex], mVideoListFiles!![downVideoIndex], this)
                    }

                } else {
                    YLog.writeLog("下载: " + (bytesRead * 100 / contentLength).toInt())
                    weakHandler.sendEmptyMessage(102)
                }

            }


        }

        override fun done(apk: File) {
        }

        override fun error(errorMsg: String) {
            Log.i("EventDetailsFragement", "error: 下载错误：" + errorMsg + ",视频" + downVideoIndex + "次")
            ToastUtils.showShort(mContext, "下载错误：" + errorMsg + ",视频" + downVideoIndex + "次")
            dismissLoadingDialog()
        }
    }


    /**
     * Dismisses the dialog and hands the result type to weakHandler, which updates the lists and
     * adapters instead of this listener callback.
     */
    private fun updateAdapter(whatType:Int) {
        dismissLoadingDialog()
        weakHandler.sendEmptyMessage(whatType)
    }
}
