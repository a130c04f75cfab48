/*
 * Lists PersonBean entries as two kinds of row, department rows and person rows, which share the
 * item_person_choose_layout layout. getItemViewType picks the kind for each bean, and
 * onCreateViewHolder builds the matching holder class. onBindViewHolder then tells the rows apart
 * by holder class to choose which fields to show.
 */
package com.evlalio.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import quarelor.system.dlgk.com.arcgis_app.R
import com.evlalio.bean.PersonBean

class PersonChooseAdapter(context: Context,list: List<PersonBean>):  RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mContext = context
    private var list = list

    /**
     * Declared lateinit, so reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit  var onClickListener: (Int,Boolean) -> Unit

    class MyViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        var showText:TextView  = itemView.findViewById(R.id.show_text)
        var deleteBtn:TextView  = itemView.findViewById(R.id.show_delete)
    }

    class MyDepartViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        var showText: TextView = itemView.findViewById(R.id.show_text)
        var deleteBtn: TextView = itemView.findViewById(R.id.show_delete)
    }

    /**
     * 创建ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        //准备好View对象
        var viewHolder:RecyclerView.ViewHolder?


        if (viewType == 0){
            val view = View.inflate(mContext, R.layout.item_person_choose_layout, null)
            viewHolder = MyDepartViewHolder(view)
        }

        else {
            val view = View.inflate(mContext, R.layout.item_person_choose_layout, null)
            viewHolder = MyViewHolder(view)
        }

        //返回viewHolder

        return viewHolder!!;
    }

    /**
     * Returns 0 for a department row and 1 for a person row. For example, a bean with isTopLevel
     * false and id 0 still gets 0 and is shown as a department.
     */
    override fun getItemViewType(position: Int): Int {
        if (list[position].isTopLevel){
            return 0
        }else if(list[position].id == 0){
            return 0
        }
        else
            return 1
    }

    /**
     * 设置RecyclerView行数
     */
    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * 根据item的下标，将大集合中对应下标的数据，填充到相应的View视图中
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        System.out.print("holer:" + holder.toString())
        if ((holder is MyDepartViewHolder)){
            // Top-level beans show department and other department beans show department_1. Each
            // is followed by the person count in parentheses, so personCount 5 gives the name and
            // then "(5)".
            if (list[position].isTopLevel){
                holder.showText.setText(list[position].department + "("+list[position].personCount+")")
            }else{
                holder.showText.setText(list[position].department_1 + "("+list[position].personCount+")")
            }
        }else if (holder is MyViewHolder){
            holder.showText.setText(list[position].name.toString())
        }
    }

}
