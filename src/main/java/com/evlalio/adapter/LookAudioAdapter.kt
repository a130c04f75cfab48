/*
 * Lists audio entries with one row type per item, filling each row's duration through a callback.
 * onBindViewHolder blanks the time label and asks RecordMediaPlayer for the total time of the
 * item's file. The callback writes the value back only if the holder still sits at the requested
 * position. setListViewHeight then sizes the RecyclerView from the rows that have been laid out.
 */
package com.evlalio.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import quarelor.system.dlgk.com.arcgis_app.R

import com.evlalio.bean.RecordMediaPlayer
import com.evlalio.bean.VideoGridData

class LookAudioAdapter(
    private val context: Context,
    private val mBitmapList: List<VideoGridData>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        Log.i("GridAudioAdapter", "onCreateViewHolder: " + viewType)

        return ContentViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_audio, null)
        )
    }

    /**
     * Blanking the label first stops a recycled holder from showing the previous file's duration
     * before the callback arrives. The position goes to totalTime and comes back as _position, so
     * a late callback for a row that was rebound elsewhere is ignored.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Log.i("GridAudioAdapter", "onBindViewHolder: " + position)
        when (holder) {
            is ContentViewHolder -> {
                if (position >= 0 && position <= mBitmapList.size) {
                    holder.tv_voice_time.text=""
                    RecordMediaPlayer.getInstance()
                        .totalTime(
                            mBitmapList[position].filePath,
                            position
                        ) { _position: Int, time: Int ->
                            // 只更新仍对应该位置的条目
                            if(holder.adapterPosition==_position){
                                // Integer division drops the remainder, so a time of 65432
                                // displays as 65 followed by a quote mark.
                                holder.tv_voice_time.text = (time / 1000).toString() + " \""
                            }
                        }

                    // Every row hides the delete control with GONE, which also removes its space
                    // from the layout.
                    holder.tv_audio_delete.visibility=View.GONE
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
        var ll_play_voice: LinearLayout = view.findViewById(R.id.ll_play_voice)
        var tv_voice_time: TextView = view.findViewById(R.id.tv_voice_time)
        var tv_audio_delete: TextView = view.findViewById(R.id.tv_audio_delete)
        var im_playVoice: ImageView = view.findViewById(R.id.im_playVoice)
    }



    /**
     * Adds up the heights of rows the layout manager currently holds and makes that the
     * RecyclerView's height. Rows not laid out count as zero, so the call only works after layout.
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
