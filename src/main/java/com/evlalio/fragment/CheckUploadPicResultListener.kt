/*
 * Handles the picture picker's result for EventConstructCheckUploadFragment. It stores the raw
 * list on the fragment, then appends an ImageGridData to mPicList for each item with a compressed
 * path. The grid redraws only when at least one was added. Cancelling only shows a toast.
 */
package com.evlalio.fragment

import com.evlalio.bean.ImageGridData
import com.evlalio.until.ToastUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener

class CheckUploadPicResultListener(private val fragment: EventConstructCheckUploadFragment) : OnResultCallbackListener<LocalMedia> {


    /**
     * 压缩回调
     */
    override fun onResult( result : java.util.ArrayList<LocalMedia>?) {
        // Assigned before the empty check, so a null or empty result still replaces the fragment's
        // previous localMedias.
        fragment.localMedias = result
        if (result == null ||result.size == 0) {
            ToastUtils.showShort(fragment.mContext, "无压缩图片数据")
            return
        }
        // map runs for its side effect, and size counts the items that pass the filter.
        val size = result.filter { !it.compressPath.isNullOrEmpty() }.map {fragment.mPicList.add(
                ImageGridData(
                    it.compressPath
                )
            )


        }.size
        fragment.mGridAdaper?.apply {
            if (size>0){
                notifyDataSetChanged()
            }
        }

    }

    override fun onCancel() {
        ToastUtils.showShort(fragment.mContext, "已取消")
    }


}
