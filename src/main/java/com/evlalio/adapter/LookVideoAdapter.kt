/*
 * Lists video entries showing only each file's name, using one row type and an item count equal to
 * the list size, with no add cell. Binding hides the delete control with INVISIBLE, which keeps
 * its space in the row. setListViewHeight sizes the RecyclerView to the rows that have been laid
 * out.
 */
package com.evlalio.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import quarelor.system.dlgk.com.arcgis_app.R

import com.evlalio.bean.VideoGridData

class LookVideoAdapter(
    private val context: Context,
    private val mBitmapList: List<VideoGridData>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ContentViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_video, null))
    }

    /**
     * Any exception while hiding the delete control or setting the name is printed, and the row
     * keeps whatever it showed before.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ContentViewHolder -> {
                if (position>=0&&position<= mBitmapList.size) {
                    var data = mBitmapList.get(position)
                        try {
                            holder.tv_video_delete.visibility=View.INVISIBLE
                            holder.tv_video_name.setText( data.fileName)
                        }catch (e:Exception){
                            e.printStackTrace()
                        }

                }
            }
        }
    }

    override fun getItemCount(): Int {
        return getSize()
    }


    fun getSize(): Int
    {
        return mBitmapList.size

    }

    class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tv_video_name: TextView = view.findViewById(R.id.tv_video_name)
        var tv_video_time: TextView = view.findViewById(R.id.tv_video_time)
        var tv_video_delete: TextView = view.findViewById(R.id.tv_video_delete)
        var tv_video_preview: TextView = view.findViewById(R.id.tv_video_preview)
    }



    /**
     * Sums the heights of the rows the layout manager currently holds; positions that return null
     * add nothing. Called before the first layout, it sets the RecyclerView's height to 0.
     */
    fun setListViewHeight(mRecyclerView: RecyclerView) {
        // 累加已显示条目的高度
        val listAdapter = itemCount
        var totalHeight = 0
        for (i in 0 until listAdapter) {
            val listItem=mRecyclerView.layoutManager?.findViewByPosition(i)
            listItem?.let {
                totalHeight += it.height
            }
        }
        val params = mRecyclerView.layoutParams
        params.height = totalHeight
        mRecyclerView.layoutParams = params
    }


}
