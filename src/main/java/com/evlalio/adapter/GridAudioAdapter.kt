/*
 * Shows recorded audio clips in a RecyclerView, followed by a trailing add cell that is dropped
 * once the list grows past the maximum. Both the item count and each view type come from comparing
 * the list size with maxSizePhoto. onCreateViewHolder inflates the add layout or the clip layout
 * to match. Binding fills only the clip's duration label, and it makes the add cell's image
 * visible. setListViewHeight resizes the RecyclerView to the rows it has already laid out.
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
import com.evlalio.until.Contants

class GridAudioAdapter @JvmOverloads constructor(private val context: Context, mBitmapList: List<VideoGridData>, maxSizePhoto: Int = Contants.MAX_AUDIO_COUNT) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val maxSizePhoto: Int

    private val mBitmapList: List<VideoGridData>

    /**
     * List size plus one for the add cell unless the list exceeds the maximum; with a maximum of
     * 3, two clips give 3 rows and four clips give 4.
     */
    val size: Int
        get() = this.mBitmapList.size + if (this.mBitmapList.size > this.maxSizePhoto) 0 else 1


    init {
        this.maxSizePhoto = maxSizePhoto
        this.mBitmapList = mBitmapList
    }

    fun maxSize(): Int {
        return maxSizePhoto
    }

    /**
     * Any view type other than the two constants falls back to the add layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        Log.i("GridAudioAdapter", "onCreateViewHolder: $viewType")
        when (viewType) {
            Companion.TYPE_ADD -> {
                val view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid, null)
                return BannerViewHolder(view)
            }
            Companion.TYPE_CONTENT -> {
                val contentView = LayoutInflater.from(parent.context).inflate(R.layout.item_audio, null)
                return ContentViewHolder(contentView)
            }
            else -> {
                val elseView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid, null)
                return BannerViewHolder(elseView)
            }
        }
    }


    /**
     * Once the list exceeds the maximum every row is a clip; otherwise the position just past the
     * last clip is the add cell, e.g. position 2 when there are two clips.
     */
    override fun getItemViewType(position: Int): Int {
        Log.i("GridAudioAdapter", "getItemViewType: $position")
        return if (mBitmapList.size > maxSizePhoto) {
            Companion.TYPE_CONTENT
        } else if (position == mBitmapList.size)
            Companion.TYPE_ADD
        else {
            Companion.TYPE_CONTENT

        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Log.i("GridAudioAdapter", "onBindViewHolder: $position")
        if (position == mBitmapList.size) { //最后一项为添加
            if (holder is BannerViewHolder) {
                ((holder) as BannerViewHolder).im_gridView.setVisibility(View.VISIBLE)
                //如果数量大于最大个数，就隐藏Add
                if (position > maxSizePhoto) {
                    ((holder) as BannerViewHolder).im_gridView.setVisibility(View.GONE)
                }
            }

        } else {//内容部分
            // Only clip holders are filled here; the range check keeps the list index within
            // bounds.
            if (holder is ContentViewHolder && (position >= 0) and (position <= mBitmapList.size)) {
                // Type 0 clips carry their stored duration, while other clips ask
                // RecordMediaPlayer for the file's total time; either value is divided by 1000 and
                // shown with a trailing quote mark.
                if (mBitmapList[position].getVIDEO_TYPE() == 0) {
                    val voiceDuration = mBitmapList[position].duration
                    (holder as ContentViewHolder).tv_voice_time.setText("" + (voiceDuration / 1000) + " \"")
                } else {
                    val voiceDuration = RecordMediaPlayer.getInstance().totalTime(mBitmapList[position].filePath)
                    (holder as ContentViewHolder).tv_voice_time.setText("" + (voiceDuration / 1000) + " \"")

                }
            }

        }
    }

    /**
     * Returns size, so the add cell is counted whenever it is shown.
     */
    override fun getItemCount(): Int {
        return size
    }


    /**
     * Holder for the add cell; only its image is bound.
     */
    class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var im_gridView: ImageView

        init {
            im_gridView = itemView.findViewById(R.id.iv_itemPic)

        }
    }

    /**
     * Holder for a clip row; looks up its views once at creation so that binding does not search
     * the view tree again.
     */
    class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var im_playVoice: ImageView
        var tv_voice_time: TextView
        var ll_play_voice: LinearLayout
        var tv_audio_delete: TextView

        init {
            ll_play_voice = itemView.findViewById(R.id.ll_play_voice)
            tv_voice_time = itemView.findViewById(R.id.tv_voice_time)
            tv_audio_delete = itemView.findViewById(R.id.tv_audio_delete)
            im_playVoice = itemView.findViewById(R.id.im_playVoice)
        }
    }

    /**
     * Sums the heights of rows the layout manager currently holds; positions that are not laid out
     * return null and add nothing, so this should run after layout, and with no laid-out rows the
     * height becomes 0.
     */
    fun setListViewHeight(listView: RecyclerView) {
        // 动态更新高度
        var totalHeight = 0
        val listAdapter = getItemCount()

        for (i in 0..listAdapter - 1) {
            val listItem = listView.layoutManager?.findViewByPosition(i)
            if (listItem != null)
                totalHeight += listItem.height
        }
        val params = listView.layoutParams
        params.height = totalHeight
        listView.layoutParams = params
    }

    /**
     * Values returned by getItemViewType and switched on in onCreateViewHolder.
     */
    companion object {
        const val TYPE_ADD = 0
        const val TYPE_CONTENT = 1
    }
}
