/*
 * Holds the same logic as CheckUploadPicResultListener for EventConstructCheckUploadFragment. It
 * keeps the raw picker list and adds a grid entry per item with a compressed path. The adapter
 * refreshes only when something was added, and cancelling just toasts.
 */
package com.evlalio.fragment

import com.evlalio.bean.ImageGridData
import com.evlalio.until.ToastUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener

class CheckUploadPicResultListenerB(private val fragment: EventConstructCheckUploadFragment) : OnResultCallbackListener<LocalMedia> {


    /**
     * 压缩回调
     */
    override fun onResult( result : java.util.ArrayList<LocalMedia>?) {
        // Set even for a null or empty result, so earlier selections are dropped.
        fragment.localMedias = result
        if (result == null ||result.size == 0) {
            ToastUtils.showShort(fragment.mContext, "无压缩图片数据")
            return
        }
        // size is the count of filtered items, not of successful add calls.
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
