/*
 * Shows a read-only list of PersonBean items, one row per bean, with the name and the id in two
 * text views and no click handling.
 */
package com.evlalio.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import quarelor.system.dlgk.com.arcgis_app.R
import com.evlalio.bean.PersonBean

class PersonItemSeletedAdapter(list: List<PersonBean>):RecyclerView.Adapter<PersonItemSeletedAdapter.MyViewHolder>(){
    private var list = list

    class MyViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        var tvName:TextView  = itemView.findViewById(R.id.tv_name)
        var tvId:TextView  = itemView.findViewById(R.id.tv_id)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        var view = LayoutInflater.from(parent.context).inflate(R.layout.item_person_selected_text_view,parent,false);
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        var personBean =list[position];
        holder.tvName.setText(personBean.name)
        // The id is turned into a String first, because TextView.setText given an Int treats it as
        // a string resource id instead of displaying the number.
        holder.tvId.setText(personBean.id.toString())

    }

}
