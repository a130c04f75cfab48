/*
 * Lets the user pick people from a department tree fetched from the server, starting from a
 * preselected list, and returns the final choice to the parent activity as its result. The reply
 * is grouped into treeAllPersonMap (department, then sub-department, then people) and
 * mAllPersonMap (id to person). treeSelectedPersonMap has the same shape and holds the current
 * choice. generateData turns the full tree into the flat expandable list on screen. Each checkbox
 * callback edits the selection, recounts it, sets flags on the matching rows and posts a
 * data-set-changed notice.
 */
package com.evlalio.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quarelor.system.dlgk.com.arcgis_app.R
import com.allen.kotlinapp.entity.Level00Item
import com.allen.kotlinapp.entity.Level0Item
import com.allen.kotlinapp.entity.Level10Item
import com.allen.kotlinapp.entity.Level1Item
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.evlalio.adapter.ExpandableItemAdapter
import com.evlalio.bean.Level1ItemInterfac
import com.evlalio.bean.PersonBean
import com.evlalio.bean.User
import com.evlalio.until.Contants
import com.evlalio.until.SharedUtils
import com.evlalio.until.ToastUtils
import com.evlalio.until.Utils
import com.evlalio.until.log.YLog
import com.google.gson.Gson
import org.json.JSONObject

private val HTTP_GET_EVENT_SELECT_VALUE = 1
private val ARG_PARAM1 = "param1"
private val ARG_PARAM2 = "param2"

class PersonChooseFragment : BaseFragment(){

    /**
     * Set from the second argument. An empty value sends no optType and makes the confirm button
     * do nothing. A missing argument becomes the text null through toString, which takes the
     * non-handle branches.
     */
    private var chooseType: String = ""
    override fun getLayoutId(): Int {
        return R.layout.fragment_person_choose
    }

    companion object {
        /**
         * javaClass is evaluated inside the companion object here, so TAG holds the companion's
         * class name.
         */
        @JvmField
        var TAG: String = javaClass.name
        const val TYPE_RECEIVER = "choose_receiver"
        const val TYPE_HANDLE_RECEIVER = "choose_receiver_handle"
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         * @return A new instance of fragment PersonChooseFragment.
         */
        //如果是 TYPE_HANDLE_RECEIVER 只能选择一个人
        //参数1 已经选择的人员
        @JvmStatic
        fun newInstance(selectedPersonList: List<PersonBean>,
                        type:String) =
                PersonChooseFragment().apply {
                    // The list is cast to ArrayList, so a list of any other runtime type throws
                    // here. The literal keys match the ones onCreate reads.
                    arguments = Bundle().apply {
                        putParcelableArrayList("param1", selectedPersonList as ArrayList<PersonBean>)
                        putString("param2", type)
                    }
                }
    }
    /**
     * Top-level rows built by generateData. The adapter shows this same list, and the refresh
     * methods walk it and change row flags in place.
     */
    private lateinit var list: ArrayList<MultiItemEntity>
    private lateinit var MyAdapter: ExpandableItemAdapter
    /**
     * Filled once per server reply and not edited afterwards. Selection steps copy its lists, so
     * changes made through treeSelectedPersonMap do not reach it.
     */
    private lateinit var treeAllPersonMap: MutableMap<String, MutableMap<String, MutableList<PersonBean>>>// 按照部门 归类部门成员
    /**
     * Holds the same person objects as mAllPersonMap, but in its own lists. A department key can
     * remain with an empty inner map after its last sub-department is unchecked.
     */
    private lateinit var treeSelectedPersonMap: MutableMap<String, MutableMap<String, MutableList<PersonBean>>> //按照部门  归类选择人员 部门
    /**
     * Turns the ids from the callbacks into the shared PersonBean objects, so the selection and
     * the tree rows hold the same instances.
     */
    private lateinit var mAllPersonMap: MutableMap<Int, PersonBean>// 所有列表参数人员   人员id：PersonBean
    private lateinit var recycleView:RecyclerView

    /**
     * Starts as the argument persons, all flagged checked. After a reply it holds only those whose
     * id the server sent, replaced by the server's objects.
     */
    private lateinit var dataList: MutableList<PersonBean>
    /**
     * Count shown in the label; enterLookSelectedFragment returns early while it is zero.
     */
    private var seletedTotalMember:Int=0

    private lateinit var tvSelectedNumber:TextView
    private lateinit var btnConfirm:Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The list is only created when unset, so a repeated onCreate on this instance appends the
        // argument persons again.
        if (!::dataList.isInitialized) {
            dataList = ArrayList()
        }
        arguments?.let {
            val parcelableArrayList = it.getParcelableArrayList<PersonBean>("param1")
            val str = it.getString("param2")
            chooseType = str.toString()
            parcelableArrayList?.apply {
                for (bean in this) {
                    bean.isChecked = true
                    dataList.add(bean)
                }
            }
        }
    }

    override fun findViews() {
        recycleView=findViewById(R.id.person_list_recycleView) as RecyclerView
        tvSelectedNumber=findViewById(R.id.tv_selected_number) as TextView
        btnConfirm=findViewById(R.id.btn_confirm) as Button
    }

    override fun onResume() {
        super.onResume()
        mParentAty.set_Title_Text_Center("人员选择")
    }
    override fun initViews() {
        // The label and the confirm state below come from the argument list alone. They change
        // again only when a selection step recounts.
        requestEventSelectValue()
        if (::dataList.isInitialized) {
            seletedTotalMember= dataList.size
            btnConfirm.isEnabled =  dataList.isNotEmpty()
            tvSelectedNumber.text = "已选择：" + dataList.size + "个"
            tvSelectedNumber.isClickable = dataList.isNotEmpty()
        }
        tvSelectedNumber.setOnClickListener {
            enterLookSelectedFragment()
        }
        // Confirm reads the selection through confirmSelected. In handle-receiver mode, more than
        // one person shows a toast and keeps the screen open. With an empty chooseType, nothing
        // happens.
        btnConfirm.setOnClickListener {
            val list = confirmSelected()
            list?.let {
                if (!TextUtils.isEmpty(chooseType)){
                    if (chooseType == TYPE_HANDLE_RECEIVER){
                        if (list.size > 1){
                            ToastUtils.showShort(mContext,"只能选择一个人员")
                            return@let
                        }
                        setResultOk(list)
                    }else{
                        setResultOk(list)
                    }
                }

            }
        }
    }

    //返回带结果的界面
    fun setResultOk(selectList:List<PersonBean>){
        // Returns the list under PERSON_CHOOSE with RESULT_OK and finishes the host activity. The
        // cast needs an ArrayList, which confirmSelected returns in both of its branches.
        val intent= Intent()
        intent.putParcelableArrayListExtra("PERSON_CHOOSE", selectList as ArrayList<PersonBean>)
        mParentAty.setResult(Activity.RESULT_OK, intent)
        mParentAty.finish()
    }

    //进入查看已选人员
    fun enterLookSelectedFragment() {
        // Opens the review screen with the count and a flattened copy of the selection. Its
        // confirm callback feeds the returned list into lookAfterRefresh.
        if (seletedTotalMember == 0) return
        var confirmSelected = confirmSelected()
        var lookSelectedFragment = PersonChooseLookFragment.newInstance(seletedTotalMember, confirmSelected)
        lookSelectedFragment.apply {
            onConfirmClickListener = { confirmList ->
                if (confirmList != null) {
                    lookAfterRefresh(confirmList)
                }
            }
            this@PersonChooseFragment.mParentAty.addFragment1(lookSelectedFragment, R.id.fl_main, "PersonChooseLookFragment")
        }
    }

    //获取查看已选人员统计过后的列表 刷新Adapter
    fun lookAfterRefresh(removeList : List<PersonBean>) {
        // Each given person is taken out of its department and sub-department list in the
        // selection. Matching here uses list contains and remove, while updatePerson removes by
        // id. An empty list skips both the recount and the redraw.
        if (removeList.size > 0) {
            for (bean in removeList) {
                var dataMap = treeSelectedPersonMap.get(bean.department)
                dataMap?.let {
                    var personList = dataMap.get(bean.department_1)
                    personList?.apply {
                        if (contains(bean)) {
                            remove(bean)
                        }
                    }
                }
            }
            //重新计算所有已选人员
            caluteTreeSelectPersonCount()
            //刷新列表人员
            lookAfterRefreshAdapter()
        }
    }
    /**
     * 查看列表已删除 数据
     * 更新列表 Adapter
     */
    private fun lookAfterRefreshAdapter() {
        // Redraws flags from the selection. A person found in its sub-department list is checked
        // together with its parent rows; a person missing from an existing list is unchecked. Rows
        // whose department or sub-department has no selection entry keep their flag, and this
        // method only ever sets parent rows to checked.
        for (item in list) {
            if (item is Level0Item) {
                var level0Item = item as Level0Item
                var subItems = level0Item.subItems
                if (subItems == null) continue
                for (subItem in subItems) {
                    if (subItem is Level1Item) {
                        var level1Item = subItem as Level1Item
                        var subItems1 = level1Item.subItems
                        if (subItems1 == null) continue
                        for (subItem1 in subItems1) {
                            if (treeSelectedPersonMap.containsKey(subItem1.department)) {
                                var selectedMap = treeSelectedPersonMap.get(subItem1.department)
                                if (selectedMap == null) continue
                                var selectList = selectedMap.get(subItem1.department_1)
                                if (selectList == null)continue
                                if (selectList.contains(subItem1)) {
                                    level0Item.isChecked = true
                                    level1Item.isChecked = true
                                    subItem1.isChecked = true
                                } else {
                                    subItem1.isChecked = false
                                }
                            }
                        }
                    } else if (subItem is Level10Item) {
                        var level10Item = subItem as Level10Item
                        // A person directly under a department is looked up by id, to reach the
                        // bean whose department fields key the selection.
                        var bean = mAllPersonMap.get(level10Item.id)
                        if (bean == null) continue
                        if (treeSelectedPersonMap.containsKey(bean.department)) {
                            var selectedMap = treeSelectedPersonMap.get(bean.department)
                            if (selectedMap == null) continue
                            var selectList = selectedMap.get(bean.department_1)
                            if (selectList == null)continue
                            if (selectList.contains(bean)) {
                                level0Item.isChecked = true
                                level10Item.isChecked = true
                            } else {
                                level10Item.isChecked = false
                            }
                        }
                    }
                }
            } else if (item is Level00Item) {
                //没有部门的人员
                var level00Item = item as Level00Item
                // Persons without a department are matched the same way, by id through
                // mAllPersonMap.
                var bean = mAllPersonMap.get(level00Item.id)
                if (bean == null) continue
                if (treeSelectedPersonMap.containsKey(bean.department)) {
                    var selectedMap = treeSelectedPersonMap.get(bean.department)
                    if (selectedMap == null) continue
                    var selectList = selectedMap.get(bean.department_1)
                    if (selectList == null)continue
                    if (selectList.contains(bean)) {
                        level00Item.setChecked(true)
                    } else {
                        level00Item.setChecked(false)
                    }
                }
            }
        }
        // The notice is posted to run after the current message, and only when the RecyclerView is
        // not in a layout pass. Otherwise the flags change without any notice. The same guard
        // recurs in every refresh method below.
        if (!recycleView.isComputingLayout()) {
            handler.post {
                MyAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            mParentAty.set_Title_Text_Center("人员选择")
        }
    }

    /**
     * 确保已选人员
     * @return 已选人员
     */
    private fun confirmSelected(): MutableList<PersonBean> {
        // Before a reply has built the tree, a copy of the argument list is the selection.
        // Otherwise every sub-department list is appended in insertion order, and a department
        // with an empty inner map adds nothing.
        if (!::treeSelectedPersonMap.isInitialized) return ArrayList(dataList)
        val selectedList: MutableList<PersonBean> = ArrayList()
        for ((key, _) in treeSelectedPersonMap) {
            val secondMap = treeSelectedPersonMap[key]
            if (secondMap == null) continue
            for ((_, values) in secondMap) {
                selectedList.addAll(values)
            }
        }
        return selectedList
    }
    /**
     * 获取表人员信息
     */
    fun requestEventSelectValue() {
        // Nothing is requested when the stored user details do not parse, so the tree stays empty.
        val userMsg = SharedUtils.getUserDetails(mContext)
        val user = Utils.analyseUserMsg(userMsg)
        if (user != null) {
            val params = HashMap<String, Any>()
            params["type"] = "event_fetch_receiver_persons"
            params["id"] = user.id
            params["projectName"] = user.project
            // optType is 1 for the handle-receiver type and 0 for any other non-empty type; an
            // empty type sends none.
            if (!TextUtils.isEmpty(chooseType)){
                if (chooseType == TYPE_RECEIVER){
                    params["optType"]  = 0
                }else if (chooseType == TYPE_HANDLE_RECEIVER){
                    params["optType"]  = 1
                }else{
                    params["optType"]  = 0
                }
            }
            requestData(1, 1, Contants.getHttpUrl(), params)
        }
    }

    override fun handleMsg(msg: Message?) {
        val json = msg?.data?.getString("json")
        val flag = msg?.data?.getString("flag")
        YLog.writeLog("信息:$json")
        // Only messages with what 1 are handled. Flag 0 passes the text to the parser, flag -1
        // shows the text as a toast, and any other flag is only logged.
        when (msg?.what) {
            1 ->                 //Flag 0代表请求成功   -1代表请求失败
                if (flag == "0") {
                    parsePesonInfor(json)
                } else if (flag == "-1") {
                    ToastUtils.showShort(mContext, json)
                }
        }
    }
    /**
     * 解析人员信息
     */
    fun parsePesonInfor(json: String?) {
        try {
            // ret 0 with a non-empty data array rebuilds the maps, the rows and a new adapter; an
            // empty array leaves the screen as it was. A non-zero ret shows the message. Any
            // parsing exception is shown as a toast.
            val jsonObject = JSONObject(json)
            val status = jsonObject.getInt("ret")
            if (status == 0) {
                val data = jsonObject.getJSONArray("data")
                val gson = Gson()
                val personBeanArr = gson.fromJson(data.toString(), Array<PersonBean>::class.java)
                var dataList = personBeanArr.toMutableList()
                if (dataList.size > 0) {
                    // The maps must exist before generateData runs, because it reads both the full
                    // tree and the selected tree.
                    this.test(dataList)
                    //更新树形列表
                    list=generateData()
                    MyAdapter =  ExpandableItemAdapter(list)
                    val mLayoutManager = LinearLayoutManager(mContext)
                    MyAdapter.setMyInterface(object : ExpandableItemAdapter.MyListener {
                        //一级单选框 点击事件
                        override fun onTopLevelPersonClick(isChecked: Boolean, id: Int, name: String) {
                            // Person without a department: the selection changes by id, then the
                            // matching top-level row is flagged.
                            updatePerson(id,name,isChecked)
                            refreshTopLevelPersonAdapter(id,isChecked)
                        }

                        //二级单选框点击事件
                        override fun onSubLevelPersonClick(isChecked: Boolean, id: Int, name: String, department: String) {
                            // Person directly under a department: department names the Level0Item
                            // whose child row is flagged.
                            updatePerson(id,name,isChecked)
                            refreshSubLevelPersonAdapter(department,id,isChecked)
                        }

                        override fun onPersonClick(isChecked: Boolean, person: PersonBean) {
                            //更新人员数据
                            updatePerson(person.id,person.name,isChecked)
                            //刷新List列表
                            refreshPersonAdapter(person,isChecked)
                        }

                        //一级复选框点击事件
                        override fun onTopLevelClick(isChecked: Boolean, name: String, total: Int) {
                            // Department checkbox. Checking merges the whole department into the
                            // selection and adds only people not yet in each list. Example:
                            // sub-departments a (2 people, 1 already selected) and b (3, none
                            // selected) end with 2 and 3, so 5 selected. Unchecking drops the
                            // department entry with everything under it.
                            if (isChecked) {
                                if (treeSelectedPersonMap.containsKey(name)) {
                                    var selectedMap1 = treeSelectedPersonMap.get(name)
                                    if (selectedMap1 != null) {
                                        var allMap1 = treeAllPersonMap.get(name)
                                        if (allMap1 != null) {
                                            for ((allKey1, value1) in allMap1) {
                                                if (selectedMap1.containsKey(allKey1)) {
                                                    var list = selectedMap1.get(allKey1)
                                                    if (list == null) continue
                                                    for (bean in value1) {
                                                        if (!list.contains(bean)) {
                                                            list.add(bean)
                                                        }
                                                    }
                                                } else {
                                                    // A copy, so removing someone from the selection
                                                    // keeps him in treeAllPersonMap.
                                                    selectedMap1.put(allKey1, value1.toMutableList())
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    var map1 = treeAllPersonMap.get(name)
                                    if (map1 != null) {
                                        // A copy of the department's lists, so later adds or
                                        // removes through treeSelectedPersonMap leave
                                        // treeAllPersonMap as it is.
                                        treeSelectedPersonMap.put(name, LinkedHashMap(map1.mapValues { it.value.toMutableList() }))
                                    }
                                }
                            } else {
                                if (treeSelectedPersonMap.containsKey(name)) {
                                    treeSelectedPersonMap.remove(name)
                                }
                            }
                            //刷新人员列表信息
                            caluteTreeSelectPersonCount()
                            refreshTopLevelAdapter(name, isChecked)
                        }

                        //二级复选框点击事件
                        override fun onSubLevelClick(isChecked: Boolean, name: String, total: Int, subTitle: String) {
                            // Sub-department checkbox: subTitle is the department and name is the
                            // sub-department. Checking merges that one list into the selection.
                            // Unchecking removes only that sub-department's entry and leaves the
                            // department key.
                            if (isChecked) {
                                if (treeSelectedPersonMap.containsKey(subTitle)) {
                                    var selectedMap = treeSelectedPersonMap.get(subTitle)
                                    if (selectedMap != null) {
                                        var allMap = treeAllPersonMap.get(subTitle)
                                        if (selectedMap.containsKey(name)) {
                                            var list = selectedMap.get(name)
                                            if (list != null && allMap != null) {
                                                var list1 = allMap.get(name)
                                                if (list1 != null) {
                                                    for (bean in list1) {
                                                        if (!list.contains(bean)) {
                                                            list.add(bean)
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            if (allMap != null) {
                                                var list = allMap.get(name)
                                                if (list != null) {
                                                    // A copy of the list in treeAllPersonMap.
                                                    selectedMap.put(name, list.toMutableList())
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // When the department is not yet in the selection, a new map
                                    // holding just this sub-department is stored for it.
                                    var map = treeAllPersonMap.get(subTitle)
                                    if (map != null) {
                                        var newMap = LinkedHashMap<String, MutableList<PersonBean>>()
                                        var list = map.get(name)
                                        if (list != null) {
                                            // A copy of the list in treeAllPersonMap. If the
                                            // sub-department has no list, an empty map is still
                                            // stored under subTitle, and that alone makes the
                                            // department count as checked in generateData.
                                            newMap.put(name, list.toMutableList())
                                        }
                                        treeSelectedPersonMap.put(subTitle, newMap)
                                    }
                                }
                            } else {
                                if (treeSelectedPersonMap.containsKey(subTitle)) {
                                    val personMap = treeSelectedPersonMap[subTitle]
                                    if (personMap != null && personMap.containsKey(name)) {
                                        personMap.remove(name)
                                    }
                                }
                            }
                            caluteTreeSelectPersonCount()
                            refreshTopSubLevelAdapter(name, subTitle, isChecked)
                        }
                    })
                    // Every successful reply installs a new adapter and a new layout manager,
                    // replacing the earlier ones.
                    recycleView.setAdapter(MyAdapter)
                    recycleView.layoutManager = mLayoutManager
                }
            } else {
                val message = jsonObject.getString("message")
                ToastUtils.showShort(mContext, message)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showShort(mContext, e.toString())
        }
    }

    /**
     * 更新已选人员
     * @param personId
     * @param personName
     * @param selected
     */
    private fun updatePerson(personId: Int, personName: String, selected: Boolean) {
        // An id missing from mAllPersonMap leaves the selection unchanged but still recounts.
        // Selecting adds the shared bean to its sub-department list, creating the map or the list
        // when missing and skipping a bean already present. Deselecting removes the bean by id.
        if (mAllPersonMap.containsKey(personId)) {
            var personBean = mAllPersonMap.get(personId)
            if (personBean != null) {
                if (selected) {
                    if (treeSelectedPersonMap.containsKey(personBean.department)) {
                        var selectMap = treeSelectedPersonMap.get(personBean.department)
                        if (selectMap != null) {
                            if (selectMap.containsKey(personBean.department_1)) {
                                var selectList = selectMap.get(personBean.department_1)
                                if (selectList != null && !selectList.contains(personBean)) {
                                    selectList.add(personBean)
                                }
                            } else {
                                var newList = mutableListOf(personBean)
                                selectMap.put(personBean.department_1, newList)
                            }
                        }
                    } else {
                        var newMap = LinkedHashMap<String, MutableList<PersonBean>>()
                        var newList = mutableListOf(personBean)
                        newMap.put(personBean.department_1, newList)
                        treeSelectedPersonMap.put(personBean.department, newMap)
                    }
                } else {
                    if (treeSelectedPersonMap.containsKey(personBean.department)) {
                        var selectMap = treeSelectedPersonMap.get(personBean.department)
                        if (selectMap != null && selectMap.containsKey(personBean.department_1)) {
                            var selectList = selectMap.get(personBean.department_1)
                            if (selectList != null) {
                                //按id查找要移除的人员
                                var index = -1
                                // The loop does not stop at the first hit, so with repeated ids
                                // the last match is removed.
                                for (i in selectList.indices) {
                                    if (selectList.get(i).id == personId) {
                                        index = i
                                    }
                                }
                                if (index != -1) {
                                    selectList.removeAt(index)
                                }
                            }
                        }
                    }
                }
            }
        }
        caluteTreeSelectPersonCount()
    }
    //刷新人员Item  此时的item为 PersonBean
    private fun refreshPersonAdapter(person:PersonBean,selected:Boolean) {
        // The bean is the same object the list row shows, so setting its flag is enough before the
        // notice.
        person.isChecked=selected
        if (!recycleView.isComputingLayout) {
            handler.post {
                MyAdapter.notifyDataSetChanged()
            }
        }
    }
    //刷新第0层级人员Item  此时的item为Level00Item
    fun refreshTopLevelPersonAdapter(id:Int,isChecked:Boolean) {
        // Only top-level rows without a department are compared with the id.
        for(item in list){
            if(item is Level00Item){
                if(item.id==id){
                    item.setChecked(isChecked)
                    continue
                }
            }
        }
        if (!recycleView.isComputingLayout) {
            handler.post {
                MyAdapter.notifyDataSetChanged()
            }
        }
    }
    //刷新第1级层级人员Item
    fun refreshSubLevelPersonAdapter(department:String,id:Int,isChecked:Boolean) {
        // Only direct person rows under the department named department are matched. People inside
        // sub-department rows are not touched here.
        for(item in list){
            if(item is Level0Item){
                if(item.title==department){
                    var subItems = item.subItems
                    if (subItems == null) continue
                    for (subItem in subItems) {
                        //层级：1级  Type：Level10Item
                        if (subItem is Level10Item) {
                            var level10Item = subItem as Level10Item
                            if(level10Item.id==id){
                                level10Item.isChecked = isChecked
                            }
                        }
                    }
                }
            }
        }
        if (!recycleView.isComputingLayout) {
            handler.post {
                MyAdapter.notifyDataSetChanged()
            }
        }
    }
    /**
     * 刷新0级列表信息
     * 刷新1级列表信息
     *
     * @param name
     * @param isChecked
     */
    fun refreshTopLevelAdapter(name: String, isChecked: Boolean) {
        // Sets the department row, all of its sub-department rows, their people and its direct
        // person rows to isChecked. This mirrors the department-wide change made to the selection.
        for(item in list){
            //层级：0级  Type：Level0Item
            if (item is Level0Item) {
                var level0Item = item as Level0Item
                //根据title找到对应层级对象
                if(level0Item.title==name){
                    // 对象check标志位赋值
                    level0Item.isChecked = isChecked
                    var subItems = level0Item.subItems
                    if (subItems == null) continue
                    for (subItem in subItems) {
                        //层级：1级  Type：Level1Item
                        if (subItem is Level1Item) {
                            var level1Item = subItem as Level1Item
                            level1Item.isChecked = isChecked
                            var subItems1 = level1Item.subItems
                            if (subItems1 == null) continue
                            for (subItem1 in subItems1) {
                                subItem1.isChecked = isChecked
                            }
                        } else if (subItem is Level10Item) {
                            //层级：1级  Type：Level10Item
                            var level10Item = subItem as Level10Item
                            level10Item.isChecked = isChecked
                        }
                    }
                }
            }
        }
        if (!recycleView.isComputingLayout) {
            handler.post {
                Log.i("devuser", "刷新1级列表")
                MyAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Sets only the named sub-department row under department subTitle, together with its people.
     * The department row keeps its own flag.
     */
    fun refreshTopSubLevelAdapter(name: String, subTitle: String, isChecked: Boolean) {
        for (newItem in list) {
            //层级：0级  Type：Level0Item
            if (newItem is Level0Item) {
                var level0Item = newItem as Level0Item
                //根据title找到对应层级对象
                if(level0Item.title==subTitle){
                    var subItems = level0Item.subItems
                    if (subItems == null) continue
                    for (subItem in subItems) {
                        //层级：1级  Type：Level1Item
                        if (subItem is Level1Item) {
                            var level1Item = subItem as Level1Item
                            //根据title找到对应层级对象
                            if(level1Item.title.equals(name)){
                                level1Item.isChecked = isChecked
                                var subItems1 = level1Item.subItems
                                if (subItems1 == null) continue
                                for (subItem1 in subItems1) {
                                    subItem1.isChecked=isChecked
                                }
                            }
                        }
                    }
                }
            }
        }
        if (!recycleView.isComputingLayout) {
            handler.post { MyAdapter.notifyDataSetChanged() }
        }
    }

    /**
     * Exposes the handler that runs this fragment's posted notices; onDestroy empties its queue.
     */
    fun getHandler(): Handler {
        return handler
    }

    /**
     * 解析数据
     */
    private fun test(data: List<PersonBean>) {
        // Order matters: initSelectedPersonParse looks persons up in mAllPersonMap, which
        // initAllPersonParse builds first.
        initAllPersonParse(data)
        initSelectedPersonParse()
    }

    /**
     * treeAllPersonMap 排列顺序 一级级 二级部门 人数
     * treeAllPersonMap 根据personBean 一级部门 二级部门数据分组
     * mAllPersonMap 根据id 存储 PersonBean 数据
     * @param dataList 所有列表传过来人员数据集合
     */
    private fun initAllPersonParse(dataList: List<PersonBean>) {
        // Both maps are rebuilt from scratch, so each reply replaces all earlier data.
        // LinkedHashMap keeps departments, sub-departments and people in the order the server sent
        // them, and generateData draws them in that order. A null department or sub-department
        // becomes a key of its own.
        treeAllPersonMap = LinkedHashMap()
        mAllPersonMap = LinkedHashMap()
        for (bean in dataList) {
            // A repeated id overwrites the lookup entry, while the tree lists keep both beans.
            mAllPersonMap[bean.id] = bean
            //分层级级排列  有序
            if (treeAllPersonMap.containsKey(bean.department)) {
                var treeMap = treeAllPersonMap.get(bean.department)
                if (treeMap == null) continue
                if (treeMap.containsKey(bean.department_1)) {
                    var treeList = treeMap.get(bean.department_1)
                    if (treeList == null) continue
                    treeList.add(bean)
                } else {
                    // A new sub-department starts with a one-person list inside the department map
                    // already stored under its key.
                    val oldList = treeMap.put(bean.department_1, mutableListOf(bean))
                    if (oldList != null) {
                        treeMap.put(bean.department, oldList)
                    }
                    treeAllPersonMap.put(bean.department, treeMap)
                }
            } else {
                val map = LinkedHashMap<String, MutableList<PersonBean>>()
                map.put(bean.department_1, mutableListOf(bean))
                treeAllPersonMap.put(bean.department, map)
            }
        }
    }

    private fun initSelectedPersonParse() {
        // Reset on each reply. It stays empty when the full map was never built.
        treeSelectedPersonMap = LinkedHashMap()
        if (!::mAllPersonMap.isInitialized) return
        var sourceList = dataList
        val tempList :MutableList<PersonBean> = ArrayList<PersonBean>()
        for (bean in sourceList) {
            // Argument persons are matched by id. The server's bean replaces the argument bean, so
            // the selection holds the same instances as the tree rows. Ids the server did not send
            // are dropped.
            if (mAllPersonMap.containsKey(bean.id)) {
                var allBean = mAllPersonMap.get(bean.id)
                if (allBean == null) continue
                allBean.isChecked = true
                tempList.add(allBean)
                if (treeSelectedPersonMap.containsKey(allBean.department)) {
                    var treeMap = treeSelectedPersonMap.get(allBean.department)
                    if (treeMap == null) continue
                    if (treeMap.containsKey(allBean.department_1)) {
                        var treeList = treeMap.get(allBean.department_1)
                        if (treeList == null) continue
                        treeList.add(allBean)
                    } else {
                        val oldList = treeMap.put(allBean.department_1, mutableListOf(allBean))
                        if (oldList != null) {
                            treeMap.put(allBean.department, oldList)
                        }
                        treeSelectedPersonMap.put(allBean.department, treeMap)
                    }
                } else {
                    val map = LinkedHashMap<String, MutableList<PersonBean>>()
                    map.put(allBean.department_1, mutableListOf(allBean))
                    treeSelectedPersonMap.put(allBean.department, map)
                }
            }
        }
        // dataList now holds only the matched server beans, all flagged checked.
        dataList.clear()
        dataList.addAll(tempList)
    }

    /**
     * 计算已选人员数量
     */
    private fun caluteTreeSelectPersonCount() {
        // Sums every sub-department list. Example: department A with lists of 2 and 1, and
        // department B with one list of 3, gives 6. That enables confirm and puts 6 into the
        // label; 0 disables confirm.
        var selectedPersonCount = 0
        for ((_, value) in treeSelectedPersonMap) {
            for ((_, value1) in value) {
                selectedPersonCount += value1.size
            }
        }
        seletedTotalMember = selectedPersonCount
        btnConfirm.isEnabled = seletedTotalMember != 0
        tvSelectedNumber.text = "已选择：$seletedTotalMember" + "个"
    }
    /**
     * Bound to the looper of the thread that constructs the fragment; every list notice is posted
     * through it.
     */
    private val handler =Handler()
    override fun onDestroy() {
        super.onDestroy()
        clearData()
        // Queued notices are dropped, so none runs against the adapter after destroy.
        handler.removeCallbacksAndMessages(null)
    }
    /**
     * listview的item结构数据
     * Level00Item:没有部门（department）的人员
     *
     * Level0Item:有一级部门（department）的人员
     *
     * Level1Item:第二部门（department_1）的人员
     *
     * Level10Item：有一级部门但没有二级部门的人员
     * @return 列表数据
     */
    private fun generateData(): ArrayList<MultiItemEntity> {
        /**
         * 到底 list列表最终结构是什么样子可以从这个查看
         */
        val res = ArrayList<MultiItemEntity>()
        // Without a parsed reply, the list is empty.
        if (!::treeAllPersonMap.isInitialized) return res
        for (items in treeAllPersonMap.entries) {
            val key = items.key
            //判断部门是否为null
            val value = items.value
            // A department that is null, empty, NULL or null yields one plain person row per
            // person and no department row. Such a person is checked when the selection holds its
            // id in the matching list.
            if (isNullOrEmpty(key)) {
                for (bean in value.entries) {
                    val beans = bean.value
                    for (bean1 in beans) {
                        val item00 = Level00Item(bean1.id, bean1.name)
                        if (::treeSelectedPersonMap.isInitialized) {
                            if (treeSelectedPersonMap.containsKey(bean1.department)){
                                var selectSecondMap = treeSelectedPersonMap.get(bean1.department)
                                var selectList = selectSecondMap?.get(bean1.department_1)
                                if (selectList != null) {
                                    item00.setChecked(selectList.any { bean2 -> bean2.id == bean1.id })
                                }
                            }


                        }
                        res.add(item00)
                    }
                }
                continue
            }
            //生成0级名称列表项目并添加子项
            var personCount = 0
            // The department row shows the total of all of its sub-department lists.
            for (bean in value.entries) {
                val beans = bean.value
                personCount += beans.size
            }
            val item0 = Level0Item(key, personCount)
            //设置一级复选框点击标志位
            if (::treeSelectedPersonMap.isInitialized) {
                // A department counts as checked whenever it has a key in the selection, even with
                // nothing under it.
                item0.isChecked = treeSelectedPersonMap.containsKey(key)
            }
            //设置二级复选框点击标志位
            val subMap = treeAllPersonMap[key]
            if (subMap != null) {
                for (bean in subMap.entries) {
                    val subName = bean.key  //二级部门名称
                    val personListL1 = bean.value  //二级部门下人员列表
                    // People with a blank sub-department hang directly under the department row.
                    // They are checked by id against the selection's list under the same blank
                    // key.
                    if (isNullOrEmpty(subName)) {
                        for (bean1 in personListL1) {
                            val level10Item = Level10Item(bean1.id,bean1.name, false)
                            level10Item.department = key
                            if (::treeSelectedPersonMap.isInitialized) {
                                if (treeSelectedPersonMap.containsKey(key)) {
                                    //一级下二级名称map
                                    var selectSecondMap = treeSelectedPersonMap.get(key)
                                    if (selectSecondMap != null) {
                                        //二级名称map下的人员列表
                                        var personListL2 = selectSecondMap.get(subName)
                                        //设置二级人员选中标志位
                                        level10Item.isChecked = personListL2 != null && personListL2.any{ item -> item.id ==bean1.id }
                                    }
                                }

                            }
                            item0.addSubItem(level10Item)
                        }
                    } else {
                        val personCount1 = 0 + personListL1.size
                        // A sub-department row is checked when the selection has its key. Its
                        // people are added as the shared beans, so each bean's own isChecked flag
                        // is shown as it stands.
                        val item1 = Level1Item(subName, key, personCount1, false)
                        if (::treeSelectedPersonMap.isInitialized) {
                            var selectMapL1 = treeSelectedPersonMap.get(key)
                            if (selectMapL1 != null) {
                                //设置二级复选框点击标志位
                                item1.isChecked = selectMapL1.containsKey(subName)
                            }
                        }
                        for (bean1 in personListL1) {
                            item1.addSubItem(bean1)
                        }
                        item0.addSubItem(item1)
                    }
                }
            }
            res.add(item0)
        }
        return res
    }

    /**
     * Both maps are lateinit. If no reply ever built them, the first access throws and the empty
     * catch ends the clearing.
     */
    fun clearData() {
        try {
            this.mAllPersonMap.clear()
            this.treeSelectedPersonMap.clear()
        } catch (e: Exception) {
        }

    }

    fun isNullOrEmpty(str: String?): Boolean {
        // Example: null, an empty string, NULL and null count as empty; Null or a single space do
        // not.
        return str == null || str == "" || str == "NULL" || str == "null"
    }
}
