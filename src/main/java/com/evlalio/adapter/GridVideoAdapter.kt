/*
 * Shows a list of video entries with an optional trailing "add" cell. getSize and getItemViewType
 * both compare the list size with maxSizePhoto. While the list holds no more than that limit, one
 * extra position past the end becomes the add cell. Once the list exceeds the limit, every
 * position is content. onCreateViewHolder turns each type into a banner or content holder,
 * onBindViewHolder fills only content rows with the file name, and setListViewHeight sizes the
 * RecyclerView to its laid-out rows.
 */
package com.evlalio.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import quarelor.system.dlgk.com.arcgis_app.R

import com.evlalio.bean.VideoGridData
import com.evlalio.until.Contants

/**
 * maxSizePhoto falls back to Contants.MAX_AUDIO_COUNT when omitted. The list is only read here, so
 * callers must notify the adapter after changing it.
 */
class GridVideoAdapter @JvmOverloads constructor(
    private val context: Context,
    private val mBitmapList: List<VideoGridData>,
    private val maxSizePhoto: Int = Contants.MAX_AUDIO_COUNT
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    companion object {
        const val TYPE_ADD = 0
        const val TYPE_CONTENT = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            TYPE_ADD ->
                return BannerViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_grid, null)
                )
            TYPE_CONTENT ->
                return ContentViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_video, null)
                )
            else ->
                return BannerViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_grid, null)
                )
        }
    }


    /**
     * With maxSizePhoto 3 and two entries, positions 0 and 1 are content and position 2 is
     * TYPE_ADD. With three entries, position 3 is still TYPE_ADD, and with four entries there is
     * no add position.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mBitmapList.size > maxSizePhoto) {  // 最多允许添加多少照片

            TYPE_CONTENT

        } else {

            if (position == mBitmapList.size)  // 最后一个 添加照片

                TYPE_ADD

            else

                TYPE_CONTENT

        }
    }

    /**
     * Banner holders get no binding. For content rows, VIDEO_TYPE 0 sets the name through toString
     * inside a try block, and any other type sets fileName directly.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is BannerViewHolder -> {
            }
            is ContentViewHolder -> {
                if (position>=0&&position<= mBitmapList.size) {
                    var data = mBitmapList.get(position)
                    if (data.getVIDEO_TYPE() == 0) {
                        try {
                            holder.tv_video_name.setText( data.fileName.toString())
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                    } else {
                        holder.tv_video_name.setText( data.fileName)
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return getSize()
    }


    /**
     * Must agree with getItemViewType: the size plus one while the size is at most maxSizePhoto,
     * otherwise the size itself, so a limit of 3 gives 3 for two items and 4 for four.
     */
    fun getSize(): Int // 由于该适配器会添加一个照片，为了保证准确定位数组大小，写了该方法返回List的大小
    {
        return if (mBitmapList.size > maxSizePhoto)
            mBitmapList.size
        else
            mBitmapList.size + 1
    }

    fun maxSize(): Int {
        return maxSizePhoto
    }

    class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var im_gridView: ImageView = view.findViewById(R.id.iv_itemPic)
    }

    class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tv_video_name: TextView = view.findViewById(R.id.tv_video_name)
        var tv_video_time: TextView = view.findViewById(R.id.tv_video_time)
        var tv_video_delete: TextView = view.findViewById(R.id.tv_video_delete)
        var tv_video_preview: TextView = view.findViewById(R.id.tv_video_preview)
    }

    /**
     * Only rows the layout manager currently holds are summed, because positions not laid out
     * return null and add nothing. Called before the first layout, it sets the height to 0.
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
