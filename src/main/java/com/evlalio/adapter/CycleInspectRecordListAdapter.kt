/*
 * Binds inspection-cycle rows (Total) to list items and keeps a set of selected row positions for
 * batch actions. convert builds each row's title from fields in the row's valueJson and, when the
 * cycle has started, adds progress, delegation, type and exception details, recording which
 * unchecked FID the exception button refers to. The select methods (selectAll, cancleAll,
 * setSelectPosition) edit selectArrays and redraw, and convert reads it back to tick each
 * checkbox. getSelectedIds and getHaveArrivalsIds turn the selected positions into device ids of
 * rows that still need submissions. refreshData replaces the rows and clears the selection,
 * because positions would otherwise point at the wrong rows.
 */
package com.evlalio.adapter

import android.annotation.SuppressLint
import android.view.View

import quarelor.system.dlgk.com.arcgis_app.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evlalio.bean.Total
import com.evlalio.until.Utils

import org.json.JSONArray
import org.json.JSONException

/**
 * isStarted picks between the in-progress row layout and the "not started" text. appTitle and
 * typeFiled name keys looked up in each row's valueJson.
 */
class  CycleInspectRecordListAdapter( data: List<Total>, private val isStarted:Boolean,private val appTitle: String? ,private val typeFiled: String?)
    : BaseQuickAdapter<Total, BaseViewHolder>(R.layout.item_cycle_check_unfinish, data) {

    /**
     * Set through setTestListener and called with the row's layout position when its exception
     * button is tapped.
     */
    private  var listener : ((Int) -> Unit)?=null
    /**
     * Rows from the constructor; getSelectedIds and getHaveArrivalsIds index this list by the
     * selected positions.
     */
    private var list:List<Total> = data

    /**
     * Adapter positions of ticked rows, kept sorted and free of duplicates so isSelectAllData can
     * compare sizes.
     */
    val selectArrays:ArrayList<Int> = ArrayList()

    private var isShowSelectBtn:Boolean = false

    /**
     * Tracks whether every row is ticked; selectAll, cancleAll and setSelectPosition keep it
     * updated.
     */
    private var isSelectAll:Boolean = false

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: Total?) {

        if(item != null) {
            var appText = ""
                    // appTitle holds one or more ';'-separated "label@field" entries
                    if(appTitle != null){
                        try{
                            // With several entries each non-blank value is appended with a leading
                            // "_", e.g. "Name@name;No@code" with name "A" and code "7" gives
                            // "_A_7".
                            if(appTitle.contains(";")){
                                val fileds : List<String> = appTitle.split(";")
                                for(filed in fileds){
                                    val keys = filed.split("@")
                                    // The key after '@' is the valueJson field; an entry without
                                    // '@' throws here and is caught below, keeping whatever text
                                    // was built so far.
                                    val value = item.valueJson?.optString(keys[1])
                                    if(Utils.isBlankNull(value)){
                                        continue
                                    }
                                    appText += "_${value}"
                                }
                            }else{
                                val keys = appTitle.split("@")
                                val value = item.valueJson?.optString(keys[1])
                                if(Utils.isBlankNull(value)){
                                    appText = ""
                                }else{
                                    appText = "_${value}"
                                }
                            }
                        }catch (e : Exception){
                            e.printStackTrace()
                        }
                    }
                    // With no usable value the title falls back to layer name plus device id.
                    if (appText == "" || appText == "__") {
                        helper?.setText(R.id.tv_device_name, "${item.layername}${item!!.devId}")
                    } else {
                        // Strips literal "null" text that may have been joined in from the JSON
                        // values.
                        appText = appText.replace("null", "")
                        helper?.setText(R.id.tv_device_name, "${item.layername}${appText}")
                    }
            if(isStarted){
                // A row counts as done once submissions reach the interval, e.g. 3 of 3.
                if(item!!.hasCheckedIdsCount >= item!!.interval){
                    helper?.setText(R.id.tv_device_upload,"已完成")
                }else{
                    helper?.setText(R.id.tv_device_upload,"检查上报")
                }
                // Shows cycle unit and interval, then the submitted count, with the weekday after
                // "/" and a delegation line only when present.
                var text = "周期：每${item!!.cycleunit}${item!!.interval}次\n已提交：${item!!.hasCheckedIdsCount}次"
                if (!item!!.weekday.isNullOrEmpty()) {
                    text += "/${item!!.weekday}"
                }
                if (!item!!.assignName.isNullOrEmpty()) {
                    text += "\n已委托：${item!!.assignName}"
                }
                if(typeFiled != null){
                    try{
                        // The type line is skipped for blank values and for the literal text
                        // "null".
                        val typeValue = item?.valueJson?.optString(typeFiled)
                        if(!typeValue.isNullOrBlank()){
                            if(typeValue != "null"){
                                text += "\n类型：${typeValue}"
                            }
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                    }

                }
                helper?.setText(R.id.tv_device_name_desc, text)


                // Each entry in unCheckedPassTotal is one failed check; a null array counts as
                // zero.
                var unCheckSize = if(item!!.unCheckedPassTotal == null) 0 else item!!.unCheckedPassTotal!!.length()
                if(unCheckSize > 0 ){
                    var errorText = ""
                    var uncomplateSize = 0
                    // No passed rechecks yet: either nothing was rechecked, or a failing recheck's
                    // status is shown instead of a count.
                    if(item!!.reCheckedPassTotal == null){
                        if(item!!.reCheckedUnPassTotal == null){
                            uncomplateSize = unCheckSize
                            // In BaseViewHolder.setGone, true shows the view and false hides it
                            // (GONE).
                            helper?.setGone(R.id.ll_exception_desc,true)
                            errorText = "异常数：${uncomplateSize}次"
                            helper?.setText(R.id.tv_exception_desc,errorText)
                            helper?.setGone(R.id.btn_exception_check, true)
                            // The exception button acts on the first unchecked entry's FID.
                            item.unCheckedPassFid = item.unCheckedPassTotal?.getJSONObject(0)!!.getInt("FID")
                        }else{
                            if(item!!.reCheckedUnPassTotal?.length() ?: 0 > 0){
                                helper?.setGone(R.id.ll_exception_desc,true)
                                // Shows the status of the first failing recheck and hides the
                                // button, since a recheck is already on file.
                                errorText = item?.reCheckedUnPassTotal?.getJSONObject(0)?.getString("status").toString()
                                helper?.setText(R.id.tv_exception_desc,errorText)
                                helper?.setGone(R.id.btn_exception_check, false)
                            }
                        }

                    }else{
                        // Outstanding exceptions are unchecked minus rechecked-pass entries, e.g.
                        // 3 - 1 = 2.
                        uncomplateSize = unCheckSize - item!!.reCheckedPassTotal!!.length()
                        if(uncomplateSize > 0 ){

                            if(item!!.reCheckedUnPassTotal == null){
                                helper?.setGone(R.id.ll_exception_desc,true)
                                errorText  = "异常数：${uncomplateSize}次"
                                helper?.setText(R.id.tv_exception_desc,errorText)
                                helper?.setGone(R.id.btn_exception_check, true)
                                // unArray gets every unchecked FID, uncompleteArray those with a
                                // matching passed recheck.
                                var unArray =  ArrayList<Int>()
                                var uncompleteArray =  ArrayList<Int>()
                                for(i in 0 until  unCheckSize){
                                    unArray.add(item!!.unCheckedPassTotal!!.getJSONObject(i).getInt("FID"))
                                    for(j in 0 until item!!.reCheckedPassTotal!!.length()){
                                        val kk = item!!.unCheckedPassTotal!!.getJSONObject(i)
                                        val check = kk.getInt("FID")
                                        val cc = item!!.reCheckedPassTotal!!.getJSONObject(j)
                                        val recheck = cc.getInt("FID")
                                        if(check == recheck ){
                                            uncompleteArray.add(check)
                                            break
                                        }

                                    }
                                }
                                // The difference keeps unArray's order, so for unchecked FIDs [5,
                                // 7, 9] and rechecked [7] the set is {5, 9} and 5 becomes
                                // unCheckedPassFid.
                                var obUnCheckedFid = unArray.subtract(uncompleteArray)
                                if(obUnCheckedFid.size > 0){
                                    for(temp in obUnCheckedFid){
                                        item.unCheckedPassFid = temp
                                        break
                                    }

                                }
                            }else{
                                if(item!!.reCheckedUnPassTotal?.length() ?: 0 > 0){
                                    helper?.setGone(R.id.ll_exception_desc,true)
                                    errorText = item?.reCheckedUnPassTotal?.getJSONObject(0)?.getString("status").toString()
                                    helper?.setText(R.id.tv_exception_desc,errorText)
                                    helper?.setGone(R.id.btn_exception_check, false)
                                }
                            }
                        }else{
                            // Every exception has a passed recheck, so the exception block is
                            // hidden.
                            helper?.setGone(R.id.ll_exception_desc,false)
                        }


                    }
                    // The position is read at click time, so a row moved after binding still
                    // reports its current place.
                    helper?.setOnClickListener(R.id.btn_exception_check, View.OnClickListener {

                        if(listener != null){
                            listener?.invoke(helper.layoutPosition)
                        }
                    })
                }else{
                    helper?.setGone(R.id.ll_exception_desc,false)
                }

            }else{
                // Before the cycle starts only the cycle and submitted count are shown, with no
                // exception handling.
                helper?.setText(R.id.tv_device_name_desc, "周期：每${item!!.cycleunit}${item!!.interval}次\n已提交：${item!!.hasCheckedIdsCount}次")
                helper?.setText(R.id.tv_device_upload,"周期未开始")
            }
            helper?.addOnClickListener(R.id.rb_select)
            if(isShowSelectBtn){
                helper?.setGone(R.id.rb_select, true)
                // The checkbox state comes from selectArrays, so redraws keep ticks in step with
                // the selection.
                helper?.setChecked(R.id.rb_select, selectArrays.contains(helper.layoutPosition))
            }else{
                helper?.setGone(R.id.rb_select, false)
            }


        }
    }

    fun setTestListener(listener: (Int) -> Unit){
        this.listener = listener
    }

    fun setShowSelectBtn(showSelectBtn:Boolean){
        this.isShowSelectBtn = showSelectBtn
        notifyDataSetChanged()
    }

    fun selectAll(){
        // Adds every index from 0 to size-1 not already present, leaving no duplicates.
        val length = data.size
        for(i in 0 until length){
            if(!selectArrays.contains(i)){
                selectArrays.add(i)
            }
        }
        selectArrays.sort()
        this!!.notifyDataSetChanged()
        isSelectAll = true
    }

    fun cancleAll(){
        selectArrays.clear()
        this!!.notifyDataSetChanged()
        isSelectAll = false
    }

    /**
     * Toggles one position: removes the value if present, otherwise adds it, then redraws only
     * that row.
     */
    fun setSelectPosition(selectPosition : Int?){
        if(selectArrays.contains(selectPosition)){
            selectArrays.remove(selectPosition!!)
            if(isSelectAll){
                isSelectAll = false
            }
        }else{
            selectArrays.add(selectPosition!!)
            // Adding the last unticked row marks the whole list as selected.
            if(!isSelectAll && isSelectAllData()){
                isSelectAll = true
            }
        }
        selectArrays.sort()
        notifyItemChanged(selectPosition)
    }

    /**
     * Returns null when nothing is selected; otherwise device ids of selected rows still under
     * their interval, which may be an empty array.
     */
    fun getSelectedIds():JSONArray?{
        if(selectArrays.size == 0){
            return null
        }
        val array = JSONArray()
        for(position in selectArrays){
            val temp = list[position]
            if(temp.hasCheckedIdsCount < temp.interval){
                array.put(temp.devId)
            }
        }
        return array
    }

    @Throws(JSONException::class)
    fun  getHaveArrivalsIds(map:Map<Int,Int>?):JSONArray?{
        if(selectArrays.size == 0){
            return null
        }
        val array = JSONArray()
        for(position in selectArrays){
            val temp = list[position]
            if(temp.hasCheckedIdsCount < temp.interval){
                if(map != null && map.containsKey(temp.devId)){
                    var arrivalCount = map.get(temp.devId) ?: 0
                    if(arrivalCount > 0){
                        val gpsString = temp.point_text_gps
                        if(!gpsString.isNullOrEmpty()){
                            // point_text_gps is parsed as a JSON array of points; malformed text
                            // throws JSONException to the caller.
                            var gpsArray = JSONArray(gpsString)
                            if(gpsArray.length() > 0){
                                // One point needs just one arrival; with more, all points or at
                                // least 80 percent (integer division) must be reached, e.g. 4 of 5
                                // gives 80 and qualifies, 3 of 5 gives 60 and does not.
                                if(gpsArray.length() == 1){
                                    array.put(temp.devId)
                                }else{
                                    // percentage of GPS points reached
                                    var result = arrivalCount * 100 / gpsArray.length()
                                    if(arrivalCount == gpsArray.length() || result >= 80){
                                        array.put(temp.devId)
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }
        return array
    }

    fun refreshData(data: List<Total>?){
        // A null list leaves the adapter empty. Selected positions belong to the old rows, so they
        // are dropped.
        this.mData.clear()
        selectArrays.clear()
        if(data != null){
            this.mData.addAll(data)
        }
        this!!.notifyDataSetChanged()
    }

    /**
     * True when the selection has as many entries as there are rows, which also holds for an empty
     * list with no selection.
     */
    public fun isSelectAllData():Boolean{
        return mData.size == selectArrays.size
    }

}
