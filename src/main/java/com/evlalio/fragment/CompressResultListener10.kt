/*
 * Handles the picture selector's result for the localMedias1, mPicList1 and mGridAdaper1 set of a
 * SecurityCheckUpload. Each selected item with a compressed path is added to the grid list as an
 * ImageGridData. A null or empty result, or a cancel, only shows a toast.
 */
package com.evlalio.fragment

import com.evlalio.bean.ImageGridData
import com.evlalio.until.ToastUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener

// 选择压缩图片结果回调
class CompressResultListener10(private val upload: SecurityCheckUpload) : OnResultCallbackListener<LocalMedia> {


    override fun onResult(result: ArrayList<LocalMedia>?) {
        // This is stored before the empty check, so a null or empty result also replaces the
        // previous selection.
        upload.localMedias1 = result

        if (result.isNullOrEmpty()) {
            // 无数据
            ToastUtils.showShort(upload.mContext, "无压缩图片数据")
            return
        } else {
            // 获取图片压缩路径
            result.filter {
                !it.compressPath.isNullOrEmpty()
            }.map {
                upload.mPicList1.add(ImageGridData(it.compressPath))
            }.let {

                // The mapped list is empty when no item had a compress path, and in that case the
                // grid is not refreshed.
                upload.mGridAdaper1?.let { adapter ->
                    if (it.isNotEmpty()) {
                        adapter.notifyDataSetChanged()
                    }
                }

            }
        }

    }

    override fun onCancel() {
        ToastUtils.showShort(upload.mContext, "已取消")
    }

}
