/*
 * Renders NFC bindings, each row showing the layer with its object ID, the user, the creation time
 * and a label built from the feature's attributes. setNameHashMap supplies the attribute records
 * keyed by object ID, the field list and the primary key name. Until it is called, convert marks
 * every row red as not existing. Taps on the unbind icon are routed to the adapter's child click
 * listener.
 */
package com.evlalio.adapter

import android.graphics.Color

import quarelor.system.dlgk.com.arcgis_app.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evlalio.bean.NfcBindBean
import com.evlalio.until.Utils

import org.json.JSONObject

/**
 * 绑定NFC的列表
 * 展示已绑定到图层的图斑属性列表
 */
class NfcBindListAdapter(data: List<NfcBindBean>?) :
    BaseQuickAdapter<NfcBindBean, BaseViewHolder>(R.layout.nfc_item_bind_nfc_list, data) {
    /**
     * Field names produced from the names argument with a comma separator, in order.
     */
    private var fileArray : kotlin.collections.MutableList<String>?=null
    private var isExist=false
    //用于填充属性值
    private var mNamePairs:Map<Int,JSONObject?>?=null
    //主键名
    private var primitiveKey:String?=null

    /**
     * Only stores the inputs and does not refresh the list, so rows already shown keep their
     * labels until they are bound again.
     */
    fun setNameHashMap(namePars:Map<Int,JSONObject?>,names:String?,primitiveKey:String?){
        mNamePairs=namePars
        this.primitiveKey=primitiveKey
        if(fileArray==null){
            fileArray= mutableListOf()
        }else{
            fileArray?.clear()
        }
        fileArray=Utils.StringToArrayList(names,",")
    }

    /**
     * The loop stops at the first field that differs from primitiveKey. With names "ID,NAME,AREA"
     * and key "ID", the NAME value becomes the label, or an empty label if the record lacks NAME,
     * and AREA is never read.
     */
    override fun convert(helper: BaseViewHolder, item: NfcBindBean?) {
        item?:return
        var description=""
        var isExist=false
        if(fileArray!=null&&mNamePairs!=null){
            for(j in 0 until fileArray!!.size){
                if(fileArray!![j]!=primitiveKey&&mNamePairs!!.containsKey(item!!.objectID)){
                    // An object ID mapped to null leaves the loop with isExist still false, so the
                    // row is shown as missing.
                    var jbj=mNamePairs!![item!!.objectID]?:break
                    if(jbj.has(fileArray!![j])){
                        if(description==""){
                            description=jbj.opt(fileArray!![j]).toString()
                        }else{
                            description=description+"_"+jbj.opt(fileArray!![j])
                        }
                    }else{
                        description=""
                    }
                    isExist=true
                    break

                }
            }
        }
        // A found record whose label is empty or equal to "__" falls back to the layer name in
        // black. A missing record shows the layer name in red with the suffix.
        if(isExist){
            helper?.setTextColor(R.id.tv_number,Color.BLACK)
            if(description!=""&&description!="__"){
                helper?.setText(R.id.tv_number, description)
            }else{
                helper?.setText(R.id.tv_number,item.layerName.toString() )
            }

        }else{
            helper?.setTextColor(R.id.tv_number,Color.RED)
            helper?.setText(R.id.tv_number,item?.layerName.toString()+"(不存在)" )
        }
        helper?.setText(R.id.tv_layer_name,item?.layerName.toString()+
                "(${item?.objectID})" )
        helper?.setText(R.id.tv_bind_person,item?.userName)
        helper?.setText(R.id.tv_create_time,item?.createTime)
        helper?.setText(R.id.tv_create_time,item?.createTime)
        // Registers the unbind icon as a child view, so its clicks go to the item-child click
        // listener rather than the row click.
        helper?.addOnClickListener(R.id.iv_unbind)
    }




}
