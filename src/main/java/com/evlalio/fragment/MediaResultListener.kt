/*
 * Receives picture-picker results for NfcDeviceRecordUpload: it stores the raw list on the upload,
 * adds each item that has a compressed path to mPicList as ImageGridData, and refreshes the grid;
 * cancelling only shows a toast.
 */
package com.evlalio.fragment

import com.evlalio.adapter.GridAdapter
import com.evlalio.bean.ImageGridData
import com.evlalio.until.ToastUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener

//媒体压缩结果回调
class MediaResultListener(val upload: NfcDeviceRecordUpload) : OnResultCallbackListener<LocalMedia> {
    override fun onResult(result: ArrayList<LocalMedia>?) {
        // The raw result is stored even when it is null or empty, before any filtering.
        upload.localMedias = result
        if (result == null || result.size == 0) {
            ToastUtils.showShort(upload.mContext, "无压缩图片数据")
        }
        else {
            //取得压缩数据
            var localValue = mutableListOf<LocalMedia>()
            for (media in result) {
                val compressPath = media.compressPath
                if (compressPath != null && compressPath.length > 0) {
                    localValue.add(media)
                }
            }
            var statusCode = mutableListOf<Boolean>()
            //转换数据
            for (media in localValue) {
                statusCode.add(upload.mPicList.add(ImageGridData(media.compressPath)))  //只取相关的 图片路径
            }
            // statusCode only collects the return values of add, so it is non-empty whenever at
            // least one compressed item was found.
            if (upload.mGridAdaper != null && statusCode.isNotEmpty()) {
                upload.mGridAdaper?.notifyDataSetChanged()
            }
        }
    }
    override fun onCancel() {
        ToastUtils.showShort(upload.mContext, "已取消")
    }
}
